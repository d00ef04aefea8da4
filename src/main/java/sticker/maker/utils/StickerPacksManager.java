package sticker.maker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sticker.maker.constants.Constants;
import sticker.maker.identities.StickerPacksContainer;
import sticker.maker.whatsapp_api.Sticker;
import sticker.maker.whatsapp_api.StickerPack;

public class StickerPacksManager {

    public static StickerPacksContainer stickerPacksContainer;

    public static List<StickerPack> getStickerPacks(Context context) {
        try (Reader reader = new FileReader(Constants.STICKERS_DIRECTORY_PATH + "contents.json")) {
            return new Gson().fromJson(reader, StickerPacksContainer.class).getStickerPacks();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Stores each image as a 512x512 WebP under a random name in the pack's directory. The uris
     * are asset paths (no scheme), http(s) urls or content/file uris.
     */
    public static List<Sticker> saveNewPackStickerLocally(String identifier, List<Uri> uries, Context context) {
        File directory = new File(Constants.STICKERS_DIRECTORY_PATH + identifier);
        directory.mkdirs();
        List<Sticker> stickers = new ArrayList<>();
        for (Uri uri : uries) {
            String fileName = FileUtils.generateRandomIdentifier() + ".webp";
            saveAsWebP(uri, new File(directory, fileName), context);
            stickers.add(new Sticker(fileName, null));
        }
        return stickers;
    }

    public static List<Sticker> saveStickerPackFilesLocally(String identifier, List<Uri> uries, Context context) {
        return saveNewPackStickerLocally(identifier, uries, context);
    }

    public static void createPrebuiltStickerPackTrayIconFile(Uri uri, Uri trayIconUri, Context context) {
        saveImage(uri, new File(trayIconUri.getPath()), 96, Bitmap.CompressFormat.PNG, context);
    }

    public static void createStickerPackTrayIconFile(Uri uri, Uri trayIconUri, Context context) {
        createPrebuiltStickerPackTrayIconFile(uri, trayIconUri, context);
    }

    public static void saveAsWebP(Uri uri, File file, Context context) {
        saveImage(uri, file, 512, Bitmap.CompressFormat.WEBP, context);
    }

    /**
     * Scales the image to fit a size x size square and centres it on a transparent one.
     */
    private static void saveImage(Uri uri, File file, int size, Bitmap.CompressFormat format, Context context) {
        try (InputStream in = openImage(uri, context); OutputStream out = new FileOutputStream(file)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            float scale = Math.min((float) size / image.getWidth(), (float) size / image.getHeight());
            int width = Math.round(image.getWidth() * scale);
            int height = Math.round(image.getHeight() * scale);
            Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Rect target = new Rect((size - width) / 2, (size - height) / 2, (size + width) / 2, (size + height) / 2);
            new Canvas(square).drawBitmap(image, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
            // Lossy WebP at 80 keeps a sticker under WhatsApp's 100 KB; PNG ignores the quality.
            square.compress(format, 80, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream openImage(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null) {
            return context.getAssets().open(uri.toString());
        }
        if (uri.getScheme().startsWith("http")) {
            return new URL(uri.toString()).openStream();
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Import threads call this at once: the container is read under its lock and the file written
     * under this class's, so the last write holds every pack added before it.
     */
    public static synchronized void saveStickerPacksToJson(StickerPacksContainer container, Context context) {
        String json;
        synchronized (container) {
            json = new Gson().toJson(container);
        }
        try (Writer writer = new FileWriter(Constants.STICKERS_DIRECTORY_PATH + "contents.json")) {
            writer.write(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * position is the pack's place in a newest-first list.
     */
    public static void deleteStickerPack(int position, Context context) {
        FileUtils.deleteFolder(Constants.STICKERS_DIRECTORY_PATH + removeStickerPack(position, context).identifier);
    }

    /**
     * Removes only the entry; the files stay for the updated pack that is added back.
     */
    public static void deleteStickerPackModify(int position, Context context) {
        removeStickerPack(position, context);
    }

    private static StickerPack removeStickerPack(int position, Context context) {
        StickerPack stickerPack = stickerPacksContainer.removeStickerPack(position);
        saveStickerPacksToJson(stickerPacksContainer, context);
        return stickerPack;
    }
}
