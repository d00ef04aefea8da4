// Stand-in for the ad mediation SDK's banner: no ad network here, so every show reports onError.
package mediation.helper.banner;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MediationAdBanner {
    public static void showBanner(boolean isPurchased, Activity activity, ConstraintLayout layout, int priority, OnBannerAdListener listener) {
        listener.onError(isPurchased ? "purchased" : "no ad network");
    }
}
