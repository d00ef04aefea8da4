/*
 * Reports whether the activity already holds both the external storage write and read permissions.
 * It only checks the current grant and never shows a request to the user.
 */
package sticker.maker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class RequestPermissionsHelper {

    /**
     * True when both storage permissions are granted.
     */
    public static boolean verifyPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
