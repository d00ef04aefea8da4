/*
 * Shows a guide screen inflated from a layout with no data binding. Once the host activity is
 * created, it obtains a GuidViewModel scoped to this fragment.
 */
package sticker.maker.cubiit.fragments.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import sticker.maker.R;

public class GuidFragment extends Fragment {

    private GuidViewModel mViewModel;

    public static GuidFragment newInstance() {
        return new GuidFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.guid_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(GuidViewModel.class);
    }

}
