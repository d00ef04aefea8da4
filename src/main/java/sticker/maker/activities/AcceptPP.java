/*
 * Shows the privacy-policy screen with a native ad, a link that opens the policy in a browser, and
 * an accept button. The button proceeds only once the checkbox is ticked. Accepting stores the
 * consent flag in preferences, then passes an intent for SplashActivity to the interstitial ad
 * helper.
 */
package sticker.maker.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import sticker.maker.R;
import sticker.maker.ads.AdsUtils;
import sticker.maker.constants.PrefManager;

public class AcceptPP extends AppCompatActivity {

    Button acceptBtn;
    CheckBox checkBox;
    TextView privacy;
    String TAG = "st_accept";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        acceptBtn = findViewById(R.id.accept_btn);
        checkBox = findViewById(R.id.checkBox);
        privacy = findViewById(R.id.privacy_click);

        PrefManager prefManager = new PrefManager(this);

        loadNative();
        acceptBtn.setOnClickListener(view -> {

            // The consent flag is written before navigation starts, so it is saved even if the
            // next screen never opens; an unchecked box only shows a toast.
            if (checkBox.isChecked()) {

                prefManager.setPrivacy(true);

                goNext(this, SplashActivity.class);
            } else
                Toast.makeText(this, "Check Box First!", Toast.LENGTH_SHORT).show();

        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        privacy.setOnClickListener(view -> {
            // startActivity throws ActivityNotFoundException when no app can handle the view
            // intent, so the failure is caught and only logged.
            try {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://privacy-policy.example/policy.html"));
                startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }


    private void loadNative() {

        ConstraintLayout adContainer = findViewById(R.id.nativeAdPP);
        AdsUtils.Companion.loadNativeAds(this, adContainer);

    }

    /**
     * The context parameter builds the intent, while the activity itself is passed to the ad
     * helper with it.
     */
    private void goNext(Context context, Class<?> destination) {

        Intent intent = new Intent(context, destination);
        AdsUtils.Companion.loadInterstitial(this, intent, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
