package sticker.maker.whatsapp_api;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AddStickerPackActivity extends AppCompatActivity {

    public void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        throw new UnsupportedOperationException("issue 7");
    }
}
