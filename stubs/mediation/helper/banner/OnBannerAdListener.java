// Stand-in for the ad mediation SDK's banner listener.
package mediation.helper.banner;

import com.facebook.ads.AdView;

public interface OnBannerAdListener {
    void onLoaded(int adType);

    void onError(String errorMessage);

    void onAdClicked(int adType);

    void onFacebookAdCreated(AdView facebookBanner);
}
