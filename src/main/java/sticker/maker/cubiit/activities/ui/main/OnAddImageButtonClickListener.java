/*
 * Callback with no arguments, invoked through onAddClick.
 */
package sticker.maker.cubiit.activities.ui.main;

public interface OnAddImageButtonClickListener {
    void onAddClick();
}
