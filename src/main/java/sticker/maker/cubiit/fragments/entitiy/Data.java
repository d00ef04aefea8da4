/*
 * Holds one home-list section: three item lists, each null until set, plus a section tag that
 * defaults to 1. HomeFragment fills just one of the lists for each section and leaves the other
 * two null.
 */
package sticker.maker.cubiit.fragments.entitiy;

import java.util.List;

public class Data {
    List<CategoryItems> categoryItemsList=null;
    List<EmojiesItem> emojiesItemsList=null;
    List<AuthorItems> authorItemsList=null;

    /**
     * The empty constructor leaves all three lists null, so readers must check for null before
     * iterating.
     */
    public Data(){

    }

    public Data(List<CategoryItems> categoryItemsList, List<EmojiesItem> emojiesItemsList, List<AuthorItems> authorItemsList) {
        this.categoryItemsList = categoryItemsList;
        this.emojiesItemsList = emojiesItemsList;
        this.authorItemsList = authorItemsList;
    }

    public void setEmojiesItemsList(List<EmojiesItem> emojiesItemsList) {
        this.emojiesItemsList = emojiesItemsList;
    }

    /**
     * Defaults to 1 whichever of the three lists is filled.
     */
    int viewpType= 1;

    public int getViewpType() {
        return viewpType;
    }

    public void setViewpType(int viewpType) {
        this.viewpType = viewpType;
    }

    public List<CategoryItems> getCategoryItemsList() {
        return categoryItemsList;
    }

    public void setCategoryItemsList(List<CategoryItems> categoryItemsList) {
        this.categoryItemsList = categoryItemsList;
    }

    public List<EmojiesItem> getEmojiesItemsList() {
        return emojiesItemsList;
    }

    public List<AuthorItems> getAuthorItemsList() {
        return authorItemsList;
    }

    public void setAuthorItemsList(List<AuthorItems> authorItemsList) {
        this.authorItemsList = authorItemsList;
    }
}
