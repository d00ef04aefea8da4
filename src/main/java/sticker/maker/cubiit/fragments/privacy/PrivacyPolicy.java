/*
 * Shows the app's privacy policy page in a WebView. onCreateView inflates the layout.
 * onActivityCreated obtains a PrivacyPolicyViewModel that this fragment never reads. onViewCreated
 * then finds the WebView and starts loading the policy page from its remote address.
 */
package sticker.maker.cubiit.fragments.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import sticker.maker.R;

public class PrivacyPolicy extends Fragment {

    private PrivacyPolicyViewModel mViewModel;

    public static PrivacyPolicy newInstance() {
        return new PrivacyPolicy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_policy_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The provider is scoped to this fragment, so the same view model instance comes back
        // after a configuration change.
        mViewModel = new ViewModelProvider(this).get(PrivacyPolicyViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        // The page is fetched over the network each time the view is created. Nothing in this
        // fragment reacts to a failed load.
        webView.loadUrl("https://sticker-app.example/privacy-policy.html");
    }
}
