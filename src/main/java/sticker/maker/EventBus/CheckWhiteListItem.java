/*
 * Wraps a whitelist item list given at construction; the getter returns that same list reference,
 * so holders share one list.
 */
package sticker.maker.EventBus;

import java.util.List;

import sticker.maker.cubiit.fragments.entitiy.WhiteListItem;

public class CheckWhiteListItem {
    List<WhiteListItem> whiteListItemList;

    public List<WhiteListItem> getWhiteListItemList() {
        return whiteListItemList;
    }

    public CheckWhiteListItem(List<WhiteListItem> whiteListItemList) {
        this.whiteListItemList = whiteListItemList;
    }
}
