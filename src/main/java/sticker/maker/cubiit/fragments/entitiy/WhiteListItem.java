/*
 * Pairs a sticker pack identifier with whether that pack is whitelisted. HomeFragment's background
 * check builds one item per pack and posts the list on the EventBus.
 */
package sticker.maker.cubiit.fragments.entitiy;

public class WhiteListItem {
    String packIdentifier;
    boolean isWhiteList;

    public String getPackIdentifier() {
        return packIdentifier;
    }

    public void setPackIdentifier(String packIdentifier) {
        this.packIdentifier = packIdentifier;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }

    public void setWhiteList(boolean whiteList) {
        isWhiteList = whiteList;
    }

    public WhiteListItem(String packIdentifier, boolean isWhiteList) {
        this.packIdentifier = packIdentifier;
        this.isWhiteList = isWhiteList;
    }

    /**
     * Leaves isWhiteList at its default of false until setWhiteList is called.
     */
    public WhiteListItem(String packIdentifier) {
        this.packIdentifier = packIdentifier;
    }
}
