// Stand-in for the ad mediation SDK's native banner: no ad network here, so every load reports onError.
package mediation.helper.bannerNativeAd;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import mediation.helper.MediationAdHelper;
public class MediationNativeBanner {
    private final boolean isPurchased;

    public MediationNativeBanner(boolean isPurchased, ConstraintLayout layout, Context context, String appName, MediationAdHelper.ImageProvider imageProvider) {
        this.isPurchased = isPurchased;
    }

    public void loadAD(int priority, OnNativeBannerListener listener) {
        listener.onError(isPurchased ? "purchased" : "no ad network");
    }
}
