/*
 * Static storage paths, preference and request keys, plus helpers for reading cursor columns,
 * choosing a media save location and listing pack files. getFilePath inserts a MediaStore video
 * row on Q and later, or builds a path in the public DCIM folder before Q; isQDevice makes the
 * same version test. getStickers and getStickersForUpdateJson both turn a directory's entries into
 * Sticker objects by file name, and the second leaves out PNG names. showSettingsDialog offers a
 * button that goes through openPermissionSettings to the app's system settings page.
 */
package sticker.maker.constants;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sticker.maker.whatsapp_api.Sticker;

public class Constants {
    public static final String IS_STICKER_IMPORTED = "first_time_import";
    /**
     * Joined after File.separator to the public DCIM path in getFilePath on devices before Q.
     */
    public static final String KEY_APP_FOLDER = "/WASMaker/ ";
    /**
     * Given to MediaStore as RELATIVE_PATH for the row that getFilePath inserts on Q and later.
     */
    public static final String direcotry = "DCIM/WASMaker/";
    public static final String STICKERS_DIRECTORY_PATH = Environment.getExternalStorageDirectory()+"/WASMaker/";
    /**
     * Same as STICKERS_DIRECTORY_PATH but without the trailing slash.
     */
    public static final String STICKERS_DIRECTORY_PATH_INIT = Environment.getExternalStorageDirectory()+"/WASMaker";

    public static final String STICKERS_CREATED_DIRECTORY_PATH = Environment.getExternalStorageDirectory()+"/WASMakerC/";

    public static int ModuleId = 0;

    public static final String KEY_CROP_IMG_URI = "crop_img_uri";

    public static final String PRIVACY_POLICY_LINK = "https://privacy.example/policy.html";
    public static final String EMIAL = "support@mail.example";

    public static boolean isQDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getLong(final Cursor cursor) {
        // Reads the _ID column of the cursor's current row and returns it as decimal text;
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _ID column.
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }

    /**
     * On Q and later this returns the content URI string of a newly inserted video row, not a
     * filesystem path, or null when the insert fails; before Q it returns a path under public DCIM.
     */
    public static String getFilePath(String fileName, Context context) {
        String fullPath = null;
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.RELATIVE_PATH, direcotry);
            // Marks the new row as pending, so other apps do not see it until the flag is cleared.
            values.put(MediaStore.MediaColumns.IS_PENDING, true);
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);

            if (uri != null) {
                try {
                    fullPath = uri.toString();
                    return fullPath;
                } catch (Exception e) {
                    Log.d("TAG1", "getFilePath: "+ e.getMessage());
                }
                // Reached only if converting the uri throws, because the try block returns
                // otherwise.
                values.put(MediaStore.Video.Media.IS_PENDING, false);
                context.getContentResolver().update(uri, values, null, null);
            }

        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator+ KEY_APP_FOLDER);
        }
        // Only one branch runs. Before Q, file is set and its path is returned. On Q and later,
        // file stays null, so the result is fullPath, which is null when the insert gave no uri.
        return file != null ? file.getAbsolutePath() : fullPath;

    }

    public static String getTime(final Cursor cursor, final String field) {
        // Reads field as an int and passes it to TimeUtils.toFormattedTime.
        return TimeUtils.toFormattedTime(getInt(cursor, field));
    }

    public static int getInt(final Cursor cursor, final String field) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(field));
    }

    public static final int STICKER_PACK_IDENTIFIER_LENGHT = 20;

    /**
     * path is the pack's directory. One Sticker per entry, in listFiles order,
     * which is unspecified and includes subdirectories. A missing or unreadable directory gives an
     * empty list.
     */
    public static List<Sticker> getStickers(String path, Context context) {

        List<Sticker> stickersList = new ArrayList<>();

        try {
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    Log.d("Files", "FileName:" + files[i].getName());
                    // Only the bare file name is stored, not the directory it came from.
                    stickersList.add(new Sticker(files[i].getName(), null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickersList;
    }

    public static List<Sticker> getStickersForUpdateJson(String path, Context context) {

        List<Sticker> stickersList = new ArrayList<>();

        try {
            Log.d("Files", "Path: " + path);
            File directory = new File(path);
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    Log.d("Files", "FileName:" + files[i].getName());
                    String ext =files[i].getName();
                    // contains matches anywhere in the name and is case-sensitive, so "a.png.webp"
                    // is skipped while "a.PNG" is kept.
                    if (ext.contains(".png")){
                        Log.d("Files", "skip path: " + ext);
                        continue;
                    }
                    stickersList.add(new Sticker(files[i].getName(), null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickersList;
    }

    private static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app makes the details screen open for this app rather than
        // for some other one.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void showSettingsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs Storage Read & Write permissions to use app features. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openPermissionSettings(context);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        // Exceptions from show are printed and swallowed, so callers never see a failure to
        // display the dialog.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int REQUEST_CODE_VIDEO_TOGIF = 202;

}
