/*
 * Room maps each field to the sticker_packs column named in its @ColumnInfo. It fills rows back
 * into objects through the constructor, whose parameter names must match the field names, and sets
 * id through setId because id is not a constructor parameter. Renaming a field or a parameter on
 * only one side breaks that match.
 */
package sticker.maker.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of sticker_packs: a pack the user created, keyed by an auto-generated id.
 */
@Entity(tableName = "sticker_packs")
public class StickerPacksItem {
    /**
     * With autoGenerate, an id left at 0 counts as unset on insert, and SQLite assigns the next
     * value.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;
    @ColumnInfo(name = "identifier")
    private String identifier;
    @ColumnInfo(name = "pack_name")
    private String packName;
    @ColumnInfo(name = "auther_name")
    private String autherName;
    @ColumnInfo(name = "androidLink")
    private String androdiLink;
    @ColumnInfo(name = "iosLink")
    private String iosLink;
    @ColumnInfo(name = "licence")
    private String licence;
    @ColumnInfo(name = "agreement")
    private String agreement;
    @ColumnInfo(name = "pubEmail")
    private String publisherEmail;
    @ColumnInfo(name = "pubWebsite")
    private String publisherWebsite;
    /**
     * Stored as INTEGER 0 or 1 in a NOT NULL column.
     */
    @ColumnInfo(name = "isWhitelist")
    private boolean isWhiteList;
    @ColumnInfo(name = "packs_path")
    private String packPath;

    /**
     * Builds a row that is not yet stored; id stays 0 until Room assigns it on insert.
     */
    public StickerPacksItem(String identifier, String packName, String autherName, String androdiLink, String iosLink, String licence, String agreement, String publisherEmail, String publisherWebsite, boolean isWhiteList, String packPath) {
        this.identifier = identifier;
        this.packName = packName;
        this.autherName = autherName;
        this.androdiLink = androdiLink;
        this.iosLink = iosLink;
        this.licence = licence;
        this.agreement = agreement;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.isWhiteList = isWhiteList;
        this.packPath = packPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPackName() {
        return packName;
    }

    public String getAutherName() {
        return autherName;
    }

    public String getAndrodiLink() {
        return androdiLink;
    }

    public String getIosLink() {
        return iosLink;
    }

    public String getLicence() {
        return licence;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }

    public String getPackPath() {
        return packPath;
    }
}
