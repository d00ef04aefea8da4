/*
 * Robolectric tests that drive the home activity through its real views and menus, then check only
 * what shows from outside: view visibility, drawer state, started intents, navigation
 * destinations, dialogs and stored preferences. Each test builds a fresh activity with home(),
 * which also drains a second of queued main-looper work. The test then clicks views or menu items
 * and reads the resulting intent through nextStarted(). Drawer checks go through settle(), because
 * the drawer only moves while its scroll is computed. Several tests read PrefManager after acting,
 * so they rely on values the activity writes during the same test.
 */
package sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import sticker.maker.activities.AboutDialogFragment;
import sticker.maker.activities.PurchaseActivity;
import sticker.maker.constants.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Builds the activity through create, start and resume, then idles so work posted at startup
     * has run before any test touches a view.
     */
    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs main-looper tasks due within the next second of the paused Robolectric clock; tasks
     * posted with a longer delay stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drawer animations advance on draw, which Robolectric doesn't do by itself. */
    private static void settle(DrawerLayout drawer) {
        // 50 rounds of 20 ms add up to one simulated second. Each round calls computeScroll so the
        // drawer's scroller steps its child toward the open or closed position.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * Returns the target class name when the intent names a component, otherwise its data URI, so
     * one helper covers in-app screens and store or web links. getNextStartedActivity removes the
     * intent it returns, so each call sees the next one, and with no started intent the call
     * throws.
     */
    private static String nextStarted(HomeActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void searchBarDrawerAndBackHandling() {
        HomeActivity activity = home();
        View search = activity.findViewById(R.id.const_search_layout);
        View menu = activity.findViewById(R.id.const_menu_layout);
        EditText query = activity.findViewById(R.id.edit_text_search);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Opening search swaps the menu bar for the search bar. The first back tap only clears a
        // non-empty query, and a second tap is needed to leave search mode.
        activity.findViewById(R.id.img_search_nav).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        query.setText("Food");
        activity.findViewById(R.id.img_back_search).performClick();
        assertEquals("", query.getText().toString());
        activity.findViewById(R.id.img_back_search).performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // With the drawer open, a back press closes the drawer and does nothing else.
        activity.findViewById(R.id.img_humber_icon).performClick();
        settle(drawer);
        assertTrue(drawer.isOpen());
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isOpen());

        // Back presses are consumed in order: clear the query, close search, and only then finish
        // the activity.
        activity.findViewById(R.id.img_search_nav).performClick();
        query.setText("Food");
        activity.onBackPressed();
        assertEquals("", query.getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menusOpenPolicyPremiumAndStoreListing() {
        HomeActivity activity = home();
        // The store link is built from the running package name, and both share paths below must
        // produce this same value.
        String store = "market://details?id=" + activity.getPackageName();

        activity.findViewById(R.id.img_menu_nav).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The shadow popup is never really shown, so its click listener is called directly with
        // the menu item; the result must be an https link.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.vert_nav_menu_generic));
        assertTrue(nextStarted(activity).startsWith("https://"));

        activity.findViewById(R.id.img_remove_ad).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btn_premium_version).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextStarted(activity));

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Share is reached once through the navigation view's menu and once through the activity's
        // options menu, and both must start the same store intent.
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(store, nextStarted(activity));
        shadowOf(activity).clickMenuItem(R.id.nav_share);
        assertEquals(store, nextStarted(activity));
        // Sharing the app must not set the rated flag.
        assertFalse(new PrefManager(activity).getUserRated());
    }

    @Test
    public void howToUseAndPrivacyPolicyAreDestinations() {
        HomeActivity activity = home();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_how_to_use, 0);
        idle();
        // These drawer item ids are also destination ids in the navigation graph, so the current
        // destination's id must equal the clicked item's id.
        assertEquals(R.id.nav_how_to_use, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        shadowOf(activity).clickMenuItem(R.id.nav_privacyPolicy);
        idle();
        assertEquals(R.id.nav_privacyPolicy, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        // isShown is true only when the web view and all of its ancestors are visible, which
        // proves the policy page is on screen.
        assertTrue(activity.findViewById(R.id.webView).isShown());
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerAskForFeedback() {
        HomeActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.nav_rate_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AppCompatRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted(activity));
        assertFalse(dialog.isShowing());
        assertTrue(new PrefManager(activity).getUserRated());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((AppCompatRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3);
        // Below five stars, the same dialog hides the rating layout and shows the feedback form
        // instead.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_layout_feeback).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_layout_rating).getVisibility());
        EditText feedback = dialog.findViewById(R.id.edit_text_feedback);
        // An empty submission sets a field error and keeps the dialog open.
        dialog.findViewById(R.id.submit_feedback).performClick();
        assertEquals("Feedback please!", feedback.getError().toString());
        assertTrue(dialog.isShowing());

        feedback.setText("Stickers are blurry");
        dialog.findViewById(R.id.submit_feedback).performClick();
        // The email intent arrives wrapped in a chooser, so the send-to intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Stickers are blurry", email.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutDialogClosesOnItsButton() {
        HomeActivity activity = home();
        // The dialog is shown directly through the fragment manager, and idling lets the fragment
        // transaction commit before the dialog is read.
        new AboutDialogFragment().show(activity.getSupportFragmentManager(), "about");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnRound).performClick();
        assertFalse(dialog.isShowing());
    }
}
