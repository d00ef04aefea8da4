package sticker.maker.cubiit.fragments.ready;

import androidx.lifecycle.ViewModel;

/**
 * Empty view model; the fragment keeps its state itself.
 */
public class BuiltInStickerViewModel extends ViewModel {

}
