/*
 * Robolectric tests for the privacy-policy gate and the splash screen that follows it. AcceptPP
 * must refuse to go on until its checkbox is ticked, then store acceptance, start SplashActivity
 * and finish. Each splash test first calls splashWithButtonShown, which advances the clock past
 * the splash delay until the grant button appears. The tests then cover three storage-permission
 * paths: already granted, granted after asking again through Dexter's activity, and denied.
 * Preferences and files persist within a test, so the second splash in the grant test sees the
 * time stored by setTime.
 */
package sticker.maker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import sticker.maker.HomeActivity;
import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.constants.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class PolicyAndSplashTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both storage permissions, in one fixed order, are used for granting, for rationale flags and
     * as the request result arrays.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @Test
    public void policyMustBeCheckedBeforeGoingOn() {
        AcceptPP activity = Robolectric.buildActivity(AcceptPP.class).setup().get();

        // Unchecked, the accept button only shows a toast: acceptance is not stored and nothing is
        // started.
        activity.findViewById(R.id.accept_btn).performClick();
        assertEquals("Check Box First!", ShadowToast.getTextOfLatestToast());
        assertFalse(new PrefManager(app).isPrivacyCheck());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.privacy_click).performClick();
        // The policy link opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        activity.findViewById(R.id.accept_btn).performClick();
        assertTrue(new PrefManager(app).isPrivacyCheck());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once accepted, AcceptPP stores the flag, starts the splash and finishes, so back does
        // not return to it.
        assertTrue(activity.isFinishing());
    }

    private SplashActivity splashWithButtonShown() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View button = activity.findViewById(R.id.grant_permissions_button);
        assertEquals(View.GONE, button.getVisibility());
        // The grant button starts hidden. After six simulated seconds it is visible and the
        // progress view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.entry_activity_progress).getVisibility());
        return activity;
    }

    @Test
    public void grantedStorageMakesTheDirectoriesThenPurchaseOnceADayElseHome() {
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity activity = splashWithButtonShown();

        activity.findViewById(R.id.grant_permissions_button).performClick();
        // With storage already granted, the click creates the stickers directory with
        // contents.json before opening the purchase screen.
        assertTrue(new File(Constants.STICKERS_DIRECTORY_PATH, "contents.json").exists());
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A time stored now makes the next splash go to HomeActivity instead of the purchase
        // screen.
        new PrefManager(app).setTime(app);
        activity = splashWithButtonShown();
        activity.findViewById(R.id.grant_permissions_button).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneTapAsksAgainAfterADenialAndGoesOnOnceGranted() {
        // With rationale flagged for both permissions, the click must start Dexter's activity,
        // which requests both permissions again.
        for (String permission : STORAGE) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        SplashActivity activity = splashWithButtonShown();

        activity.findViewById(R.id.grant_permissions_button).performClick();
        // Dexter requests permissions from its own activity, so the test builds that activity from
        // the started intent and answers the request itself.
        ActivityController<DexterActivity> permissions = Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(2, shadowOf(permissions.get()).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(STORAGE);
        // Permissions are granted in the shadow before the result is delivered, so checks made
        // while handling the result see them as granted.
        permissions.get().onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedStorageShowsTheSettingsDialog() {
        SplashActivity activity = splashWithButtonShown();

        activity.findViewById(R.id.grant_permissions_button).performClick();
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // When both permissions are denied, a "Need Permissions" dialog must appear and the splash
        // must stay open.
        permissions.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Permissions", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());
    }
}
