package sticker.maker.utils;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import sticker.maker.identities.StickerPacksContainer;
import sticker.maker.whatsapp_api.Sticker;
import sticker.maker.whatsapp_api.StickerPack;

public class StickerPacksManager {

    public static StickerPacksContainer stickerPacksContainer;

    public static List<StickerPack> getStickerPacks(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static List<Sticker> saveNewPackStickerLocally(String identifier, List<Uri> uries, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static List<Sticker> saveStickerPackFilesLocally(String identifier, List<Uri> uries, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void createPrebuiltStickerPackTrayIconFile(Uri uri, Uri trayIconUri, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void createStickerPackTrayIconFile(Uri uri, Uri trayIconUri, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void saveStickerPacksToJson(StickerPacksContainer container, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void deleteStickerPack(int position, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void deleteStickerPackModify(int position, Context context) {
        throw new UnsupportedOperationException("issue 4");
    }
}
