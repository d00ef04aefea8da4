/*
 * Creates image entries in the shared media store, or plain files in app storage, on one
 * background thread and reports each outcome to a listener on the main thread. Results travel
 * through a MutableLiveData: the background task posts a FileMeta, and an observer forwards it to
 * the most recently set listener. Built from a ContentResolver, the observer stays registered for
 * good. Built from an activity, delivery follows that activity's lifecycle and the executor shuts
 * down when it is destroyed. On API 29 and up, new media entries start pending until
 * notifyThatFileIsNowPubliclyAvailable clears the flag. updateFile separately rebuilds a sticker
 * pack's files, its JSON and its content-provider record.
 */
package sticker.maker.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sticker.maker.constants.Constants;
import sticker.maker.whatsapp_api.StickerContentProvider;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatspacker.ImageManipulation;

public class FileSaveHelper implements LifecycleObserver {
    /**
     * One outcome of a create call. imageDetails is set only for successful media-store entries
     * and is reused later to clear the pending flag; temp files and failures carry null.
     */
    private static class FileMeta {
        public boolean isCreated;
        public String filePath;
        public Uri uri;
        public String error;
        public ContentValues imageDetails;

        public FileMeta(boolean isCreated, String filePath, Uri uri, String error, ContentValues imageDetails) {
            this.isCreated = isCreated;
            this.filePath = filePath;
            this.uri = uri;
            this.error = error;
            this.imageDetails = imageDetails;
        }
    }

    public interface OnFileCreateResult {
        void onFileCreateResult(boolean created, String filePath, String error, Uri uri);
    }

    private String TAG = "TAG1_filehelper";
    private final ContentResolver mContentResolver;
    private final ExecutorService executor;
    private OnFileCreateResult resultListener;
    private final MutableLiveData<FileMeta> fileCreatedResult;
    /**
     * LiveData calls this on the main thread. If several values are posted before it runs, only
     * the last is delivered.
     */
    private final Observer<FileMeta> observer = new Observer<FileMeta>() {
        @Override
        public void onChanged(FileMeta fileMeta) {
            if(resultListener != null) resultListener.onFileCreateResult(fileMeta.isCreated, fileMeta.filePath, fileMeta.error, fileMeta.uri);
        }
    };

    public FileSaveHelper(ContentResolver contentResolver) {
        this.mContentResolver = contentResolver;
        // A single thread runs tasks one at a time in submission order. A notify call therefore
        // runs after any create call submitted before it.
        this.executor = Executors.newSingleThreadExecutor();
        fileCreatedResult = new MutableLiveData<>();
        fileCreatedResult.observeForever(observer);
    }

    public FileSaveHelper(AppCompatActivity app) {
        this(app.getContentResolver());
        // With the activity as owner instead of the forever observer, results stop arriving once it
        // is destroyed. Registering this object lets release run on ON_DESTROY.
        fileCreatedResult.removeObserver(observer);
        addObserver(app);
    }

