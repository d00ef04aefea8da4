/*
 * Runs the main screen of the sticker maker. It loads sticker packs into the shared static
 * container, inflates the layout, and wires up the toolbar, the drawer, bottom navigation, the
 * search bar and the overflow menu. It also configures Fresco and loads a banner ad. Each
 * keystroke in the search field is posted on the default EventBus as a SearchQuery, so subscribers
 * elsewhere can filter. Tab changes, the create-pack button and the options-menu share item each
 * wait for an interstitial callback before acting. The rating dialog sends a full score to the
 * store page and lower scores to an email feedback form.
 */
package sticker.maker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.facebook.ads.InterstitialAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import mediation.helper.interstitial.OnInterstitialAdListener;

import org.greenrobot.eventbus.EventBus;

import sticker.maker.EventBus.SearchQuery;
import sticker.maker.activities.PurchaseActivity;
import sticker.maker.ads.AdsUtils;
import sticker.maker.constants.PrefManager;
import sticker.maker.cubiit.activities.ui.main.CreateNewPackFragment;
import sticker.maker.identities.StickerPacksContainer;
import sticker.maker.utils.FileUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.AddStickerPackActivity;

/**
 * Extends AddStickerPackActivity, so the pack-adding behaviour of that base class is available to
 * this screen and its fragments.
 */
public class HomeActivity extends AddStickerPackActivity {





    /**
     * Assigned in setUpTopBar, then read by initMenu, onBackPressed and the drawer item listener;
     * if setUpTopBar fails before assigning it, those uses dereference null.
     */
    private DrawerLayout drawer;

    /**
     * Top-level destinations for the drawer toolbar, built in setUpTopBar and reused by
     * onSupportNavigateUp.
     */
    private AppBarConfiguration mAppBarConfiguration;


