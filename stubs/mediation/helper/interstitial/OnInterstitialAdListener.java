// Stand-in for the ad mediation SDK's interstitial listener.
package mediation.helper.interstitial;

import com.facebook.ads.InterstitialAd;

public interface OnInterstitialAdListener {
    void onLoaded(int adType);

    void onError(String errorMessage);

    void onBeforeAdShow();

    void onAdClicked(int adType);

    void onDismissed(int adType);

    void onFacebookAdCreated(InterstitialAd facebookFrontAD);
}
