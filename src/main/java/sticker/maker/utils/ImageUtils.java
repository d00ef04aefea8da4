package sticker.maker.utils;

import android.net.Uri;

public class ImageUtils {

    public static Uri getStickerImageAsset(String identifier, String fileName) {
        throw new UnsupportedOperationException("issue 4");
    }
}
