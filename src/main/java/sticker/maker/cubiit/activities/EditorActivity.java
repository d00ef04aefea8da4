/*
 * Loads the picture named by the content uri in the launching intent into a mutable bitmap, lets
 * the user brush, erase, stamp text or an emoji and crop to a square, then writes the result as a
 * PNG. The toolbar buttons go through onToolSelected, which either sets fields on the nested
 * DrawingView or opens a dialog. The brush properties sheet calls back through the Properties
 * methods into those same fields. DrawingView owns the bitmap and a Canvas bound to it, and every
 * edit draws straight into that bitmap, so save only has to compress what it holds.
 */
package sticker.maker.cubiit.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import sticker.maker.R;
import sticker.maker.constants.IntentKeys;
import sticker.maker.cubiit.activities.editorfragments.BrushPropFragment;
import sticker.maker.tools.ToolType;
import sticker.maker.utils.FileSaveHelper;
import sticker.maker.utils.FileUtils;

/**
 * Edits the picture given as KEY_GET_IMG_URI_TO_EDITOR and returns the saved PNG's uri as the
 * result data.
 */
public class EditorActivity extends AppCompatActivity implements BrushPropFragment.Properties {
    /**
     * The emoji dialog lists these in this order, and the tapped index picks the string that gets
     * stamped.
     */
    private static final String[] EMOJIS = {"😀", "😂", "😍", "😎", "👍", "❤"};

    private DrawingView drawingView;
    private FileSaveHelper fileSaveHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        drawingView = findViewById(R.id.drawing_view);
        fileSaveHelper = new FileSaveHelper(this);
        Uri uri = getIntent().getParcelableExtra(IntentKeys.KEY_GET_IMG_URI_TO_EDITOR);
        try {
            // decodeStream returns null for data it cannot decode, so the copy on the next line
            // throws and the catch ends the activity; the same happens when the uri cannot be
            // opened.
            Bitmap picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            // A Canvas can only draw into a mutable bitmap, so the decoded picture is copied as
            // mutable ARGB_8888 before DrawingView binds its canvas to it.
            drawingView.setBitmap(picture.copy(Bitmap.Config.ARGB_8888, true));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            // finish only schedules the close, so this return is what stops the buttons from being
            // wired to a view that has no bitmap.
            return;
        }
        findViewById(R.id.btn_brush).setOnClickListener(v -> onToolSelected(ToolType.BRUSH));
        findViewById(R.id.btn_text).setOnClickListener(v -> onToolSelected(ToolType.TEXT));
        findViewById(R.id.btn_eraser).setOnClickListener(v -> onToolSelected(ToolType.ERASER));
        findViewById(R.id.btn_crop).setOnClickListener(v -> onToolSelected(ToolType.CROP));
        findViewById(R.id.btn_emoji).setOnClickListener(v -> onToolSelected(ToolType.EMOJI));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    /**
     * Brush and eraser only choose how the next touch stroke is drawn. Text and emoji draw into
     * the bitmap at once through stamp, and crop replaces the bitmap immediately.
     */
    private void onToolSelected(ToolType toolType) {
        switch (toolType) {
            case BRUSH:
                drawingView.tool = ToolType.BRUSH;
                // A new properties sheet is shown on each brush press; its changes come back
                // through onColorChanged, onOpacityChanged and onBrushSizeChanged.
                BrushPropFragment brushPropFragment = new BrushPropFragment();
                brushPropFragment.setPropertiesChangeListener(this);
                brushPropFragment.show(getSupportFragmentManager(), brushPropFragment.getTag());
                break;
            case ERASER:
                drawingView.tool = ToolType.ERASER;
                break;
            case TEXT:
                EditText input = new EditText(this);
                // The text is stamped only when Add is pressed; dismissing the dialog draws
                // nothing.
                new AlertDialog.Builder(this).setView(input)
                        .setPositiveButton("Add", (dialog, which) -> drawingView.stamp(input.getText().toString()))
                        .show();
                break;
            case EMOJI:
                new AlertDialog.Builder(this)
                        .setItems(EMOJIS, (dialog, which) -> drawingView.stamp(EMOJIS[which]))
                        .show();
                break;
            case CROP:
                // Crop takes effect at once, with no dialog, and later strokes and stamps use the
                // smaller picture.
                drawingView.cropToSquare();
                break;
        }
    }

