/*
 * Empty view model with no state, fetched by PrivacyPolicy through ViewModelProvider.
 */
package sticker.maker.cubiit.fragments.privacy;

import androidx.lifecycle.ViewModel;

public class PrivacyPolicyViewModel extends ViewModel {

}
