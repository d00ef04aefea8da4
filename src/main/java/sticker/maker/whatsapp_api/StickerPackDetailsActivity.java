package sticker.maker.whatsapp_api;

import android.os.Bundle;

public class StickerPackDetailsActivity extends AddStickerPackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue 7");
    }
}
