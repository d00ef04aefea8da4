package sticker.maker.whatspacker;

import android.content.Context;
import android.net.Uri;

public class ImageManipulation {

    public static Uri convertImageToWebP(Uri uri, String identifier, String fileName, Context context) {
        throw new UnsupportedOperationException("issue 7");
    }
}
