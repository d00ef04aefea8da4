/*
 * Static helpers for sticker storage: random pack identifiers, first-run creation of the stickers
 * folder with an empty contents.json, reading a stream fully, recursive deletion, media-store path
 * lookup and human-readable folder sizes. The methods are independent of one another and share
 * only the paths defined in Constants.
 */
package sticker.maker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Random;

import sticker.maker.constants.Constants;

public class FileUtils {
    /**
     * Builds 20 characters drawn uniformly from 36 lowercase letters and digits. Nothing checks
     * the result against existing identifiers.
     */
    public static String generateRandomIdentifier() {
        Random random = new Random();
        String charactersToUse = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder identifier = new StringBuilder();
        int intentifierLength = 20;

        for (int i = 0; i < intentifierLength; i++) {
            int randomIndex = random.nextInt(charactersToUse.length());
            identifier.append(charactersToUse.charAt(randomIndex));
        }
        return identifier.toString();
    }

    /**
     * Runs its setup only when contents.json is missing. It creates one folder level with mkdir
     * and writes a skeleton with empty store links and an empty stickerPacks array. Errors are
     * logged, not thrown.
     */
    public static void initializeDirectories(Context context) {
        File contentFile = new File(Constants.STICKERS_DIRECTORY_PATH, "contents.json");

        Log.d("TAG1_", "initializeDirectories: directory: "+Constants.STICKERS_DIRECTORY_PATH);
        try{
            if (!contentFile.exists()) {
                if(!new File(Constants.STICKERS_DIRECTORY_PATH_INIT).exists()) {
                    boolean res = new File(Constants.STICKERS_DIRECTORY_PATH_INIT).mkdir();
                    Log.d("TAG1", "initializeDirectories: result: "+res);
                }
                boolean createFileResult = contentFile.createNewFile();
                Log.d("TAG1", "initializeDirectories: createFileResult: "+createFileResult);
                try {
                    PrintWriter out = new PrintWriter(Constants.STICKERS_DIRECTORY_PATH + "contents.json");
                    out.write("{\"androidPlayStoreLink\": \"\",\"iosAppStoreLink\": \"\",\"stickerPacks\": [ ]}");
                    out.close();
                } catch (FileNotFoundException e) {
                    Log.d("TAG1", "initializeDirectories: exe : "+e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d("TAG1", "initializeDirectories: IOException: "+e.getMessage());
        }
    }

    /**
     * Reads 1024-byte chunks until read returns -1. An empty stream gives an empty array, and the
     * stream is left open for the caller.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }


    /**
     * Deletion runs depth first: children go before their parent, because a directory must be
     * empty before delete can remove it. Delete results are ignored.
     */
    static void deleteFolder(String path) {
        File dir = new File(path);
        if (dir.exists())
        {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
                if (files[i].isDirectory()) {
                    deleteFolder(files[i].getPath());
                } else {
                    files[i].delete();
                }
        }
        dir.delete();
    }

    /**
     * Removes the file from disk, then deletes any media-store row whose DATA column equals the
     * same path.
     */
    public static void deleteFile(String path, Context context) {
        File mFile = new File(path);
        if (mFile.exists()) {
            mFile.delete();
        }
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Returns the DATA column when the query yields a row. Otherwise it falls back to the URI's
     * own path. The cursor is closed in finally, even on return.
     */
    public static String getImageRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(column_index);
            } else return contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getFolderSizeLabel(String path) {
        long sizeALl;
        long size;

        size = getFolderSize(new File(path));
        // Integer division truncates at each step. For example, 3,500,000 bytes gives 3417 KB,
        // which is at least 1024, so the label is 3 MB. 500,000 bytes gives 488 KB, and anything
        // under 1024 bytes shows as 0 KB.
        sizeALl = size / 1024;

        if (sizeALl >= 1024) {
            return (sizeALl / 1024) + " MB";
        }

        return (sizeALl) + " KB";
    }

    /**
     * Sums file lengths recursively. A plain file returns its own length, and a path that does not
     * exist counts as 0.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getFolderSize(child);
            }
        } else {
            size = file.length();
        }
        return size;
    }
}
