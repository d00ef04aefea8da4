/*
 * Mutable holder pairing a name with a list of Uris; the constructor and setter store the given
 * list reference itself and the getter returns that reference, so callers share one list.
 */
package sticker.maker.cubiit;

import android.net.Uri;

import java.util.List;

public class StickerCategory {
    String name;
    List<Uri> listOfFlair;

    public StickerCategory(String name, List<Uri> listOfFlair) {

        this.name = name;
        this.listOfFlair = listOfFlair;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Uri> getListOfFlair() {
        return listOfFlair;
    }

    public void setListOfFlair(List<Uri> listOfFlair) {
        this.listOfFlair = listOfFlair;
    }
}
