/*
 * Exercises HomeActivity's sections and its saved list against the pack folders under
 * Constants.STICKERS_DIRECTORY_PATH. setUp deletes and recreates those folders before each test,
 * and points the listing URL at port 1 on the local host, where no test runs a server. The online
 * tests set first_time_import and point the URL at a stub or inline server instead. Tests start
 * the activity through startHome and poll with waitFor. They read section sizes through counts,
 * delete saved rows through deleteRow, and compare the results with what StickerPacksManager reads
 * back from storage.
 */
package sticker.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sticker.maker.constants.Constants;
import sticker.maker.constants.PrefManager;
import sticker.maker.cubiit.fragments.entitiy.WhiteListItem;
import sticker.maker.stubs.ListingServer;
import sticker.maker.utils.FileSaveHelper;
import sticker.maker.utils.FileUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.Sticker;
import sticker.maker.whatsapp_api.PackDetailsAndWhatsAppTest;
import sticker.maker.whatsapp_api.StickerPack;

/** Bundled packs, online packs, search and saved packs, all from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePacksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each stored pack lives in a subfolder of this directory named by its identifier.
     */
    private final File root = new File(Constants.STICKERS_DIRECTORY_PATH);

    @Before
    public void setUp() {
        // Wiping first keeps packs from an earlier test out of the counts and file checks.
        delete(root);
        root.mkdirs();
        // Storage permissions are granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtils.initializeDirectories(app);
        System.setProperty("listing.base.url", "http://127.0.0.1:1/");
        // Runs whatever setUp left queued on the main looper before the test body begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunImportsTheTwelveAssetPacks() throws Exception {
        // Registers the test whitelist provider under the consumer WhatsApp authority that
        // WhitelistCheck queries, so the first row can come to read "Added".
        Robolectric.setupContentProvider(PackDetailsAndWhatsAppTest.WhatsAppWhitelist.class, "com.whatsapp.provider.sticker_whitelist_check");
        HomeActivity home = startHome(12);
        RecyclerView emojis = home.findViewById(R.id.recyclerView_emoji_pack);
        waitFor(() -> "Added".equals(((TextView) emojis.getChildAt(0).findViewById(R.id.btn_emoji_add_whtsap)).getText().toString()));
        List<StickerPack> stored = StickerPacksManager.getStickerPacks(app);
        // Each folder under src/main/assets/stickers must become one stored pack of the same name.
        // Both lists are sorted because storage order is not tested here.
        assertEquals(Arrays.asList(new File("src/main/assets/stickers").list()).stream().sorted().collect(Collectors.toList()), names(stored).stream().sorted().collect(Collectors.toList()));
        for (StickerPack pack : stored) {
            File dir = new File(root, pack.identifier);
            // Tray images must be stored 96 pixels wide.
            assertEquals(96, decode(new File(dir, pack.trayImageFile)).getWidth());
            // A pack folder holds one file per sticker plus the tray image, and nothing else.
            assertEquals(pack.getStickers().size() + 1, dir.list().length);
            assertSticker(new File(dir, pack.getStickers().get(0).imageFileName));
        }
    }

    @Test
    public void searchNarrowsEachSectionAndEmptyRestoresIt() throws Exception {
        HomeActivity home = startHome(12);
        String publisher = StickerPacksManager.getStickerPacks(app).get(0).publisher;
        // Number of stored packs sharing the first pack's publisher, which is what the author
        // section should show for that search.
        int byPublisher = (int) StickerPacksManager.getStickerPacks(app).stream().filter(p -> p.publisher.equals(publisher)).count();
        home.findViewById(R.id.img_search_nav).performClick();
        EditText search = home.findViewById(R.id.edit_text_search);
        search.setText("funny");
        // "funny" must leave three packs each in the emoji and category sections and none in the
        // author section.
        waitFor(() -> counts(home).equals(Arrays.asList(3, 3, 0)));
        search.setText(publisher);
        // A publisher's name must match only in the author section.
        waitFor(() -> counts(home).equals(Arrays.asList(0, 0, byPublisher)));
        search.setText("");
        // An empty query restores all twelve packs in every section.
        waitFor(() -> counts(home).equals(Arrays.asList(12, 12, 12)));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void searchFiltersTheSectionsShownOnASmallScreen() throws Exception {
        HomeActivity home = startHome(12);
        home.findViewById(R.id.img_search_nav).performClick();
        ((EditText) home.findViewById(R.id.edit_text_search)).setText("funny");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first two sections are compared; counts gives -1 for a section missing from
        // this layout.
        assertEquals(Arrays.asList(3, 3), counts(home).subList(0, 2));
    }

    @Test
    public void aRowShowsAddedOnlyForTheAddedPack() throws Exception {
        // Runs AsyncTask work on the calling thread, so its results are in place before the next
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity home = startHome(12);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        RecyclerView emojis = home.findViewById(R.id.recyclerView_emoji_pack);
        // The started intent carries the tapped pack, which the test reads back.
        emojis.getChildAt(0).findViewById(R.id.emoji_image).performClick();
        StickerPack added = shadowOf(home).getNextStartedActivity().getParcelableExtra("sticker_pack");
        // Posts the same kind of WhiteListItem list the app receives over EventBus, marking only
        // this pack as added.
        EventBus.getDefault().post(Collections.singletonList(new WhiteListItem(added.identifier, true)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView button = emojis.getChildAt(0).findViewById(R.id.btn_emoji_add_whtsap);
        assertEquals("Added", button.getText().toString());
        // Picks a pack whose name does not occur in the added pack's name. Searching for it puts a
        // different pack in row 0, whose button must read "Add", so "Added" cannot stay attached
        // to the row position.
        String other = names(StickerPacksManager.getStickerPacks(app)).stream().filter(n -> !added.name.toLowerCase().contains(n.toLowerCase())).findFirst().get();
        home.findViewById(R.id.img_search_nav).performClick();
        ((EditText) home.findViewById(R.id.edit_text_search)).setText(other);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Add", ((TextView) emojis.getChildAt(0).findViewById(R.id.btn_emoji_add_whtsap)).getText().toString());
    }

    @Test
    public void savedShowsNewestFirstAndDeletesTheChosenPack() throws Exception {
        HomeActivity home = startHome(12);
        List<StickerPack> stored = StickerPacksManager.getStickerPacks(app);
        home.findViewById(R.id.nav_saved).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = home.findViewById(R.id.recyler_view_built_in_sticker);
        // The saved list is newest first, so the last stored pack, at index 11, heads it.
        assertEquals(stored.get(11).name, ((TextView) saved.getChildAt(0).findViewById(R.id.sticker_pack_title)).getText().toString());

        deleteRow(home, saved, 1);
        // Row 1 in the newest-first list is stored index 12 - 1 - 1 = 10.
        StickerPack chosen = stored.remove(10);
        assertFalse(new File(root, chosen.identifier).exists());
        List<StickerPack> kept = StickerPacksManager.getStickerPacks(app);
        assertEquals(names(stored), names(kept));
        for (int i = 0; i < stored.size(); i++) {
            assertTrue(new File(root, stored.get(i).identifier).isDirectory());
            assertEquals(stored.get(i).getStickers().size(), kept.get(i).getStickers().size());
            // After the delete rewrites the store, no kept sticker's file name may end in .png.
            for (Sticker sticker : kept.get(i).getStickers()) assertFalse(sticker.imageFileName.endsWith(".png"));
        }

        // Deletes the remaining 11 packs from the top row; the empty-state icon must then show and
        // nothing must remain stored.
        for (int i = 0; i < 11; i++) deleteRow(home, saved, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_stickers_icon).getVisibility());
        assertEquals(0, StickerPacksManager.getStickerPacks(app).size());
    }

    @Test
    public void savedDeletesTheChosenPackAfterAnEditAndLeavingItKeepsHomeUp() throws Exception {
        HomeActivity home = startHome(12);
        List<StickerPack> stored = StickerPacksManager.getStickerPacks(app);
        home.findViewById(R.id.nav_saved).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = home.findViewById(R.id.recyler_view_built_in_sticker);
        File picture = new File(app.getCacheDir(), "edit.png");
        Files.copy(new File("src/main/assets/stickers/Food/1.png").toPath(), picture.toPath());
        // as the details screen does for the third newest pack; it becomes the newest stored
        new FileSaveHelper(app.getContentResolver()).updateFile(stored.get(9), Uri.fromFile(picture), 2, app);
        // The saved list was drawn before the edit, so row 0 still shows the pack stored last at
        // that time (index 11). That pack must be deleted, while the edited pack stays.
        deleteRow(home, saved, 0);
        assertFalse(new File(root, stored.get(11).identifier).exists());
        assertTrue(new File(root, stored.get(9).identifier).isDirectory());

        home.findViewById(R.id.nav_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.nav_saved).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving the saved list and coming back must show the 11 packs that remain.
        assertEquals(11, ((RecyclerView) home.findViewById(R.id.recyler_view_built_in_sticker)).getAdapter().getItemCount());
    }

    @Test
    public void addingAPictureUpdatesTheChosenPackOnly() throws Exception {
        startHome(12);
        List<StickerPack> stored = StickerPacksManager.getStickerPacks(app);
        // Index 10 of 12 is newest-first position 12 - 1 - 10 = 1, the position passed to
        // updateFile below.
        StickerPack chosen = stored.remove(10);
        File picture = new File(app.getCacheDir(), "picture.png");
        Files.copy(new File("src/main/assets/stickers/Food/1.png").toPath(), picture.toPath());
        new FileSaveHelper(app.getContentResolver()).updateFile(chosen, Uri.fromFile(picture), 1, app);
        // updateFile stores the edited pack last, so the expected order moves it to the end.
        stored.add(chosen);
        List<StickerPack> updated = StickerPacksManager.getStickerPacks(app);
        assertEquals(names(stored), names(updated));
        // The edited pack, now at index 11, must hold four stickers, each a 512-high WebP in its
        // folder.
        assertEquals(4, updated.get(11).getStickers().size());
        for (Sticker sticker : updated.get(11).getStickers()) assertSticker(new File(root, chosen.identifier + "/" + sticker.imageFileName));
    }

    @Test
    public void mediaPathIsInTheAppFolderAndAFailedInsertGivesNone() {
        // The path must be a media store content uri, and the first insert must file the clip
        // under Constants.direcotry.
        assertTrue(Constants.getFilePath("clip.mp4", app).startsWith("content://media/"));
        assertEquals(Constants.direcotry, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // A media store whose insert gives no uri.
        Robolectric.setupContentProvider(PackDetailsAndWhatsAppTest.WhatsAppWhitelist.class, "media");
        // When the insert gives no uri, getFilePath must return null.
        assertNull(Constants.getFilePath("clip.mp4", app));
    }

    @Test
    public void onlineListingBecomesCatsAndDogsPacks() throws Exception {
        onlinePacks();
    }

    @Test
    public void aFailingNodeLetsTheOthersFinish() throws Exception {
        // The first node must fail without stopping the second node from producing both packs.
        StickerApplication.remoteJsonData = "{\"Stickers\":[{\"flair\":\"missing\",\"flair_array\":[\"Cats\"]},"
                + "{\"flair\":\"stickerpacks\",\"flair_array\":[\"Cats\",\"Dogs\"]}]}";
        onlinePacks();
    }

    @Test
    public void twoNodesSaveEachPackOnce() throws Exception {
        // Two nodes, each naming one flair, must still store exactly Cats and Dogs, once each.
        StickerApplication.remoteJsonData = "{\"Stickers\":[{\"flair\":\"stickerpacks\",\"flair_array\":[\"Cats\"]},"
                + "{\"flair\":\"stickerpacks\",\"flair_array\":[\"Dogs\"]}]}";
        onlinePacks();
    }

    @Test
    public void aListingWithoutDataEndsTheLoading() throws Exception {
        new PrefManager(app).setBoolean("first_time_import", true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the two-byte body {}; the 2 passed above is that body's length.
        server.createContext("/", e -> { e.sendResponseHeaders(200, 2); e.getResponseBody().write("{}".getBytes()); e.close(); });
        server.start();
        System.setProperty("listing.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // A listing without data must produce zero packs and still close the loading dialog.
            startHome(0);
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            // Stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void returningHomeImportsNoPackAgain() throws Exception {
        new PrefManager(app).setBoolean("first_time_import", true);
        ListingServer server = ListingServer.start(new File("stubs/listing"));
        System.setProperty("listing.base.url", server.baseUrl());
        try {
            HomeActivity home = startHome(2);
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            home.findViewById(R.id.nav_saved).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Going back from the saved list must show the two packs again and reopen no loading
            // dialog.
            home.onBackPressed();
            waitFor(() -> counts(home).get(0) == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            server.stop();
        }
        // Returning home must not store a second copy of either pack.
        assertEquals(Arrays.asList("Cats", "Dogs"), names(StickerPacksManager.getStickerPacks(app)).stream().sorted().collect(Collectors.toList()));
    }

    private void onlinePacks() throws Exception {
        new PrefManager(app).setBoolean("first_time_import", true);
        ListingServer server = ListingServer.start(new File("stubs/listing"));
        System.setProperty("listing.base.url", server.baseUrl());
        try {
            startHome(2);
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            server.stop();
        }
        List<StickerPack> stored = StickerPacksManager.getStickerPacks(app);
        assertEquals(Arrays.asList("Cats", "Dogs"), names(stored).stream().sorted().collect(Collectors.toList()));
        for (StickerPack pack : stored) {
            // Each online pack must hold two stickers, and the second must be a 512-high WebP.
            assertEquals(2, pack.getStickers().size());
            assertSticker(new File(root, pack.identifier + "/" + pack.getStickers().get(1).imageFileName));
        }
    }

    private HomeActivity startHome(int packs) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Startup is complete once the emoji section holds the expected number of packs.
        waitFor(() -> counts(home).get(0) == packs);
        return home;
    }

    /** Items in the emoji, category and author sections. */
    private static List<Integer> counts(HomeActivity home) {
        List<Integer> counts = new ArrayList<>();
        for (int id : new int[]{R.id.recyclerView_emoji_pack, R.id.recycler_view_category_stikcer, R.id.recycler_view_author_stikcer}) {
            RecyclerView section = home.findViewById(id);
            // A section missing from the current layout counts as -1 rather than throwing.
            counts.add(section == null ? -1 : section.getAdapter().getItemCount());
        }
        return counts;
    }

    public static void deleteRow(Activity home, RecyclerView saved, int row) {
        // The row's option menu opens as a popup in a separate window, not inside the activity's
        // view tree.
        saved.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.create_new_pack_galler_option_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        // The popup is the newest window the shadow window manager holds, and find digs its
        // ListView out of that window.
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        // Chooses the third menu entry, which this helper uses for deleting.
        menu.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the dialog that the menu choice opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first and returns the first match, or null when the tree holds none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void assertSticker(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A WebP file carries "WEBP" in bytes 8 to 11 of its RIFF header.
        assertEquals("WEBP", new String(bytes, 8, 4, "US-ASCII"));
        assertEquals(512, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight());
    }

    private static android.graphics.Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static List<String> names(List<StickerPack> packs) {
        return packs.stream().map(p -> p.name).collect(Collectors.toList());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        // Children are deleted first because a directory cannot be deleted while it still has
        // contents.
        file.delete();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds, about 25 s of looper time and 10 s of real sleep. The final
        // assert fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
