/*
 * Builds a file uri for an image in a pack's own directory under STICKERS_DIRECTORY_PATH.
 */
package sticker.maker.utils;

import android.net.Uri;

import java.io.File;

import sticker.maker.constants.Constants;

public class ImageUtils {

    public static Uri getStickerImageAsset(String identifier, String fileName) {
        return Uri.fromFile(new File(Constants.STICKERS_DIRECTORY_PATH + identifier, fileName));
    }
}
