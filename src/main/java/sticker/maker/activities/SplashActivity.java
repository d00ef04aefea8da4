/*
 * Entry screen that waits out a timer, then asks for storage permissions and forwards the user to
 * the purchase screen or the home screen. Non-purchasers wait longer, and ads are initialised for
 * them here; a native ad is loaded in every case. The grant button stays hidden behind a progress
 * view until the timer fires. Its click is the only path that calls askForPermissions and, through
 * AdsUtils, opens the next activity.
 */
package sticker.maker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import sticker.maker.HomeActivity;
import sticker.maker.R;
import sticker.maker.ads.AdsUtils;
import sticker.maker.constants.Constants;
import sticker.maker.constants.PrefManager;
import sticker.maker.utils.FileUtils;
import sticker.maker.utils.RequestPermissionsHelper;

public class SplashActivity extends AppCompatActivity {

    private static String SIGN = "5081fcd0087084d82b45e7a1bc7dd5e4";

    /**
     * Delay in milliseconds before the grant button appears; onCreate overwrites or extends it
     * before posting.
     */
    long timer = 3000;
    String TAG = "st_accept";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);

        //Create instance
        final PrefManager manager = new PrefManager(SplashActivity.this);

        // Purchasers wait 1000 ms. Others wait 3000 + 3000 = 6000 ms and also get
        // AdsUtils.initAds, whose failure is only printed so the screen still continues.
        if (manager.getUserPurchase()) {
            timer = 1000;
        } else {
            try {
                timer += 3000;
                AdsUtils.Companion.initAds(SplashActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Show the grant permissions button once the timer has elapsed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.entry_activity_progress).setVisibility(View.GONE);
                findViewById(R.id.grant_permissions_button).setVisibility(View.VISIBLE);
            }
        }, timer);

        findViewById(R.id.grant_permissions_button).setOnClickListener(view -> {

            // Navigation happens only when askForPermissions returns true. When Dexter answers only
            // after asking the user, its listener taps the button again once storage is granted.
            if (askForPermissions()) {

                // PrefManager decides whether the purchase screen comes before the home screen;
                // either destination is opened through goNext.
                if (manager.canShowPurchaseActivity()) {
                    goNext(SplashActivity.this, PurchaseActivity.class);
                } else {
                    goNext(SplashActivity.this, HomeActivity.class);
                }

            }


        });
        loadNative();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This path starts HomeActivity directly, skipping both the purchase check and the
        // interstitial used by the button; on refusal only a toast is shown.
        if (RequestPermissionsHelper.verifyPermissions(this)) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        } else {
            Toast.makeText(SplashActivity.this, "We need access to write and read files in your phone", Toast.LENGTH_SHORT).show();

        }
    }

    private boolean askForPermissions() {

        // The array lets the anonymous listener write the result, since it cannot assign a local
        // boolean; its second element marks that this method has already returned.
        boolean[] answer = {false, false};

        Dexter.withContext(SplashActivity.this)
                .withPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // The storage directories are created before answer[0] is set, so
                        // navigation that follows finds them in place.
                        if (multiplePermissionsReport.areAllPermissionsGranted()) {
                            FileUtils.initializeDirectories(SplashActivity.this);//Create the directories required by the app on the device external storage
                            answer[0] = true;
                            // If the report arrives while check() is still running, answer[1] is
                            // false, no click is made and the method returns true itself, so one
                            // grant does not navigate twice.
                            if (answer[1]) findViewById(R.id.grant_permissions_button).performClick();
                        } else {
                            answer[0] = false;
                            // Denial leaves answer[0] false, so the click does not navigate and
                            // the user sees the settings dialog instead.
                            Constants.showSettingsDialog(SplashActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the request lets the permission prompt go ahead without
                        // showing a custom rationale first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
        answer[1] = true;
        return answer[0];
    }

    private void loadNative() {
        AdsUtils.Companion.loadNativeAds(SplashActivity.this, findViewById(R.id.nativeAd_splash));
    }

    /**
     * The intent is passed to AdsUtils.loadInterstitial rather than started by this method.
     */
    private void goNext(Context context, Class<?> destination) {

        AdsUtils.Companion.loadInterstitial(SplashActivity.this, new Intent(context, destination), true);


    }

    private void nextActivity(Context context, Class<?> destination) {
        Intent intent = new Intent(context, destination);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
