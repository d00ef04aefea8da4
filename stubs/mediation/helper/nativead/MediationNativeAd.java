// Stand-in for the ad mediation SDK's native ad: no ad network here, so every load reports onError.
package mediation.helper.nativead;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import mediation.helper.MediationAdHelper;
public class MediationNativeAd {
    private static boolean isPurchased;

    public MediationNativeAd(boolean isPurchased, ConstraintLayout layout, Context context, String appName, MediationAdHelper.ImageProvider imageProvider) {
        MediationNativeAd.isPurchased = isPurchased;
    }

    public static void loadAD(int priority, OnNativeAdListener listener) {
        listener.onError(isPurchased ? "purchased" : "no ad network");
    }
}
