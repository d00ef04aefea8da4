/*
 * Robolectric tests of the pack-creation fragment that the home screen's fab opens, covering both
 * a finished pack and refused attempts. setUp grants storage permissions and rebuilds an empty
 * stickers directory. Each test then calls openSheet, which starts a fresh HomeActivity and keeps
 * the fragment's root view in sheet. The first test feeds a picker result and an editor result,
 * presses create, then polls until the details screen starts and the database row exists, and
 * checks contents.json and the pack's files. The second checks that an empty name or a missing
 * picture stops creation with a message and writes no row.
 */
package sticker.maker.cubiit.activities.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import sticker.maker.HomeActivity;
import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.cubiit.activities.EditorActivity;
import sticker.maker.db.StickerPacksDatabase;
import sticker.maker.utils.FileUtils;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

/**
 * Native graphics mode lets png() encode a real bitmap, so the files it writes are real PNG
 * images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateNewPackFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private View sheet;

    @Before
    public void setUp() throws Exception {
        // Granted on the shadow application, so any runtime check of these two permissions reports
        // them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Constants.STICKERS_DIRECTORY_PATH);
        if (dir.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                // Files.walk lists a folder before its contents, so reverse order puts each file
                // ahead of its folder. File.delete fails on a non-empty directory, and its false
                // result is ignored here.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        // The walk deleted the root as well, so the root is recreated before the app's directory
        // setup runs on the empty tree.
        dir.mkdirs();
        FileUtils.initializeDirectories(app);
    }

    private void openSheet(String name, String author) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        // Idling the main looper lets the posted work from the fab click run before the fragment
        // manager is searched.
        ShadowLooper.idleMainLooper();
        int sheets = 0;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreateNewPackFragment) {
                sheet = fragment.requireView();
                sheets++;
            }
        }
        // Exactly one match is required: zero means the click showed nothing, and with two, sheet
        // would hold only the last one found.
        assertEquals(1, sheets);
        ((EditText) sheet.findViewById(R.id.sticker_pack_name_edit)).setText(name);
        ((EditText) sheet.findViewById(R.id.sticker_pack_author_edit)).setText(author);
    }

    /**
     * Counts the sticker_packs rows whose pack_name equals name exactly, with name bound as a
     * parameter. The try block closes the cursor, and an empty name matches only rows stored with
     * an empty name.
     */
    private int rowsNamed(String name) {
        try (Cursor cursor = StickerPacksDatabase.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("SELECT * FROM sticker_packs WHERE pack_name = ?", new Object[]{name})) {
            return cursor.getCount();
        }
    }

    private Uri png(String fileName) throws Exception {
        // Makes a 64 by 64 solid red bitmap; PNG is lossless, so the quality argument of 100 has
        // no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void fabSheetMakesAPackFromTheEditedPicture() throws Exception {
        openSheet("Cats", "Ann");
        ShadowActivity shadowHome = shadowOf(home);
        sheet.findViewById(R.id.select_text).performClick();
        // receiveResult needs this same intent taken off the shadow's queue to deliver the chosen
        // picture.
        Intent picker = shadowHome.getNextStartedActivityForResult().intent;
        shadowHome.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(png("picked.png")));
        Intent editor = shadowHome.getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "picked.png")), editor.getParcelableExtra("img_uri_to_editor"));
        shadowHome.receiveResult(editor, Activity.RESULT_OK, new Intent().setData(png("edited.png")));
        // The pack must be made from the editor's picture, not the picked one.
        new File(app.getFilesDir(), "picked.png").delete();
        sheet.findViewById(R.id.btn_create_pack).performClick();

        Intent details = null;
        // Waits for work that may finish after the click returns. Each round idles the main looper
        // and sleeps 20 ms, for at most 500 rounds (about 10 s), until the details intent has been
        // seen and the row exists. getNextStartedActivity removes each intent it returns, so a
        // found details intent is kept in details and any other intent is dropped.
        for (int i = 0; i < 500 && (details == null || rowsNamed("Cats") == 0); i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowHome.getNextStartedActivity();
            if (started != null && new ComponentName(app, StickerPackDetailsActivity.class).equals(started.getComponent())) {
                details = started;
            }
            Thread.sleep(20);
        }
        assertNotNull(details);
        assertEquals(1, rowsNamed("Cats"));
        StickerPack pack = details.getParcelableExtra("sticker_pack");
        // contents.json must list the new identifier. The pack folder, whose path is the
        // identifier appended directly to the directory path string, must hold the tray image and
        // the first sticker.
        String contents = new String(Files.readAllBytes(new File(Constants.STICKERS_DIRECTORY_PATH, "contents.json").toPath()));
        assertTrue(contents.contains(pack.identifier));
        File packDir = new File(Constants.STICKERS_DIRECTORY_PATH + pack.identifier);
        assertTrue(new File(packDir, pack.trayImageFile).exists());
        assertTrue(new File(packDir, pack.getStickers().get(0).imageFileName).exists());
    }

    @Test
    public void emptyFieldsToastAndMissingPictureSnackbarWriteNothing() throws Exception {
        // An empty name with an author present; the toast text at 142 must match exactly, trailing
        // space included.
        openSheet("", "Ann");
        sheet.findViewById(R.id.btn_create_pack).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("empty fields ", ShadowToast.getTextOfLatestToast());

        openSheet("Dogs", "Ann");
        sheet.findViewById(R.id.btn_create_pack).performClick();
        ShadowLooper.idleMainLooper();
        TextView snackbar = sheet.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please select image!", snackbar.getText().toString());
        // Gives a late write from either attempt 200 ms to appear before both counts are checked;
        // the empty-name attempt is counted under the name "".
        Thread.sleep(200);
        assertEquals(0, rowsNamed(""));
        assertEquals(0, rowsNamed("Dogs"));
    }
}
