/*
 * Wraps one sticker pack as an author-section item. Its view-type tag defaults to 2, unlike the 1
 * of CategoryItems and the 0 of EmojiesItem, so each item kind carries its own default tag.
 */
package sticker.maker.cubiit.fragments.entitiy;

import sticker.maker.whatsapp_api.StickerPack;

public class AuthorItems {
    int viewType= 2;
    StickerPack authStikerpack;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public AuthorItems(StickerPack authStikerpack) {
        this.authStikerpack = authStikerpack;
    }

    public StickerPack getAuthStikerpack() {
        return authStikerpack;
    }

    public void setAuthStikerpack(StickerPack authStikerpack) {
        this.authStikerpack = authStikerpack;
    }
}
