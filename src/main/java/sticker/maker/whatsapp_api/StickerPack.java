/*
 * Holds one pack's metadata and sticker list and carries it between Android components as a
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them:
 * eight strings, then the typed sticker list, then the whitelist flag as one byte. Changing either
 * side without the other shifts every later field. CREATOR is what Android calls to rebuild a
 * pack, for example when StickerPackDetailsActivity reads its "sticker_pack" extra.
 */
package sticker.maker.whatsapp_api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as stored in contents.json and handed to WhatsApp. Its files lie in
 * Constants.STICKERS_DIRECTORY_PATH + identifier.
 */
public class StickerPack implements Parcelable {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    /**
     * Starts empty, so a pack built by the public constructor has a usable list before setStickers
     * is called; the Parcel constructor replaces it with the list it reads back.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * The public constructor leaves this false and no setter is shown, so only a Parcel can bring
     * in a true value.
     */
    private boolean isWhitelisted;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        // Must mirror writeTypedList below, and relies on Sticker.CREATOR to rebuild each element.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        // Any nonzero byte reads back as true, which matches the 1 or 0 that writeToParcel writes.
        isWhitelisted = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public List<Sticker> getStickers() {
        // Returns the live list, so a caller that adds to it changes this pack.
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        // Stores the given list itself rather than a copy.
        this.stickers = stickers;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeTypedList(stickers);
        // Written last, so it must stay the last value read in the Parcel constructor.
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }
}
