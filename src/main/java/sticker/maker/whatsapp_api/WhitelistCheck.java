package sticker.maker.whatsapp_api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the consumer and the business WhatsApp whether they have added a pack. The resolver answers
 * null for an app that is not installed.
 */
public class WhitelistCheck {

    public static boolean isWhitelisted(Context context, String identifier) {
        return isWhitelistedIn(context, "com.whatsapp", identifier) || isWhitelistedIn(context, "com.whatsapp.w4b", identifier);
    }

    private static boolean isWhitelistedIn(Context context, String whatsappPackage, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(whatsappPackage + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
