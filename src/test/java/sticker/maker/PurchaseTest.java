/*
 * Robolectric tests for the purchase screen that cover plan highlighting, what a cancelled or a
 * reported purchase leaves in PrefManager and in toasts, and where the close control leads. In the
 * first test, pressing buy is expected to end with the cancel toast and no purchase flag. The last
 * test bypasses the screen and feeds a purchase straight into PurchaseApp's listener.
 */
package sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import sticker.maker.activities.PurchaseActivity;
import sticker.maker.constants.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the drawable resource that a view's background was inflated from, so backgrounds can
     * be compared by resource id.
     */
    private static int background(PurchaseActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void eachPlanMovesTheHighlightAndBuyingEndsUnpaid() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int[] plans = {R.id.item_one_const, R.id.item_two_const, R.id.item_three_const};
        // For each chosen plan, only that plan has the selected background and the others are
        // unselected. The private field item holds the chosen index, 0 to 2.
        for (int chosen = 0; chosen < plans.length; chosen++) {
            activity.findViewById(plans[chosen]).performClick();
            for (int plan = 0; plan < plans.length; plan++) {
                assertEquals(plan == chosen ? R.drawable.item_bg_select : R.drawable.bg_item_unselect, background(activity, plans[plan]));
            }
            assertEquals(chosen, (int) ReflectionHelpers.getField(activity, "item"));

            // After each buy attempt the test expects the "User has canceled!" toast, with the
            // purchase flag still false.
            activity.findViewById(R.id.purchase_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("User has canceled!", ShadowToast.getTextOfLatestToast());
            assertFalse(new PrefManager(app).getUserPurchase());
        }
    }

    @Test
    public void closeSavesTheTimeAndOpensHome() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // The close control is found by position as the first child of the content root, so
        // reordering the layout changes what this click hits.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root).getChildAt(0).performClick();

        // After closing, canShowPurchaseActivity returns false, which shows the close stored a
        // time that holds the screen back, and HomeActivity is started.
        assertFalse(new PrefManager(app).canShowPurchaseActivity());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReportedPurchaseSetsThePurchaseFlag() throws Exception {
        PurchaseApp purchaseApp = new PurchaseApp(Robolectric.buildActivity(PurchaseActivity.class).setup().get());
        // A purchase is built from raw JSON with purchaseState 0 and an empty signature, for
        // product plan1.
        Purchase purchase = new Purchase("{\"productId\":\"sticker.maker.plan1\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "");

        // An OK response carrying one purchase must set the purchase flag and show the success
        // toast.
        purchaseApp.listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));

        assertTrue(new PrefManager(app).getUserPurchase());
        assertEquals("Your Purchase is successfully", ShadowToast.getTextOfLatestToast());
    }
}
