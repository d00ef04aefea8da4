package sticker.maker.whatsapp_api;

import android.content.Context;

public class WhitelistCheck {

    public static boolean isWhitelisted(Context context, String identifier) {
        throw new UnsupportedOperationException("issue 7");
    }
}
