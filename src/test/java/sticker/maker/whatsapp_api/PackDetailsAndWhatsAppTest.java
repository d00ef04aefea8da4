/*
 * Robolectric tests of the pack details screen, the add-to-WhatsApp flow, the sticker content
 * provider and the whitelist check. setUp empties the stickers directory, creates a HomeActivity,
 * then resets the static StickerPacksManager.stickerPacksContainer so that no pack carries over
 * between tests. storePack turns an asset folder into a stored pack through that container and
 * saves the container to JSON. openDetails starts the details activity for a pack, and stored
 * reads a pack back by identifier. The nested WhatsAppWhitelist provider plays the part of the
 * installed WhatsApp that WhitelistCheck asks. It takes effect only after the last test registers
 * it.
 */
package sticker.maker.whatsapp_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import sticker.maker.HomeActivity;
import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.constants.PrefManager;
import sticker.maker.cubiit.activities.EditorActivity;
import sticker.maker.identities.StickerPacksContainer;
import sticker.maker.utils.StickerPacksManager;

/**
 * Native graphics mode gives Fresco real images to decode, which the fetchedImage wait in the
 * first test relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackDetailsAndWhatsAppTest {
    /**
     * The action the details screen must send. The second test also registers a WhatsApp activity
     * filter for it.
     */
    private static final String ENABLE = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File dir = new File(Constants.STICKERS_DIRECTORY_PATH);
        if (dir.exists()) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        dir.mkdirs();
        // The home screen initializes Fresco for the whole app; the packs here are stored by hand.
        new PrefManager(app).setBoolean("first_time_import", true);
        // create() stops after onCreate, so the activity is neither started nor resumed.
        Robolectric.buildActivity(HomeActivity.class).create();
        // Replaced after the activity's create, so any packs the activity loaded are dropped. The
        // field is static and would otherwise carry packs into the next test.
        StickerPacksManager.stickerPacksContainer = new StickerPacksContainer("", "", new ArrayList<>());
    }

    /** Stores a pack from the asset folder stickers/<name> as the home screen's import does. */
    private StickerPack storePack(String name) {
        // Relative asset paths, not files: for name Food they are stickers/Food/1.png and
        // stickers/Food/2.png.
        List<Uri> uris = Arrays.asList(Uri.parse("stickers/" + name + "/1.png"), Uri.parse("stickers/" + name + "/2.png"));
        // The identifier is the name with a leading dot, so Food becomes .Food. That is both the
        // pack's folder under the stickers directory and the key stored() searches for.
        StickerPack pack = new StickerPack("." + name, name, "orin", "tray.png", "", "", "", "");
        pack.setStickers(StickerPacksManager.saveNewPackStickerLocally(pack.identifier, uris, app));
        // The tray is made from the first sticker and written as tray.png inside the pack folder,
        // matching the tray file name passed to the constructor.
        StickerPacksManager.createPrebuiltStickerPackTrayIconFile(uris.get(0), Uri.parse(Constants.STICKERS_DIRECTORY_PATH + pack.identifier + "/tray.png"), app);
        StickerPacksManager.stickerPacksContainer.addStickerPack(pack);
        // The pack joins the container before the save, so the JSON holds every pack stored so far
        // in the test; in the first test that is .Food and .Love.
        StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer, app);
        return pack;
    }

    private StickerPackDetailsActivity openDetails(StickerPack pack) {
        // setup() runs create, start and resume, so the layout and sticker grid exist when the
        // test reads them. The pack travels in the sticker_pack extra.
        return Robolectric.buildActivity(StickerPackDetailsActivity.class, new Intent(app, StickerPackDetailsActivity.class)
                .putExtra("show_up_button", true).putExtra("sticker_pack", pack)).setup().get();
    }

    /**
     * Scans the packs that StickerPacksManager returns and gives null when no pack has that
     * identifier.
     */
    private StickerPack stored(String identifier) {
        for (StickerPack pack : StickerPacksManager.getStickerPacks(app)) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        return null;
    }

    @Test
    public void detailsShowThePackAndAddAnEditedPicture() throws Exception {
        StickerPack food = storePack("Food");
        // Stored only to check that adding a picture to Food leaves Love at two stickers.
        storePack("Love");
        StickerPackDetailsActivity activity = openDetails(food);
        assertEquals("Food", ((TextView) activity.findViewById(R.id.pack_name)).getText().toString());
        assertEquals("orin", ((TextView) activity.findViewById(R.id.author)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.sticker_list);
        // Two stickers give three grid children. The third, at index 2, is the one whose click
        // opens the picker below.
        assertEquals(3, grid.getChildCount());
        // The controller describes itself with its fetched image's hash, 0 while it has none.
        SimpleDraweeView cell = grid.getChildAt(0).findViewById(R.id.sticker_details_image);
        // Polls up to 200 rounds of 20 ms, idling the main looper each time, while the first cell
        // still reports no fetched image. The assertion then requires a fetch that did not fail
        // and a hash starting with 1 to 9, and shows the controller text if it fails.
        for (int i = 0; i < 200 && String.valueOf(cell.getController()).contains("fetchedImage=0,"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(cell.getController()), String.valueOf(cell.getController()).matches(".*hasFetchFailed=false, fetchedImage=[1-9].*"));

        grid.getChildAt(2).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivity();
        // The picker arrives wrapped in a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File png = new File(app.getCacheDir(), "picked.png");
        // Copies the asset stickers/Food/3.png into the cache as the picked file; Files.copy
        // throws if picked.png already exists.
        try (InputStream in = app.getAssets().open("stickers/Food/3.png")) {
            Files.copy(in, png.toPath());
        }
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor hands back the same file, so the new sticker comes from the third asset.
        shadow.receiveResult(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Food grows from two stickers to three while Love stays at two, and every Food sticker
        // file must exist in its folder. The adapter then counts four items: three stickers plus
        // the extra cell.
        assertEquals(3, stored(".Food").getStickers().size());
        assertEquals(2, stored(".Love").getStickers().size());
        for (Sticker sticker : stored(".Food").getStickers()) {
            assertTrue(new File(Constants.STICKERS_DIRECTORY_PATH + ".Food/" + sticker.imageFileName).exists());
        }
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void addToWhatsAppTellsWhenWhatsAppIsMissingElseSendsThePack() {
        // This pack is never stored; the test only needs its identifier and name to appear in the
        // sent intent.
        StickerPack pack = new StickerPack(".p", "Pack", "orin", "tray.png", "", "", "", "");
        StickerPackDetailsActivity activity = openDetails(pack);
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // With no WhatsApp activity registered, nothing is started and a toast says WhatsApp is
        // missing.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WhatsApp is not installed"));

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.AddPack");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(ENABLE);
        // An implicit intent sent with startActivity resolves only to filters that include
        // CATEGORY_DEFAULT, so without that category the registered activity would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        activity.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent sent = shadow.getNextStartedActivity();
        assertEquals(ENABLE, sent.getAction());
        assertEquals(".p", sent.getStringExtra("sticker_pack_id"));
        assertEquals("sticker.maker.stickercontentprovider", sent.getStringExtra("sticker_pack_authority"));
        assertEquals("Pack", sent.getStringExtra("sticker_pack_name"));

        // A cancelled result that carries validation_error must show that text in a toast.
        shadow.receiveResult(sent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "tray too big"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("tray too big"));
    }

    @Test
    public void providerAnswersWhatsAppFromTheStoredAndInsertedPacks() throws Exception {
        StickerPack food = storePack("Food");
        Uri base = StickerContentProvider.AUTHORITY_URI;
        String first = food.getStickers().get(0).imageFileName;
        try (Cursor cursor = app.getContentResolver().query(base.buildUpon().appendPath("stickers").appendPath(".Food").build(), null, null, null, null)) {
            // Two rows for the two stored stickers, with the first sticker's file name first.
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(first, cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name")));
        }
        Uri file = base.buildUpon().appendPath("stickers_asset").appendPath(".Food").appendPath(first).build();
        try (InputStream in = app.getContentResolver().openInputStream(file)) {
            // available() is compared with the file's length, so the stream must yield the whole
            // sticker file from the pack folder.
            assertEquals(new File(Constants.STICKERS_DIRECTORY_PATH + ".Food/" + first).length(), in.available());
        }

        // The same JSON is inserted for .Food, which exists, and for .deleted, which was never
        // stored.
        for (String identifier : new String[]{".Food", ".deleted"}) {
            ContentValues values = new ContentValues();
            values.put("stickerPack", "{\"identifier\":\"" + identifier + "\",\"name\":\"Renamed\",\"trayImageFile\":\"tray.png\",\"stickers\":[]}");
            app.getContentResolver().insert(base, values);
        }

        try (Cursor cursor = app.getContentResolver().query(base.buildUpon().appendPath("metadata").build(), null, null, null, null)) {
            // Exactly one metadata row is expected. .Food now carries the inserted name Renamed
            // and the tray tray.png, and the insert for .deleted added no pack.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(".Food", cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Renamed", cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon")));
        }
    }

    /** Stands for WhatsApp's whitelist provider: it has added every pack of this app but ".other". */
    public static class WhatsAppWhitelist extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean added = StickerContentProvider.AUTHORITY.equals(uri.getQueryParameter("authority")) && !".other".equals(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded. The other operations do nothing and return
         * empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void whitelistCheckAsksTheInstalledWhatsApp() {
        // Before any provider is registered, the check answers false.
        assertFalse(WhitelistCheck.isWhitelisted(app, ".added"));
        // Creates the provider and registers it under this authority; after this call the check is
        // expected to reach it.
        Robolectric.setupContentProvider(WhatsAppWhitelist.class, "com.whatsapp.w4b.provider.sticker_whitelist_check");
        // .added passes the provider's rule and .other fails it.
        assertTrue(WhitelistCheck.isWhitelisted(app, ".added"));
        assertFalse(WhitelistCheck.isWhitelisted(app, ".other"));
    }
}
