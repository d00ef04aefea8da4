package sticker.maker.cubiit.fragments.home;

import androidx.lifecycle.ViewModel;

/**
 * Empty view model; the home fragments keep their state themselves.
 */
public class HomeViewModel extends ViewModel {

}