    /**
     * With an owner, results reach the listener only while the owner is at least started, and the
     * observer is removed when the owner is destroyed.
     */
    private void addObserver(LifecycleOwner lifecycleOwner) {
        fileCreatedResult.observe(lifecycleOwner, observer);
        lifecycleOwner.getLifecycle().addObserver(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if(executor != null) {
            // shutdownNow interrupts a running task and drops queued ones. Any later createFile,
            // createTempFile or notify call on API 29+ then throws RejectedExecutionException from
            // submit.
            executor.shutdownNow();
        }
    }

    public static boolean isSdkHigherThan28() {
        // True from API 29 (Q) upward: 28 gives false and 29 gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void createFile(final String fileName, OnFileCreateResult resultListener) {
        // The listener field is replaced before the task is queued. A result still pending from an
        // earlier call is therefore delivered to this newest listener.
        this.resultListener = resultListener;
        executor.submit(() -> {
            try {
                ContentValues imageDetails = new ContentValues();
                Uri uri = buildUriCollection(imageDetails);
                Log.d(TAG, "createFile: uri: "+uri);
                // Inserts the media-store row that names the file; on API 29+ the row starts
                // pending.
                Uri imgUri = getEditedImageUri(fileName, imageDetails, uri);

                Log.d(TAG, "createFile: getimageeditUri: "+imgUri);
                // Turns the new entry's content URI into a file-system path by reading its DATA
                // column.
                String filePath = getFilePath(null, imgUri);
                Log.d(TAG, "createFile: filePath: "+filePath);
                updateResult(true, filePath, null, imgUri, imageDetails);
            } catch (Exception e) {
                e.printStackTrace();
                updateResult(false, null, e.getMessage(), null, null);
            }
        });
    }

    public void createTempFile(final String fileName, OnFileCreateResult resultListener, Context context) {
        this.resultListener = resultListener;
        executor.submit(() -> {
            try {
                // The file lives in the app's internal files directory. An existing file is reused
                // as is, so it is neither truncated nor recreated.
                File path = new File(context.getFilesDir(), fileName);
                if(!path.exists()) {
                    boolean result = path.createNewFile();
                    Log.d(TAG, "createTempFile: result: "+result);
                }
                updateResult(true, path.getAbsolutePath(), null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                updateResult(false, null, e.getMessage(), null, null);
            }
        });
    }

    public void updateFile(StickerPack stickerPack, Uri filePathUri, int packIndex, Context context) {
        // Runs on the caller's thread, not the executor, and converts the picked image before
        // storing it under the pack's identifier.
        Uri stickerUri = ImageManipulation.convertImageToWebP(filePathUri,"1","1",context);
        List<Uri> stickerTrayUri = new ArrayList<>();
        stickerTrayUri.add(stickerUri);
        StickerPacksManager.saveStickerPackFilesLocally(stickerPack.identifier, stickerTrayUri,context);

        Log.d(TAG, "updateFile: stickerUri: "+stickerUri);

        // The sticker list is rebuilt from the files now in the pack's directory, so it includes
        // the file just saved.
        List stickers = Constants.getStickersForUpdateJson(Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier, context);
        int stikerSize = stickerPack.getStickers().size();
        Log.d(TAG, "stikerSize: "+stikerSize);
        Log.d(TAG, "stickers: "+stickers.size());
        stickerPack.setStickers(stickers);
        // The old entry at packIndex is removed and the updated pack is appended, so the pack ends
        // up at the end of the container before the JSON is rewritten.
        StickerPacksManager.deleteStickerPackModify(packIndex, context);

        StickerPacksManager.stickerPacksContainer.addStickerPack(stickerPack);
        StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer, context);
        insertStickerPackInContentProvider(stickerPack, context);
    }

    private void insertStickerPackInContentProvider(StickerPack stickerPack, Context context) {
        ContentValues contentValues = new ContentValues();
        Gson gson = new Gson();
        // The whole pack is serialized to JSON under the key stickerPack, and the provider
        // receives it as a single value.
        contentValues.put("stickerPack", gson.toJson(stickerPack));
        context.getContentResolver().insert(StickerContentProvider.AUTHORITY_URI, contentValues);
    }

    private String getFilePath(Cursor cursor, Uri uriImg) {
        // Only the first row is read, which is the single entry the URI points to.
        String[] data = {MediaStore.Audio.Media.DATA};
        Cursor cursorNew = mContentResolver.query(uriImg, data, null, null, null);
        int columnIndex = cursorNew.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursorNew.moveToFirst();
        String filePath = cursorNew.getString(columnIndex);
        cursorNew.close();
        return filePath;
    }

    private Uri getEditedImageUri(String fileName, ContentValues imageDetails, Uri url) throws IOException {
        // DISPLAY_NAME is set on every API level. On API 29+ the entry also gets a relative folder
        // and is marked pending, so it stays hidden from other apps until the flag is cleared.
        imageDetails.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // Both columns exist from API 29 (Q) only.
        if (isSdkHigherThan28()) {
            imageDetails.put(MediaStore.Images.Media.RELATIVE_PATH, Constants.direcotry);
            imageDetails.put(MediaStore.Images.Media.IS_PENDING, true);
        }
        // Returns the content URI of the new row, and this URI is what createFile reports.
        Uri uri = mContentResolver.insert(url, imageDetails);
        if (uri == null) {
            imageDetails.put(MediaStore.Images.Media.IS_PENDING, false);

            OutputStream ostream = mContentResolver.openOutputStream(uri);

            mContentResolver.update(uri, imageDetails, null);
            ostream.close();
        }
        return uri;
    }

    private Uri buildUriCollection(ContentValues initialValues) {
        // API 29+ needs an explicit volume, so the images collection of the primary external
        // volume is used; older levels use the legacy external images URI.
        return isSdkHigherThan28() ?
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public void notifyThatFileIsNowPubliclyAvailable(ContentResolver resolver) {
        // Does nothing below API 29, where entries are never created pending.
        if (isSdkHigherThan28()) {
            executor.submit(() -> {
                // Reads the last value delivered on the main thread. If no result has arrived yet,
                // or it is a temp file or a failure (no media entry), nothing is updated.
                FileMeta fileMeta = fileCreatedResult.getValue();
                if(fileMeta != null && fileMeta.imageDetails != null) {
                    // Clearing first means the update writes only IS_PENDING and does not re-send
                    // the name or folder.
                    fileMeta.imageDetails.clear();
                    fileMeta.imageDetails.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(fileMeta.uri, fileMeta.imageDetails, null, null);
                }
            });
        }
    }

    private void updateResult(boolean isCreated, String filePath, String error, Uri uri, ContentValues imageDetails) {
        // postValue may be called from the executor thread; the value is handed to the main
        // thread, where the observer runs.
        fileCreatedResult.postValue(new FileMeta(isCreated, filePath, uri, error, imageDetails));
    }
}
