package sticker.maker.identities;

import java.util.ArrayList;
import java.util.List;

import sticker.maker.whatsapp_api.StickerPack;

/**
 * The packs stored in contents.json. Import threads add packs at once, so the list is guarded by
 * this object's lock.
 */
public class StickerPacksContainer {
    String androidPlayStoreLink;
    String iosAppStoreLink;
    private final List<StickerPack> stickerPacks;

    public StickerPacksContainer(String androidPlayStoreLink, String iosAppStoreLink, List<StickerPack> stickerPacks) {
        this.androidPlayStoreLink = androidPlayStoreLink;
        this.iosAppStoreLink = iosAppStoreLink;
        this.stickerPacks = new ArrayList<>(stickerPacks);
    }

    /**
     * A copy in stored order, oldest first; lists that reverse or trim it leave the container as it
     * is.
     */
    public synchronized List<StickerPack> getStickerPacks() {
        return new ArrayList<>(stickerPacks);
    }

    public synchronized void addStickerPack(StickerPack stickerPack) {
        stickerPacks.add(stickerPack);
    }

    /**
     * position counts from the newest pack, as the pack lists show them.
     */
    public synchronized StickerPack removeStickerPack(int position) {
        return stickerPacks.remove(stickerPacks.size() - 1 - position);
    }
}
