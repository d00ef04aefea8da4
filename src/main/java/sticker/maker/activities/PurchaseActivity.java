/*
 * Lets the user pick one of three purchase options and start billing for it, or leave for the home
 * screen. Tapping an option stores its index (0, 1 or 2) in item and repaints the backgrounds. The
 * purchase button then passes item to the PurchaseApp created in onCreate.
 */
package sticker.maker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import sticker.maker.HomeActivity;
import sticker.maker.PurchaseApp;
import sticker.maker.R;
import sticker.maker.ads.AdsUtils;
import sticker.maker.constants.PrefManager;

public class PurchaseActivity extends AppCompatActivity {

    String TAG = "de_billing";

    public PurchaseApp instance;
    AppCompatButton appCompatButton;

    ConstraintLayout item_one;
    ConstraintLayout item_two;
    ConstraintLayout item_three;

    /**
     * Starts at 1, so pressing the purchase button without tapping an option queries the second
     * item.
     */
    private int item = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        bindWidgets();
        action();
        // Created after action() registers the listeners; this works because the button listener
        // reads instance only when clicked, after onCreate has returned.
        instance = new PurchaseApp(this);
    }

    private void bindWidgets() {

        item_one = findViewById(R.id.item_one_const);
        item_two = findViewById(R.id.item_two_const);
        item_three = findViewById(R.id.item_three_const);

        appCompatButton = findViewById(R.id.purchase_btn);

    }

    private void action() {

        appCompatButton.setOnClickListener(v -> {
            Log.d(TAG, "action: ");
            // When billing is not ready nothing is queried, and item keeps its value for the next
            // tap.
            if (instance.isBillingReady())
            {
                instance.queryBilling(item);
                Log.d(TAG, "action: onlciec");
            }
            else
                Toast.makeText(this, "Client is not ready boy :) Try again!", Toast.LENGTH_SHORT).show();
        });

        // Each option handler sets its own index and resets the other two backgrounds, so after
        // any tap exactly one option shows the selected drawable.
        item_one.setOnClickListener(v -> {
            item = 0;
            item_one.setBackgroundResource(R.drawable.item_bg_select);
            item_two.setBackgroundResource(R.drawable.bg_item_unselect);
            item_three.setBackgroundResource(R.drawable.bg_item_unselect);
        });
        item_two.setOnClickListener(v -> {
            item = 1;
            item_two.setBackgroundResource(R.drawable.item_bg_select);
            item_one.setBackgroundResource(R.drawable.bg_item_unselect);
            item_three.setBackgroundResource(R.drawable.bg_item_unselect);
        });

        item_three.setOnClickListener(v -> {
            item = 2;
            item_three.setBackgroundResource(R.drawable.item_bg_select);
            item_two.setBackgroundResource(R.drawable.bg_item_unselect);
            item_one.setBackgroundResource(R.drawable.bg_item_unselect);
        });

    }

    public void closeDialog(View view) {
        //reset TIME
        new PrefManager(PurchaseActivity.this).setTime(this);
        // The HomeActivity intent is handed to AdsUtils.loadInterstitial instead of being started
        // here.
        AdsUtils.Companion.loadInterstitial(PurchaseActivity.this, new Intent(PurchaseActivity.this, HomeActivity.class), true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