    /**
     * View fields filled by initViews; they stay null until it runs, which is why onCreate calls
     * it before any setup that attaches listeners.
     */
    ImageView drawerMenu;
    Toolbar toolbar;
    /**
     * Created in onCreate and used only to record that the user went through the rating flow.
     */
    PrefManager prefManager;
    private BottomAppBar bottomAppBar;
    private ConstraintLayout creatNewStickerBtn;
    /**
     * Assigned inside setUpBottomNav and read by its own item listener to tell a new tab from a
     * reselection.
     */
    private BottomNavigationView bottomNavigationView;
    ImageView search,remove_ad,menu;
    ImageView backPressSearch;
    EditText searchQuery;
    /**
     * Exactly one of these two bars is visible at a time; openSearch and closeSearch swap them.
     */
    ConstraintLayout search_layout,menu_layout;


    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Loaded before the layout: its start fragment imports packs into the container.
        try {
            // If loading fails, the trace is printed and the static container keeps whatever it
            // held before, since the assignment never happens.
            StickerPacksManager.stickerPacksContainer = new StickerPacksContainer("", "", StickerPacksManager.getStickerPacks(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before initViews and the navigation setup, which look up views and the
        // nav_host_fragment controller in this layout.
        setContentView(R.layout.activity_home);

        prefManager = new PrefManager(this);

        // initViews fills the fields that the next three calls attach listeners to; running them
        // in another order leads to null dereferences.
        initViews();
        startActions();
        initMenu();
        performSearch();


        FileUtils.initializeDirectories(this);

        // Java memory chunks and transcoder, so pictures decode without Fresco's native library.
        ImagePipelineConfig.Builder pipeline = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        // Pairs with the builder settings above so no decode path needs the native library.
        pipeline.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, pipeline.build());

        loadBannerAd();

    }

    private void loadBannerAd() {
        // Places a banner in the view with id banner_view_home.
        AdsUtils.Companion.loadBanner(HomeActivity.this, findViewById(R.id.banner_view_home));

    }


    /**
     * Builds the rating dialog from rate_us_dialog. Touching outside does not close it, so it
     * closes only through the listeners below or Back. It starts on the star bar and switches to
     * the feedback form for any rating below the maximum.
     */
    private void feeback() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rate_us));

        AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.rate_us_dialog, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);

        AppCompatRatingBar ratingBar = view.findViewById(R.id.rating_bar);
        LinearLayout ratingLayout = view.findViewById(R.id.linear_layout_rating);
        LinearLayout feedbackLayout = view.findViewById(R.id.linear_layout_feeback);
        EditText feedBack = view.findViewById(R.id.edit_text_feedback);
        TextView submitBtn = view.findViewById(R.id.submit_feedback);
        TextView postPonedBtn = view.findViewById(R.id.posponed_button);


        ratingBar.setOnRatingBarChangeListener((robBar, ratings, b) -> {

            // Only a full five-star rating goes to the store; for example, 4.5 fails this test and
            // swaps the star section for the feedback text box.
            if (ratings >= 5.0f) {

                showPlayStoreIntent();

                // The isShowing check prevents a second dismiss if the listener fires again after
                // the dialog has closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {

                dialog.setTitle("Please tell us what you are facing?");
                feedbackLayout.setVisibility(View.VISIBLE);
                ratingLayout.setVisibility(View.GONE);

            }

        });

        submitBtn.setOnClickListener(view1 -> {

            String feed_back = feedBack.getText().toString();

            // Empty feedback shows an inline error and leaves the dialog open, so the user can
            // type or postpone.
            if (!feed_back.isEmpty()) {

                showEmailIntent(feed_back);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                feedBack.setError("Feedback please!");

            }
        });

        postPonedBtn.setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * Opens an email chooser prefilled with the feedback text. The rated flag is set in both the
     * success and the catch branch, so the dialog counts as answered even when no mail app can
     * handle the intent.
     */
    private void showEmailIntent(String s) {

        try {
            // open email intent
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, s);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            prefManager.setUserRated(true);
        } catch (Exception e) {
            prefManager.setUserRated(true);
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Tries the market: scheme first and, when no app handles it, falls back to the https store
     * page. The user is marked as rated on either path.
     */
    private void showPlayStoreIntent() {


        String id = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            prefManager.setUserRated(true);

        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            prefManager.setUserRated(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        return true;
    }

    /**
     * Handles the options menu, which reuses the drawer menu resource. Unknown ids return false so
     * the framework's default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Log.d("de_alm", "onOptionsItemSelected: ");

        // Needs the nav_host_fragment from activity_home; this lookup throws if that host is not
        // in the current layout.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        switch (item.getItemId()) {
            case R.id.nav_how_to_use:

                navController.navigate(R.id.nav_how_to_use);

                Toast.makeText(this, "how to use click", Toast.LENGTH_SHORT).show();
                return true;


            case R.id.nav_privacyPolicy:

                navController.navigate(R.id.nav_privacyPolicy);
                Toast.makeText(this, "click on privacyPllic", Toast.LENGTH_SHORT).show();
                return true;


            case R.id.nav_rate_us:
                feeback();

                Toast.makeText(this, "rateUs click", Toast.LENGTH_SHORT).show();
                return true;




            case R.id.nav_share:



                // The share action runs only from onDismissed or onError, so the store opens after
                // the interstitial closes or fails to load; the other callbacks do nothing.
                AdsUtils.Companion.loadInterstitial(this, new OnInterstitialAdListener() {
                    @Override
                    public void onDismissed(int request) {
                        shareApp();
                    }

                    @Override
                    public void onFacebookAdCreated(@NonNull InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onError(@NonNull String status) {
                        shareApp();
                    }

                    @Override
                    public void onAdClicked(int request) {

                    }

                    @Override
                    public void onLoaded(int request) {

                    }

                    @Override
                    public void onBeforeAdShow() {

                    }

                });


                // Returns at once; the share happens later, inside the ad callback.
                return true;

            default:
                return false;
        }

    }


    /**
     * Uses the same market-then-https fallback as showPlayStoreIntent, but leaves the rated flag
     * untouched.
     */
    private void shareApp() {
        String id = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Shows CreateNewPackFragment as a dialog fragment. A fragment that has not been added yet has
     * a null tag, so the transaction is tagged with null.
     */
    final void showBottomSheet() {
        CreateNewPackFragment createNewPackFragment = new CreateNewPackFragment();
        createNewPackFragment.show(getSupportFragmentManager(),
                createNewPackFragment.getTag());


    }


    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // mAppBarConfiguration sets the drawer as its openable layout, so Up on a top-level
        // destination opens the drawer. When NavigationUI does not handle the press, the
        // superclass does.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    private void initMenu() {
        // The hamburger icon toggles the drawer instead of only opening it.
        drawerMenu.setOnClickListener(view -> {
            if (drawer.isOpen()) {
                drawer.close();
            } else {
                drawer.open();
            }
        });
        search.setOnClickListener(view -> openSearch());
        remove_ad.setOnClickListener(view -> startActivity(new Intent(HomeActivity.this, PurchaseActivity.class)));

        menu.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(HomeActivity.this, view);
            popupMenu.inflate(R.menu.vert_menu_option);
            // Only vert_nav_menu_generic does anything. The listener returns true for every item,
            // so no popup click falls through to other handling.
            popupMenu.setOnMenuItemClickListener(item -> {

                if (item.getItemId() == R.id.vert_nav_menu_generic) {
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse("https://policy.example/privacy-policy.html"));
                        startActivity(viewIntent);

                    } catch (Exception e) {
                        // If no app can open the page, startActivity throws; the trace is printed
                        // and the menu simply closes.
                        e.printStackTrace();
                    }
                }

                return true;
            });

            popupMenu.show();


        });

        // Works in two steps: first clear the query, then close search on the next tap. Clearing
        // also triggers afterTextChanged, which posts an empty query.
        backPressSearch.setOnClickListener(view -> {
            if (!searchQuery.getText().toString().isEmpty()) {
                searchQuery.setText("");
            } else {
                closeSearch();
            }
        });

    }


    @Override
    public void onBackPressed() {

        if (drawer.isOpen()) {
            drawer.close();

            return;
        }

        if (search_layout.getVisibility() == View.VISIBLE) {
            if (!searchQuery.getText().toString().isEmpty()) {
                searchQuery.setText("");
            } else {
                closeSearch();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Registers a watcher that publishes the full current text after every change.
     */
    private void performSearch() {
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is posted as an empty query, so subscribers always receive a
                // non-null string.
                if (editable != null) {
                    EventBus.getDefault().post(new SearchQuery(editable.toString()));
                } else {
                    EventBus.getDefault().post(new SearchQuery(""));
                }

            }
        });
    }

    private void setUpBottomNav() {

        try {


            bottomNavigationView = findViewById(R.id.bottom_app_bar);


            // Local configuration that makes home and saved top-level for this action-bar binding.
            // It is separate from mAppBarConfiguration, which onSupportNavigateUp uses.
            AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_saved).build();


            NavController navController = Navigation.findNavController(HomeActivity.this, R.id.nav_host_fragment);

            NavigationUI.setupActionBarWithNavController(HomeActivity.this, navController, appBarConfiguration);

            // setupWithNavController also keeps the highlighted tab in sync when the destination
            // changes elsewhere.
            NavigationUI.setupWithNavController(bottomNavigationView, navController);

            // Replaces the item listener installed just above, so every tab tap comes through here
            // instead of navigating directly.
            bottomNavigationView.setOnNavigationItemSelectedListener(item -> {

                int id = item.getItemId();
                Log.d("TAG1", "setUpBottomNav: ");

                // navigate only after the interstitial is closed or failed
                if (id != bottomNavigationView.getSelectedItemId()) {
                    // When the tap is a reselection of the current tab, this branch is skipped and
                    // nothing happens.
                    AdsUtils.Companion.loadInterstitial(this, new OnInterstitialAdListener() {
                        @Override
                        public void onDismissed(int request) {
                            NavigationUI.onNavDestinationSelected(item, navController);

                        }

                        @Override
                        public void onFacebookAdCreated(@NonNull InterstitialAd interstitialAd) {

                        }

                        @Override
                        public void onError(@NonNull String status) {

                            NavigationUI.onNavDestinationSelected(item, navController);
                        }

                        @Override
                        public void onAdClicked(int request) {

                        }

                        @Override
                        public void onLoaded(int request) {

                        }

                        @Override
                        public void onBeforeAdShow() {

                        }

                    });


                }


                // Returning true right away makes the tapped tab appear selected while navigation
                // waits for the ad callback.
                return true;
            });

            creatNewStickerBtn.setOnClickListener(view -> {
                // The create-pack button goes through the same ad gate and opens the bottom sheet
                // once the ad is dismissed or fails.
                AdsUtils.Companion.loadInterstitial(this, new OnInterstitialAdListener() {
                    @Override
                    public void onDismissed(int request) {
                        showBottomSheet();
                    }

                    @Override
                    public void onFacebookAdCreated(@NonNull InterstitialAd interstitialAd) {

                    }

                    @Override
                    public void onError(@NonNull String status) {
                        showBottomSheet();
                    }

                    @Override
                    public void onAdClicked(int request) {

                    }

                    @Override
                    public void onLoaded(int request) {

                    }

                    @Override
                    public void onBeforeAdShow() {

                    }

                });
            });


        } catch (Exception e) {
            // If any step above throws, for example when no nav controller is found, the trace is
            // printed and the listeners after the failing step are never set.
            e.printStackTrace();
        }


    }


    /**
     * bottomNavigationView and drawer are not looked up here; the setup methods assign them.
     */
    private void initViews() {
        creatNewStickerBtn = findViewById(R.id.fab);
        search = findViewById(R.id.img_search_nav);
        remove_ad = findViewById(R.id.img_remove_ad);
        menu = findViewById(R.id.img_menu_nav);
        drawerMenu = findViewById(R.id.img_humber_icon);
        backPressSearch = findViewById(R.id.img_back_search);
        searchQuery = findViewById(R.id.edit_text_search);
        search_layout = findViewById(R.id.const_search_layout);
        menu_layout = findViewById(R.id.const_menu_layout);


    }

    private void openSearch() {
        search_layout.setVisibility(View.VISIBLE);
        menu_layout.setVisibility(View.GONE);
    }

    /**
     * Only swaps visibility; any typed query stays in the field.
     */
    private void closeSearch() {
        search_layout.setVisibility(View.GONE);
        menu_layout.setVisibility(View.VISIBLE);

    }

    private void startActions() {
        // The top bar must be set up first: setSupportActionBar runs there, and setUpBottomNav's
        // action-bar binding relies on it.
        setUpTopBar();
        setUpBottomNav();

    }

    private void setUpTopBar() {

        try {

            drawer = findViewById(R.id.drawer_layout);

            toolbar = findViewById(R.id.home_toolbar);
            NavigationView navigationView = findViewById(R.id.nav_view);

            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

            setSupportActionBar(toolbar);

            // On these destinations the toolbar shows the drawer icon instead of an Up arrow.
            mAppBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.nav_privacyPolicy, R.id.nav_how_to_use,
                    R.id.nav_home)
                    .setOpenableLayout(drawer)
                    .build();

            NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

            NavigationUI.setupWithNavController(navigationView, navController);

            // This replaces the listener set by setupWithNavController: the ids below are handled
            // here, and every other drawer item navigates to its destination as that listener did.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    int itemId = item.getItemId();
                    switch (itemId) {


                        // The drawer closes before the rating dialog opens, so the dialog is not
                        // shown on top of an open drawer.
                        case R.id.nav_rate_us:
                            if (drawer.isOpen()) {
                                drawer.close();
                            }

                            feeback();
                            return true;

                        // Unlike the options-menu share, this path opens the store right away
                        // without waiting for an interstitial.
                        case R.id.nav_share:
                            String id = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                            }
                            if (drawer.isOpen()) {
                                drawer.close();
                            }
                            return true;

                        // Home only closes the drawer and does not navigate, so choosing it from
                        // another destination leaves that destination shown.
                        case R.id.nav_home:
                            if (drawer.isOpen()) {
                                drawer.close();
                            }
                            return true;

                        default:
                            // The drawer closes whether or not navigation succeeds. The navigation
                            // result becomes the return value, so an item that is not a graph
                            // destination returns false and is not marked selected.
                            drawer.close();
                            return NavigationUI.onNavDestinationSelected(item, navController);

                    }

                }
            });

            AppCompatButton btn_premiumVersion = findViewById(R.id.btn_premium_version);
            // Opens the same PurchaseActivity as the remove-ad icon in the top bar.
            btn_premiumVersion.setOnClickListener(view -> {
                startActivity(new Intent(HomeActivity.this, PurchaseActivity.class));
            });

        } catch (Exception w) {
            // A failure anywhere above is printed and leaves the rest of the drawer and toolbar
            // unwired, including drawer, which other methods read later.
            w.printStackTrace();
        }


    }


}
