package sticker.maker.cubiit.activities.ui.main;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import mediation.helper.interstitial.OnInterstitialAdListener;

/**
 * Starts pack creation when the interstitial is dismissed or fails to load. Other ad events do
 * nothing.
 */
class CreateNewPackFragment$1 implements OnInterstitialAdListener {
    final CreateNewPackFragment packFragment;
    final View view;

    CreateNewPackFragment$1(CreateNewPackFragment packFragment, View view) {
        this.packFragment = packFragment;
        this.view = view;
    }

    @Override
    public void onLoaded(int i) {

    }

    @Override
    public void onError(String s) {
        // A load error follows the same path as a dismissal, so a pack can still be created when
        // no ad shows.
        if (!packFragment.validateValues()) {
            // Both the flag and the static uri must be set, since the uri outlives this fragment
            // instance.
            if (packFragment.isImageSelected && CreateNewPackFragment.trayIconUri != null) {
                try {
                    Log.d("TAG1..", "onViewCreated: ok");
                    List<Uri> stickersUries = new ArrayList<>();
                    // The tray image is the only uri passed, so the new pack holds one sticker
                    // that also serves as its tray icon.
                    stickersUries.add(CreateNewPackFragment.trayIconUri);
                    packFragment.saveStickerPackAutherNames(stickersUries, packFragment.nameEdit.getText().toString(), packFragment.authorEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(this.view, "Please select image!", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(packFragment.context, "empty fields ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFacebookAdCreated(InterstitialAd interstitialAd) {

    }

    @Override
    public void onBeforeAdShow() {

    }

    @Override
    public void onAdClicked(int i) {

    }

    @Override
    public void onDismissed(int i) {
        // Same checks as onError: non-empty name and author first, then a selected tray image.
        if (!packFragment.validateValues()) {
            if (packFragment.isImageSelected && CreateNewPackFragment.trayIconUri != null) {
                try {
                    Log.d("TAG1..", "onViewCreated: ok");
                    List<Uri> stickersUries = new ArrayList<>();
                    stickersUries.add(CreateNewPackFragment.trayIconUri);
                    packFragment.saveStickerPackAutherNames(stickersUries, packFragment.nameEdit.getText().toString(), packFragment.authorEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(this.view, "Please select image!", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(packFragment.context, "empty fields ", Toast.LENGTH_SHORT).show();
        }
    }
}
