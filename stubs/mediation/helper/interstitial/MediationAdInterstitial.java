// Stand-in for the ad mediation SDK's interstitial: no ad network here, so every load or show reports onError.
package mediation.helper.interstitial;

import android.app.Activity;

public class MediationAdInterstitial {
    public static void initInterstitialAd(boolean isPurchased, Activity activity, int priority, OnInterstitialAdListener listener) {
        if (listener != null) listener.onError(isPurchased ? "purchased" : "no ad network");
    }

    public static void showInterstitialAd(boolean isPurchased, Activity activity, int priority, OnInterstitialAdListener listener) {
        listener.onError(isPurchased ? "purchased" : "no ad network");
    }
}
