package sticker.maker.whatspacker;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import sticker.maker.utils.FileUtils;
import sticker.maker.utils.StickerPacksManager;

public class ImageManipulation {

    /**
     * Writes the image as a 512x512 WebP to the cache directory and returns its file uri.
     */
    public static Uri convertImageToWebP(Uri uri, String identifier, String fileName, Context context) {
        File file = new File(context.getCacheDir(), identifier + fileName + FileUtils.generateRandomIdentifier() + ".webp");
        StickerPacksManager.saveAsWebP(uri, file, context);
        return Uri.fromFile(file);
    }
}
