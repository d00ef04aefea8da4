// Stand-in for the ad mediation SDK's config loader: no ad config server here, so every fetch reports onFetchValuesFailed.
package mediation.helper;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import mediation.helper.callbacks.OnFetchRemoteCallback;

public class AdHelperApplication {
    private static FirebaseAnalytics analytics;

    public static void getValuesFromConfig(FirebaseRemoteConfig config, Context context, OnFetchRemoteCallback callback) {
        callback.onFetchValuesFailed();
    }

    public static void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        analytics = firebaseAnalytics;
    }
}
