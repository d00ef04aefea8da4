/*
 * Wraps a Play Billing client around three product ids. The constructor builds the id list, then
 * opens a billing connection whose setup callback writes the premium flag into PrefManager. A
 * caller picks a plan by position through queryBilling, which fetches product details and passes
 * the chosen one to billingParams to open the purchase screen. Purchase results go to whichever
 * PurchasesUpdatedListener was given at construction. The built-in listener records each purchase,
 * acknowledges it and sets the premium flag.
 */
package sticker.maker;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import sticker.maker.constants.PrefManager;

public class PurchaseApp {

    /**
     * Product-type strings passed to queryPurchases and SkuDetailsParams: subscriptions for plans
     * one and two, one-time products for plan three.
     */
    private final String BILLING_SUB = BillingClient.SkuType.SUBS;
    private final String BILLING_INAPP = BillingClient.SkuType.INAPP;
    BillingClient client;
    /**
     * checkProductBuyed treats plans one and two as subscriptions and plan three as a one-time
     * product; queryBilling follows the same split by position.
     */
    private String ITEM_PLAN_ONE_ID = "sticker.maker.plan1";
    private String ITEM_PLAN_TWO_ID = "sticker.maker.plan2";
    private String ITEM_PLAN_THREE_ID = "sticker.maker.plan3";
    /**
     * Filled only by the built-in listener; a caller-supplied listener leaves it empty.
     */
    public List<Purchase> itemPurchasesList = new ArrayList<>();
    List<String> itemsIds;
    Context context;
    PrefManager PrefManager;

