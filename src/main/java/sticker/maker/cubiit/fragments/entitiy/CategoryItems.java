/*
 * Wraps one sticker pack as a category-section item with a view-type tag that defaults to 1. The
 * pack field is public, so callers can read it directly or through the getter.
 */
package sticker.maker.cubiit.fragments.entitiy;

import sticker.maker.whatsapp_api.StickerPack;

public class CategoryItems {
    int viewType= 1;
    public StickerPack stickerPack;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public CategoryItems(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }
}
