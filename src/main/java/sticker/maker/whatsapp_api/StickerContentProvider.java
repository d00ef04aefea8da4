/*
 * The UriMatcher turns each incoming uri into one of four codes, and query, getType and
 * openAssetFile branch on that code. Every metadata or sticker query rereads contents.json, then
 * applies the packs kept from insert calls. Results are in-memory MatrixCursors with the column
 * names WhatsApp reads. Inserted packs live only in this provider instance's memory, and delete
 * and update always throw.
 */
package sticker.maker.whatsapp_api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import sticker.maker.constants.Constants;
import sticker.maker.utils.StickerPacksManager;

/**
 * Answers WhatsApp's queries: metadata of all packs or of one, the stickers of a pack and the files
 * under stickers_asset/<identifier>/<file>. Packs come from contents.json, each replaced by the
 * version last inserted under its identifier.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * WhatsApp receives this string from AddStickerPackActivity and builds its query uris on it.
     */
    public static final String AUTHORITY = "sticker.maker.stickercontentprovider";
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).build();

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE_PACK = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    // Inserts come from background threads.
    private final List<StickerPack> insertedPacks = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // Nothing to set up here, because every query loads its data at the time it runs.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == METADATA) {
            return getPackInfo(getStickerPackList());
        }
        if (match == METADATA_SINGLE_PACK || match == STICKERS) {
            List<StickerPack> packs = new ArrayList<>();
            for (StickerPack pack : getStickerPackList()) {
                // An identifier that matches no pack gives an empty cursor, not an error.
                if (pack.identifier.equals(uri.getLastPathSegment())) {
                    packs.add(pack);
                }
            }
            return match == STICKERS ? getStickers(packs) : getPackInfo(packs);
        }
        // Any uri outside the two query forms above, stickers_asset included, is rejected here.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    private Cursor getPackInfo(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
                "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
                "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website",
                "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"});
        for (StickerPack pack : packs) {
            // Both store links are sent empty. image_data_version is "1", and the two trailing
            // zeros answer the no-cache and animated flags as false.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "", pack.publisherEmail,
                    pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, "1", 0, 0});
        }
        return cursor;
    }

    private Cursor getStickers(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (StickerPack pack : packs) {
            for (Sticker sticker : pack.getStickers()) {
                // Emojis are sent comma-joined, so a list of 😀 and 👍 becomes "😀,👍"; a null list is
                // sent as an empty string.
                cursor.addRow(new Object[]{sticker.imageFileName, sticker.emojis == null ? "" : TextUtils.join(",", sticker.emojis)});
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        // Segment 0 is stickers_asset, segment 1 the pack identifier and segment 2 the file name,
        // so the file is read from that pack's directory.
        File file = new File(Constants.STICKERS_DIRECTORY_PATH + segments.get(1) + "/" + segments.get(2));
        // Opened read-only with an unknown length, so the reader reads to the end of the file; a
        // missing file makes open throw FileNotFoundException, which reaches the caller.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Only a .png suffix gives image/png; every other file name is reported as WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The pack arrives as JSON under the stickerPack key. It needs an identifier, because that
        // is compared below and put into the returned uri.
        StickerPack pack = new Gson().fromJson(values.getAsString("stickerPack"), StickerPack.class);
        synchronized (insertedPacks) {
            int index = indexOf(insertedPacks, pack.identifier);
            // A later insert under the same identifier replaces the earlier one in place, so the
            // list holds at most one pack per identifier.
            if (index >= 0) {
                insertedPacks.set(index, pack);
            } else {
                insertedPacks.add(pack);
            }
        }
        return AUTHORITY_URI.buildUpon().appendPath("metadata").appendPath(pack.identifier).build();
    }

    /**
     * A pack deleted from contents.json since it was inserted is no longer offered.
     */
    private List<StickerPack> getStickerPackList() {
        // Keeps the order of contents.json, and a replacement takes the position of the pack it
        // replaces.
        List<StickerPack> packs = new ArrayList<>(StickerPacksManager.getStickerPacks(getContext()));
        synchronized (insertedPacks) {
            for (StickerPack pack : insertedPacks) {
                int index = indexOf(packs, pack.identifier);
                // Only packs already in the file are replaced, so the file decides which packs
                // exist, and insert only changes what a pack contains.
                if (index >= 0) {
                    packs.set(index, pack);
                }
            }
        }
        return packs;
    }

    /**
     * Linear scan that returns the first pack with an equal identifier, or -1 when none matches.
     */
    private static int indexOf(List<StickerPack> packs, String identifier) {
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).identifier.equals(identifier)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
