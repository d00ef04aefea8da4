/*
 * A base for screens that hand a pack to WhatsApp. It sends the enable-sticker-pack intent naming
 * the pack's identifier, its name and this app's provider authority, and reads WhatsApp's answer
 * in onActivityResult. WhatsApp queries StickerContentProvider at that authority for the pack, so
 * the identifier must be one the provider serves.
 */
package sticker.maker.whatsapp_api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AddStickerPackActivity extends AppCompatActivity {
    /**
     * The request code that ties the returned result to this intent.
     */
    private static final int ADD_PACK = 200;

    public void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            // resolveActivity returns null when no installed app handles the action; throwing here
            // lets the one catch show the same message as a failed start.
            if (intent.resolveActivity(getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed, the sticker pack could not be added", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WhatsApp cancels with "validation_error" when it rejects the pack; a plain cancel is the
        // user's choice.
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED && data != null && data.getStringExtra("validation_error") != null) {
            Toast.makeText(this, "WhatsApp could not add the sticker pack: " + data.getStringExtra("validation_error"), Toast.LENGTH_LONG).show();
        }
    }
}
