/*
 * Holds a single sticker pack as a mutable message object; the field is package-private, so
 * same-package code can also replace it.
 */
package sticker.maker.EventBus;

import sticker.maker.whatsapp_api.StickerPack;

public class AddToWhatsapp {
    StickerPack stickerPack;

    public AddToWhatsapp(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }
}
