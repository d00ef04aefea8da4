/*
 * Delay screen that picks the next activity. After the wait it opens SplashActivity when
 * PrefManager.isPrivacyCheck returns true, otherwise AcceptPP. The wait depends on the purchase
 * flag. The runnable is posted on the handler field so onDestroy can cancel it.
 */
package sticker.maker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import sticker.maker.R;
import sticker.maker.constants.PrefManager;

public class StarterActivity extends AppCompatActivity {

    private static String SIGN = "f15a641f279b433a69566f3b1775a9dd";

    long timer = 3000;
    String TAG = "st_starter";
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);

        PrefManager pref = new PrefManager(StarterActivity.this);

        // Non-purchasers wait 3000 + 2000 = 5000 ms; purchasers wait 2000 ms.
        if (!pref.getUserPurchase()) {//has no purchase

            try {

                timer += 2000;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            timer = 2000;//Reduce delay for purchasers
        }


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pref.isPrivacyCheck()) {
                    goNext(StarterActivity.this, SplashActivity.class);
                } else {
                    goNext(StarterActivity.this, AcceptPP.class);
                }
            }
        }, timer);

    }

    private void goNext(Context context, Class<?> destination) {
        updateUi(context, destination);
    }

    private void updateUi(Context context, Class<?> destination) {
        Intent intent = new Intent(context, destination);
        startActivity(intent);
        // finish removes this screen, so back from the next activity does not return here, and the
        // zero transitions switch without animation.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay (back) must not open the next screen.
        handler.removeCallbacksAndMessages(null);
    }
}
