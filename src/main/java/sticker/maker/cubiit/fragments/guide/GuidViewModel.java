/*
 * A ViewModel with no state; its constructor only calls super.
 */
package sticker.maker.cubiit.fragments.guide;

import androidx.lifecycle.ViewModel;

public class GuidViewModel extends ViewModel {

    public GuidViewModel()
    {
        super();


    }

}
