// Stand-in for the ad mediation SDK's helper: only the image-provider callback type.
package mediation.helper;

import android.widget.ImageView;

public class MediationAdHelper {
    public interface ImageProvider {
        void onProvideImage(ImageView view, String url);
    }
}
