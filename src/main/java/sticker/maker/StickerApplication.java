/*
 * Process start-up runs in this order: it starts OneSignal, then creates a PurchaseApp whose
 * listener maps purchase results onto the PrefManager premium flag. Next it has the ad helper load
 * remote config and maybe replace the ad app id. Then it registers analytics and starts an
 * asynchronous fetch of the sticker JSON. The fetched JSON is kept in a static field read through
 * getJson, which returns its initial value until the first fetch completes.
 */
package sticker.maker;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;

import java.util.List;

import mediation.helper.AdHelperApplication;
import mediation.helper.callbacks.OnFetchRemoteCallback;

import sticker.maker.constants.PrefManager;

public class StickerApplication extends Application {

    String TAG = "de_st";
    static String REMOTE_KEY = "stickers";
    /**
     * Static so that getJson works without an instance; written only by updateData from the fetch
     * completion listener.
     */
    static String remoteJsonData = "";
    PrefManager manager;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // OneSignal Initialization
            OneSignal.initWithContext(this);
            OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        } catch (Exception e) {
            e.printStackTrace();
        }

        manager = new PrefManager(this);
        // OK sets the flag when any purchase in the list is PURCHASED. OK with none purchased, or
        // a null list, leaves the flag unchanged.
        new PurchaseApp(this, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null) {
                        for (Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                manager.setUserPurchase(true);
                                break;
                            }
                        }
                    }
                } else {
                    // Any non-OK code, user cancel included, clears the premium flag.
                    manager.setUserPurchase(false);
                }

            }
        });

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        AdHelperApplication.getValuesFromConfig(firebaseRemoteConfig, this, new OnFetchRemoteCallback() {
            @Override
            public void onFetchValuesSuccess() {
                Log.d(TAG, "onFetchValuesSuccess: ");
            }

            @Override
            public void onFetchValuesFailed() {
                Log.d(TAG, "onFetchValuesFailed: ");
            }

            @Override
            public void onUpdateSuccess(String appId) {
                Log.d(TAG, "onUpdateSuccess: ");
                // The app id delivered by remote config is written into the manifest metadata
                // bundle.
                updateManifest(appId);
            }
        });

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AdHelperApplication.setFirebaseAnalytics(firebaseAnalytics);


        getRemoteConfigForStickers();

    }

    /**
     * Success and failure both call updateData, so after a failed fetch the value comes from the
     * last activated config or the XML defaults.
     */
    private void fetchValues(FirebaseRemoteConfig mFirebaseConfig, Context context) {

        mFirebaseConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.d("TAG1", "onComplete: success ");
                    updateData(mFirebaseConfig, context);
                } else {
                    Log.d("TAG1", "onComplete: faile");
                    updateData(mFirebaseConfig, context);
                }

            }
        });
    }

    private void updateData(FirebaseRemoteConfig mFirebaseConfig, Context context) {

        // With no fetched value for this key, getString falls back to the default from
        // sticker_config_remote.
        String json = mFirebaseConfig.getString(REMOTE_KEY);

        remoteJsonData = json;

        Log.d(TAG, "updateData: " + remoteJsonData);

    }

    public static String getJson() {

        return remoteJsonData;

    }

    private void getRemoteConfigForStickers() {

        FirebaseRemoteConfig mFirebaseConfig = FirebaseRemoteConfig.getInstance();

        // 3600 seconds: a fetch goes to the network at most once an hour, and calls inside that
        // window are served from cache.
        long fetchRate = 3600;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(fetchRate).build();
        // Neither async setter is awaited before fetchValues runs.
        mFirebaseConfig.setConfigSettingsAsync(configSettings);
        mFirebaseConfig.setDefaultsAsync(R.xml.sticker_config_remote);

        fetchValues(mFirebaseConfig, StickerApplication.this);

    }

    /**
     * Reads the ad application id from the metadata bundle returned by getApplicationInfo, puts
     * the new id into that bundle and logs both values. Missing metadata throws
     * NullPointerException, which is caught and logged.
     */
    private void updateManifest(String name) {

        try {

            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String myName = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
            Log.d(TAG, "Name Found: " + myName);
            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", name);
            myName = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");

            Log.d(TAG, "ReNamed Found: " + myName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

    }

}
