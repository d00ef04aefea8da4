// Stand-in for the ad mediation SDK's native banner listener.
package mediation.helper.bannerNativeAd;

public interface OnNativeBannerListener {
    void onLoaded(int adType);

    void onError(String errorMessage);

    void onAdClicked(int adType);
}
