/*
 * Wraps one sticker pack as an emoji-section item. Its view-type tag defaults to 0, distinct from
 * the 1 of CategoryItems and the 2 of AuthorItems.
 */
package sticker.maker.cubiit.fragments.entitiy;

import sticker.maker.whatsapp_api.StickerPack;

public class EmojiesItem {
    int viewType =0;
   StickerPack emojiStikcerPack;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public EmojiesItem(StickerPack emojiStikcerPack) {
        this.emojiStikcerPack = emojiStikcerPack;
    }

    public StickerPack getEmojiStikcerPack() {
        return emojiStikcerPack;
    }

    public void setEmojiStikcerPack(StickerPack emojiStikcerPack) {
        this.emojiStikcerPack = emojiStikcerPack;
    }
}
