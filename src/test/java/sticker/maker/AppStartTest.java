/*
 * Checks the start path for a new user. StarterActivity opens AcceptPP while the privacy flag is
 * unset, and opens SplashActivity once PrefManager has set it. startAndWait builds the starter,
 * runs the main looper for five seconds so the starter's posted work fires, and returns the next
 * activity it started.
 */
package sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import sticker.maker.activities.AcceptPP;
import sticker.maker.activities.SplashActivity;
import sticker.maker.activities.StarterActivity;
import sticker.maker.constants.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent startAndWait() {
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(starter).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksForThePolicyThenGoesToTheSplash() {
        ShadowLooper.idleMainLooper();
        // The app's JSON must already hold its "Stickers" key before the starter is checked.
        assertTrue(StickerApplication.getJson().contains("\"Stickers\""));

        assertEquals(AcceptPP.class.getName(), startAndWait().getComponent().getClassName());

        new PrefManager(RuntimeEnvironment.getApplication()).setPrivacy(true);
        assertEquals(SplashActivity.class.getName(), startAndWait().getComponent().getClassName());
    }
}
