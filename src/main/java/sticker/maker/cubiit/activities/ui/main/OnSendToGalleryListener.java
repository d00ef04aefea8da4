/*
 * Callback that hands one StickerPack to whoever implements onSend.
 */
package sticker.maker.cubiit.activities.ui.main;

import sticker.maker.whatsapp_api.StickerPack;

public  interface OnSendToGalleryListener{
    public void onSend(StickerPack stickerPack);
}