    /**
     * Handed to BillingClient in init; it holds either the caller's listener or the built-in one.
     */
    PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Built-in listener, used by the one-argument constructor. On OK with a non-null list, each
     * purchase is stored and passed to handlePurchase. A cancel, or any other code, only shows a
     * toast.
     */
    PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    itemPurchasesList.add(purchase);
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(context, "User has canceled!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Context, listener and PrefManager must be set before init, because init builds the client
     * from the first two and its setup callback writes through PrefManager.
     */
    public PurchaseApp(Context context,PurchasesUpdatedListener purchasesUpdatedListener) {

        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        PrefManager = new PrefManager(context);

        preppareList();
        init();

    }

    /**
     * Same start-up order as the other constructor, but purchase results go to the built-in
     * listener.
     */
    public PurchaseApp(Context context) {

        this.context = context;
        this.purchasesUpdatedListener = listener;
        PrefManager = new PrefManager(context);

        preppareList();
        init();

    }


    /**
     * The client is created in the constructor, so it is non-null here; this returns false until
     * setup finishes, or after a disconnect.
     */
    public boolean isBillingReady() {

        return client.isReady();

    }


    /*
     * @method start class for billing processing
     * @access private
     * */
    private void init() {

        // Pending purchases can arrive in a non-PURCHASED state; handlePurchase and
        // checkProductBuyed both ignore those.
        client = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // The connection opens asynchronously, so calls made straight after construction may reach
        // a client that is not ready yet.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Runs only after a successful setup, so checkProductBuyed queries a connected
                    // client; the stored flag is overwritten with either result. A failed setup
                    // leaves the stored flag as it was.
                    PrefManager.setUserPurchase(checkProductBuyed());

                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                // Only shows a toast; nothing here restarts the connection.
                Toast.makeText(context, "Unable to start billing! try again", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /*
     * @method called on billing to prepare the product ids
     * */
    private void preppareList() {

        // Each query sends all three ids, whatever product type it asks for.
        itemsIds = new ArrayList<>();
        itemsIds.add(ITEM_PLAN_ONE_ID);
        itemsIds.add(ITEM_PLAN_TWO_ID);
        itemsIds.add(ITEM_PLAN_THREE_ID);

    }


    /**
     * Returns true at the first match. Subscriptions are scanned first for plan one or two, then
     * one-time purchases for plan three. A match counts only in PURCHASED state, so a PENDING
     * purchase of a plan id does not count. queryPurchases reads the client's cached purchases
     * synchronously.
     */
    public boolean checkProductBuyed() {

        Purchase.PurchasesResult result = client.queryPurchases(BILLING_SUB);
        List<Purchase> purchases = result.getPurchasesList();

        // A null list skips this product type and moves on to the next check.
        if (purchases != null) {

            for (int i = 0; i < purchases.size(); i++) {

                for (String purchasedItem : purchases.get(i).getSkus()) {

                    if (purchasedItem.equals(ITEM_PLAN_ONE_ID)) {

                        if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED){

                            return true;
                        }

                    }else if(purchasedItem.equals(ITEM_PLAN_TWO_ID)){

                        if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED){

                            return true;
                        }

                    }

                }

            }

        }

        // Reached only when no subscription matched.
        Purchase.PurchasesResult result1 = client.queryPurchases(BILLING_INAPP);
        List<Purchase> purchases1 = result1.getPurchasesList();
        
        if (purchases1 != null) {
            
            for (int i = 0; i < purchases1.size(); i++) {

                for (String sku : purchases1.get(i).getSkus()) {

                    if (sku.equals(ITEM_PLAN_THREE_ID)){

                        // check whether the premium purchase was successfully processed
                        if (purchases1.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED){

                            return true;
                        }

                        
                    }

                }


            }

        }

        // Reached with no purchases at all, or when every plan purchase is still pending.
        return false;

    }

    /**
     * pos chooses the plan. Positions 0 and 1 query subscription details and take that index of
     * the returned list. Position 2 queries one-time details and takes index 0. For example, pos 1
     * gives SUBS and index 1, and pos 2 gives INAPP and index 0. A negative pos goes down the
     * subscription path, fails in get and ends in the "No product found!" toast.
     */
    public void queryBilling(int pos) {

        try {

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();

            if (itemsIds.size() > 0) {

                int skuPosition = pos;

                if (pos <= 1) {

                    builder.setSkusList(itemsIds).setType(BILLING_SUB);
                    skuPosition = pos;

                } else if (pos == 2) {

                    builder.setSkusList(itemsIds).setType(BILLING_INAPP);
                    skuPosition = 0;

                }

                // The lambda can capture only an effectively final local, hence this copy.
                int finalSkuPosition = skuPosition;
                // The result arrives asynchronously; a non-OK code is dropped with no message.
                client.querySkuDetailsAsync(builder.build(), (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        try{

                            // A null or too-short details list throws here and is caught below as
                            // "No product found!".
                            billingParams(skuDetailsList.get(finalSkuPosition));

                        }catch (Exception e){

                            Toast.makeText(context, "No product found!", Toast.LENGTH_SHORT).show();

                        }

                    }
                });
            }

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The returned code reports only whether the purchase screen could open; OK falls through the
     * switch silently. The outcome of the purchase itself reaches purchasesUpdatedListener.
     */
    public void billingParams(SkuDetails skuDetails) {

        try {

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            // The cast throws ClassCastException for a non-Activity context, which the catch below
            // turns into a toast.
            com.android.billingclient.api.BillingResult responseCode = client.launchBillingFlow((Activity) context, billingFlowParams);
            switch (responseCode.getResponseCode()) {
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    Toast.makeText(context, "SERVICE TIMEOUT", Toast.LENGTH_SHORT).show();
                    break;
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    Toast.makeText(context, "FEATURE NOT SUPPORTED", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    Toast.makeText(context, "SERVICE DISCONNECTED", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.USER_CANCELED:
                    Toast.makeText(context, "USER CANCELED", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    Toast.makeText(context, "SERVICE UNAVAILABLE", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    Toast.makeText(context, "BILLING_UNAVAILABLE", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    Toast.makeText(context, "ITEM UNAVAILABLE", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.ERROR:
                    Toast.makeText(context, "Some thing went wrong", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Toast.makeText(context, "You have already owned this item", Toast.LENGTH_SHORT).show();
                    break;
                case  BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    Toast.makeText(context, "ITEM NOT OWNED", Toast.LENGTH_SHORT).show();
                    break;
            }

        } catch (Exception e) {

            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The acknowledgment result is ignored. Only a PURCHASED purchase sets the flag. One already
     * acknowledged still shows the toast and sets the flag, but is not acknowledged again.
     */
    private void handlePurchase(Purchase purchase) {

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
        };
        // check to see premium purchase was successfully processed
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            Toast.makeText(context, "Your Purchase is successfully", Toast.LENGTH_SHORT).show();

            // mark as acknowledged
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                client.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

            }

            PrefManager.setUserPurchase(true);

        }

    }



}
