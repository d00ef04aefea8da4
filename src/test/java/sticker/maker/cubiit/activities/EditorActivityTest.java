/*
 * Robolectric tests run with native graphics, so bitmaps hold real pixels and drawing results can
 * be read back. start() writes a white PNG of the given size to the cache directory and opens
 * EditorActivity on its file URI. strokeAcrossTheMiddle draws one horizontal stroke, and
 * saveAndReadResult presses save, waits for the activity to finish, and decodes the file named in
 * the result intent. Tests compare a pixel on the stroke's row with one near the top edge. One
 * test instead calls FileSaveHelper directly and waits for its listener.
 */
package sticker.maker.cubiit.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import sticker.maker.R;
import sticker.maker.constants.IntentKeys;
import sticker.maker.cubiit.activities.editorfragments.BrushPropFragment;
import sticker.maker.utils.FileSaveHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    private EditorActivity start(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picture is opaque white, so both a brush colour and erased pixels with alpha 0
        // differ from the background.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the saved pixels
            // stay exactly white.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditorActivity.class)
                .putExtra(IntentKeys.KEY_GET_IMG_URI_TO_EDITOR, Uri.fromFile(file))
                .putExtra(IntentKeys.KEY_IS_COMING_FROM_FRAGMENT, true);
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    // A finger stroke across the whole view through its middle: the picture's middle row.
    private void strokeAcrossTheMiddle(EditorActivity activity) {
        View view = activity.findViewById(R.id.drawing_view);
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Three events at x = 0, width/2 and width, all at the vertical centre: DOWN at the
            // left edge, MOVE at the middle and UP at the right edge.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], view.getWidth() * i / 2f, y, 0));
        }
    }

    private Bitmap saveAndReadResult(EditorActivity activity) throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        // Saving may finish on another thread, so the loop alternates draining the main looper
        // with sleeping. It stops once the activity finishes or after 250 × 20 ms, about 5
        // seconds.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        try (FileInputStream in = new FileInputStream(shadowOf(activity).getResultIntent().getData().getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void brushStrokeIsSavedInTheColourPickedFromTheSheet() throws Exception {
        EditorActivity activity = start(100, 100);
        activity.findViewById(R.id.btn_brush).performClick();
        ShadowLooper.idleMainLooper();
        // The brush sheet is the only fragment present, so it is at index 0.
        BrushPropFragment sheet = (BrushPropFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The third swatch's colour is read from its background, so the test does not depend on
        // the palette's values.
        View swatch = ((RecyclerView) sheet.requireView().findViewById(R.id.rvColors)).getChildAt(2);
        int colour = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        ShadowLooper.idleMainLooper();
        strokeAcrossTheMiddle(activity);

        Bitmap saved = saveAndReadResult(activity);
        // Pixel (50, 50) lies on the stroke's row and must hold the picked colour, while (50, 5)
        // is far above it and stays white.
        assertEquals(colour, saved.getPixel(50, 50));
        assertEquals(Color.WHITE, saved.getPixel(50, 5));
    }

    @Test
    public void helperBuiltFromAResolverReportsTheFileToItsListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] reported = {null};
        // The helper is built from a content resolver, and its listener stores the reported path.
        // The expected file is plain.png in the app's files directory.
        new FileSaveHelper(app.getContentResolver()).createTempFile("plain.png", (created, filePath, error, uri) -> reported[0] = filePath, app);
        // Polls for up to 100 × 20 ms, about 2 seconds, until the listener has reported a path.
        for (int i = 0; i < 100 && reported[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(new File(app.getFilesDir(), "plain.png").getAbsolutePath(), reported[0]);
    }

    @Test
    public void eraserClearsToTransparentAndCropKeepsTheCentredSquare() throws Exception {
        // For a 200×100 picture, the crop must keep the centred 100×100 square, which is columns
        // 50 to 149 of the original.
        EditorActivity activity = start(200, 100);
        activity.findViewById(R.id.btn_eraser).performClick();
        strokeAcrossTheMiddle(activity);
        activity.findViewById(R.id.btn_crop).performClick();

        Bitmap saved = saveAndReadResult(activity);
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // Alpha 0 on the stroke's row shows the eraser clears pixels to transparent rather than
        // painting them white.
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(Color.WHITE, saved.getPixel(50, 5));
    }
}
