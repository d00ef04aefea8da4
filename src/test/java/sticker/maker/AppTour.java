/*
 * Drives a fresh install through the policy, splash, permission, purchase and home screens against
 * a local ListingServer. It then opens the saved list and one pack's details. open checks that the
 * expected activity was the one started, builds it from that same intent, lets the looper and
 * background threads run, and passes it to show. show draws the window into a bitmap named with
 * the running shot counter. Stored pack names are printed once the home list is filled.
 */
package sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import sticker.maker.stubs.ListingServer;

/**
 * Starts the app under Robolectric as a new user would and follows its screens to the filled home
 * screen, printing each screen and saving a picture of it under target/tour. Run it with
 * mvn test -Dtest=AppTour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    /**
     * Both storage permissions: granted to the app through the shadow, and reported as granted to
     * Dexter's screen.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Numbers the pictures so their file names sort in screen order; for example, the third shot
     * of HomeActivity is saved as 03-HomeActivity.png.
     */
    private int shot;

    private static void idle(int millis) {
        // Advances the paused main looper's clock, running every task posted within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once when the app opened a different screen than the tour expects.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        // Alternates looper time with real sleeps so work on background threads can finish and
        // post back. Ten rounds give 500 ms of looper time and about one second of real time.
        for (int i = 0; i < 10; i++) {
            idle(50);
            Thread.sleep(100);
        }
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must already be laid out
        // when show runs.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Fresco fades pictures in from their first draw; the second draw shows them whole.
        root.draw(new Canvas(bitmap));
        idle(500);
        root.draw(new Canvas(bitmap));
        File file = new File("target/tour", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        // Creates target/tour on the first shot.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + shot + ": " + activity.getClass().getSimpleName() + " -> " + file);
    }

    @Test
    public void newUserReachesTheFilledHomeScreen() throws Exception {
        ListingServer listing = ListingServer.start(new File("stubs/listing"));
        // The property carries the stub server's address to the app before any screen starts.
        System.setProperty("listing.base.url", listing.baseUrl());
        idle(100);

        Activity starter = Robolectric.buildActivity(sticker.maker.activities.StarterActivity.class).setup().get();
        show(starter);
        // Lets the starter's posted work run before its next started activity is read.
        idle(5000);
        Activity policy = open(starter, sticker.maker.activities.AcceptPP.class);
        ((CheckBox) policy.findViewById(R.id.checkBox)).setChecked(true);
        policy.findViewById(R.id.accept_btn).performClick();

        Activity splash = open(policy, sticker.maker.activities.SplashActivity.class);
        // Gives the splash screen time to reach the state that is photographed next.
        idle(6000);
        show(splash);
        splash.findViewById(R.id.grant_permissions_button).performClick();
        // Dexter asks for permissions from its own activity, which the tour builds from the intent
        // the splash screen started.
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric shows no system permission dialog, so the granted result is delivered to
        // Dexter's activity by hand after the shadow grants the permissions.
        permissions.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Activity purchase = open(splash, sticker.maker.activities.PurchaseActivity.class);
        ((ViewGroup) ((ViewGroup) purchase.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();

        HomeActivity home = open(purchase, HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.recylervew_home_fragment);
        // Waits up to 600 rounds (30 s of looper time and about 30 s of real time) until the home
        // list has items and no dialog is showing.
        for (int i = 0; i < 600 && (list.getAdapter().getItemCount() == 0
                || ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing)); i++) {
            idle(50);
            Thread.sleep(50);
        }
        idle(1000);
        show(home);
        // Stored packs are read from the device afterwards, so the server is no longer needed.
        listing.stop();
        StringBuilder packs = new StringBuilder();
        for (sticker.maker.whatsapp_api.StickerPack pack : sticker.maker.utils.StickerPacksManager.getStickerPacks(home)) {
            packs.append(' ').append(pack.name);
        }
        System.out.println("Stored packs:" + packs);

        home.findViewById(R.id.nav_saved).performClick();
        for (int i = 0; i < 10; i++) {
            idle(50);
            Thread.sleep(100);
        }
        show(home);
        // Tapping the first saved row's picture should open that pack's details, which open then
        // checks and photographs.
        RecyclerView saved = home.findViewById(R.id.recyler_view_built_in_sticker);
        ((ViewGroup) saved.getChildAt(0)).findViewById(R.id.sticker_packs_list_item_image_list_fragment).performClick();
        open(home, sticker.maker.whatsapp_api.StickerPackDetailsActivity.class);
    }
}