    private void save() {
        // The file is named with a random identifier plus .png; everything after it happens in the
        // callback, which receives the path.
        fileSaveHelper.createTempFile(FileUtils.generateRandomIdentifier() + ".png", (created, filePath, error, uri) -> {
            // filePath is null when the file could not be made; the catch reports that too.
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                drawingView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
                return;
            }
            // The result is a file uri of the PNG just written, and the activity closes only after
            // the write succeeds; on failure it stays open so the user can try again.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(filePath))));
            finish();
        }, this);
    }

    /**
     * Takes effect at the next ACTION_DOWN, where onTouchEvent copies the colour into the paint; a
     * stroke in progress keeps its colour.
     */
    @Override
    public void onColorChanged(int colorCode) {
        drawingView.color = colorCode;
    }

    /**
     * Used as the paint's alpha, 0 to 255, and set after the colour, so it replaces whatever alpha
     * the chosen colour carries.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        drawingView.opacity = opacity;
    }

    @Override
    public void onBrushSizeChanged(int brushSize) {
        // Stored in view pixels; onTouchEvent converts it to picture pixels at the start of each
        // stroke.
        drawingView.size = brushSize;
    }

    /**
     * Shows the picture fitted to the view and paints finger strokes into it, in picture pixels.
     */
    public static class DrawingView extends View {
        /**
         * The edited picture; strokes, stamps and crops all draw into it through canvas, and save
         * compresses it.
         */
        Bitmap bitmap;
        ToolType tool = ToolType.BRUSH;
        int color = Color.BLACK;
        int opacity = 255;
        // Stroke width in view pixels.
        float size = 20;
        /**
         * Bound to bitmap by setBitmap and rebound there whenever bitmap is replaced, as after a
         * crop.
         */
        private Canvas canvas;
        /**
         * Snapshot taken at ACTION_DOWN; every later event of the stroke restores it before
         * redrawing the whole path.
         */
        private Bitmap beforeStroke;
        /**
         * Holds the current stroke only, in picture coordinates, and is reset at each ACTION_DOWN.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public DrawingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        /**
         * Must run before the view draws, is touched or stamps, since onDraw, onTouchEvent and
         * stamp all use bitmap and canvas.
         */
        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            canvas = new Canvas(bitmap);
            invalidate();
        }

        /**
         * Maps picture pixels to view pixels, scaled uniformly to fit and centred. Example: a
         * 1000x500 picture in a 500x500 view scales by 0.5 to 500x250 and moves down by 125. It is
         * rebuilt on each call, so it follows any change in view size.
         */
        private Matrix fitMatrix() {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            return matrix;
        }

        @Override
        protected void onDraw(Canvas viewCanvas) {
            viewCanvas.drawBitmap(bitmap, fitMatrix(), null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The inverse of the fit matrix turns a touch from view pixels into picture pixels.
            // With the 0.5 fit above, a touch at (250, 125) maps to (500, 0).
            Matrix toPicture = new Matrix();
            fitMatrix().invert(toPicture);
            float[] point = {event.getX(), event.getY()};
            toPicture.mapPoints(point);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // An immutable copy of the picture as it was before this stroke.
                beforeStroke = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                path.reset();
                path.moveTo(point[0], point[1]);
                paint.setColor(color);
                // The opacity replaces the alpha of the colour set just above.
                paint.setAlpha(opacity);
                // mapRadius scales the width by the inverse fit: at a 0.5 fit a 20 px brush
                // becomes 40 picture pixels, so it still looks 20 px wide on screen.
                paint.setStrokeWidth(toPicture.mapRadius(size));
                // CLEAR makes the path clear pixels to transparent instead of painting them; null
                // gives normal drawing for the brush.
                paint.setXfermode(tool == ToolType.ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            }
            // Every event of the gesture, the down included, appends its point to the stroke.
            path.lineTo(point[0], point[1]);
            // The whole stroke is redrawn over the picture as it was, so a translucent stroke
            // does not darken where it overlaps itself.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The snapshot and bitmap come from the same picture and have the same size, so
            // drawing it at 0,0 restores every pixel.
            canvas.drawBitmap(beforeStroke, 0, 0, null);
            canvas.drawPath(path, paint);
            invalidate();
            // Returning true keeps the move and up events of this gesture coming to this view.
            return true;
        }

        /**
         * Draws the text once, centred in the picture, in the current colour and opacity, at a
         * size of one sixth of the picture width. Example: on a 600x400 picture the text size is
         * 100 and it is centred on x 300.
         */
        void stamp(String text) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(color);
            textPaint.setAlpha(opacity);
            textPaint.setTextSize(bitmap.getWidth() / 6f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bitmap.getWidth() / 2f,
                    (bitmap.getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
            invalidate();
        }

        /**
         * Keeps the centred square whose side is the shorter edge. Example: on 800x600 the side is
         * 600, cut from x 100, y 0.
         */
        void cropToSquare() {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // createBitmap may return an immutable bitmap, so the result is copied as mutable
            // before setBitmap binds a new canvas to it.
            setBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side).copy(Bitmap.Config.ARGB_8888, true));
        }
    }
}
