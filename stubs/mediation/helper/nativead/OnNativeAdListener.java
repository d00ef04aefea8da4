// Stand-in for the ad mediation SDK's native ad listener.
package mediation.helper.nativead;

public interface OnNativeAdListener {
    void onLoaded(int adType);

    void onError(String errorMessage);

    void onAdClicked(int adType);
}
