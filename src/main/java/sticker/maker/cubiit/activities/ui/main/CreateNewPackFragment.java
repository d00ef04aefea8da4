/*
 * Bottom sheet that creates a new sticker pack from a name, an author and one picked image.
 * Tapping the icon or the select text opens an image chooser (request 300). The picked image is
 * shown and sent to EditorActivity, whose result (REQUEST_FRAGMENT_TO_EDITOR) replaces the stored
 * tray URI. Create loads an interstitial, and only when that ad errors or is dismissed does
 * CreatePackAdListener validate the fields and call saveStickerPackAutherNames. That method runs
 * on a background thread: it stores the pack row, copies the files, writes a tray icon, saves the
 * JSON container, inserts into the content provider and opens StickerPackDetailsActivity.
 */
package sticker.maker.cubiit.activities.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.ads.InterstitialAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mediation.helper.interstitial.OnInterstitialAdListener;

import sticker.maker.R;
import sticker.maker.ads.AdsUtils;
import sticker.maker.constants.Constants;
import sticker.maker.constants.IntentKeys;
import sticker.maker.cubiit.activities.EditorActivity;
import sticker.maker.db.StickerPackViewModel;
import sticker.maker.db.StickerPacksItem;
import sticker.maker.utils.FileUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.Sticker;
import sticker.maker.whatsapp_api.StickerContentProvider;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

public class CreateNewPackFragment extends BottomSheetDialogFragment {

    /**
     * Set in onAttach and used afterwards for inflation, the adapter, the progress dialog and the
     * background save.
     */
    Context context;
    ImageView imageView_icon_tray;
    TextView select_imageView;
    /**
     * Set to true by either picker result and never reset afterwards.
     */
    boolean isImageSelected = false;// checks if icon set
    FrameLayout btnCreate;
    /**
     * Static, so the chosen image outlives this instance and can be read by
     * CreatePackAdListener when the ad callback fires.
     */
    static Uri trayIconUri;

    EditText nameEdit, authorEdit;
    /**
     * Assigned in onAttach only when the host activity implements OnSendToGalleryListener;
     * otherwise it stays null.
     */
    OnSendToGalleryListener onSendToGalleryListener;
    private PageViewModel pageViewModel;
    FrameLayout adContainer;
    /**
     * Fetched with the activity as scope, so it is shared with other fragments of the same
     * activity. It receives the new pack row during the save.
     */
    private StickerPackViewModel stickerPackViewModel;
    private TextView stickerSelectedText;
    /**
     * Its list is filled only by request-27 results in onActivityResult.
     */
    ImageAdapter imageAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflates with the context saved in onAttach rather than the inflater passed in. onAttach
        // runs before onCreateView, so the field is already set.
        return LayoutInflater.from(context).inflate(
                R.layout.fragment_create_new_pack, container, false);
    }

    //find views by ids
    private void initViews(View view) {
        imageView_icon_tray = view.findViewById(R.id.imageView_pack_icon);
        select_imageView = view.findViewById(R.id.select_text);
        nameEdit = view.findViewById(R.id.sticker_pack_name_edit);
        authorEdit = view.findViewById(R.id.sticker_pack_author_edit);
        btnCreate = view.findViewById(R.id.btn_create_pack);
        adContainer = view.findViewById(R.id.ad_container);
        stickerSelectedText = view.findViewById(R.id.stickers_selected_textview);
        stickerPackViewModel = ViewModelProviders.of(requireActivity()).get(StickerPackViewModel.class);
    }

    //goIntent to select an image
    private void goIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 300 sends the result to the picker branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 300);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Only this click catches exceptions from launching the chooser; an exception from the
        // icon click below is not caught.
        select_imageView.setOnClickListener(v -> {
            try {
                goIntent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        imageView_icon_tray.setOnClickListener(v -> {
            goIntent();
        });
        btnCreate.setOnClickListener(v -> {
            // Nothing is saved here. CreatePackAdListener checks the fields and saves only after
            // the ad reports an error or a dismissal, so feedback about empty fields also waits
            // for the ad. The listener keeps this fragment and the root view for those callbacks.
            AdsUtils.Companion.loadInterstitial(requireActivity(), new CreatePackAdListener(this, view));
        });

        imageAdapter = new ImageAdapter(context);
    }

    //check user filled text fields
    final boolean validateValues() {
        Log.d("TAG1", "validateValues: " + nameEdit.getText().toString() + " \n"
                + authorEdit.getText().toString());
        return TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(authorEdit.getText().toString());
    }

    //save sticker pack
    final void saveStickerPackAutherNames(List<Uri> stickersUries, String name, String author) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Creating Pack...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);

        new Thread(() -> {
            try {
                Intent intent = new Intent(context, StickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                // A random UUID with a leading dot. The same string is the pack identifier, the
                // database key, the folder for the saved files and, appended to
                // STICKERS_DIRECTORY_PATH, the tray icon location.
                String packageName = "." + UUID.randomUUID();
                // get(0) throws on an empty list, and the catch below handles it. Both callers in
                // this file pass exactly one URI.
                StickerPack stickerPack1 = new StickerPack(packageName, name, author, stickersUries.get(0).toString(), "", "", "", "");
                StickerPacksItem stickerPacksItem = new StickerPacksItem(
                        packageName,
                        name,
                        author,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        false,
                        Constants.STICKERS_DIRECTORY_PATH + "/"

                );
                stickerPackViewModel.insert(stickerPacksItem);
                // Returns the Sticker entries saved under the pack identifier, and these become
                // the pack's sticker list.
                List<Sticker> stickers = StickerPacksManager.saveStickerPackFilesLocally(stickerPack1.identifier, stickersUries, context);
                stickerPack1.setStickers(stickers);
                for (Sticker sticker : stickers) {
                    Log.d("TAG1", "saveStickerPackAutherNames: " + sticker.imageFileName);
                }
                String sticker_package_directory_path = Constants.STICKERS_DIRECTORY_PATH + packageName;
                String trayIconRamdomName = FileUtils.generateRandomIdentifier() + ".png";

                // The first URI is reused to write a tray icon named by a random identifier plus
                // ".png". That file name then replaces the tray image set in the constructor.
                StickerPacksManager.createStickerPackTrayIconFile(stickersUries.get(0), Uri.parse(sticker_package_directory_path + "/" + trayIconRamdomName), context);
                stickerPack1.trayImageFile = trayIconRamdomName;

                // The pack is added to the in-memory container first, so the JSON write and the
                // content-provider insert both include it before the details screen opens.
                StickerPacksManager.stickerPacksContainer.addStickerPack(stickerPack1);
                StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer, context);
                insertStickerPackInContentProvider(stickerPack1);
                intent.putExtra("sticker_pack", stickerPack1);
                intent.putExtra("pos", 0);
                // Opens the details page for the new pack and finishes the hosting activity, so
                // going back does not return to this sheet.
                startActivity(intent);
                requireActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
                // After a failure the container is still written to JSON, which keeps whatever was
                // added before the exception.
                StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer, context);
            }
            // Reached after both success and failure, so the spinner always closes.
            progressDialog.dismiss();
        }).start();
    }

    /**
     * Serialises the whole pack with Gson under the key "stickerPack" and inserts it at the
     * provider's authority URI.
     */
    private void insertStickerPackInContentProvider(StickerPack pack) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stickerPack", new Gson().toJson(pack));
        context.getContentResolver().insert(StickerContentProvider.AUTHORITY_URI, contentValues);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 27 returns a URI list under "intent_path", which replaces the adapter's data and
        // updates the count text. For example, three URIs show "3 stickers selected". An empty
        // list changes nothing.
        if (requestCode == 27) {
            List<Uri> uries = new ArrayList<Uri>();
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Uri> selectedPathList = intent.getParcelableArrayListExtra("intent_path");
                if (selectedPathList.size() > 0) {
                    imageAdapter.uries = selectedPathList;
                    imageAdapter.notifyDataSetChanged();
                    stickerSelectedText.setText(selectedPathList.size() + " stickers selected");
                }
            }

        } else if (requestCode == 300) {
            // The picked image is shown at once and then sent to EditorActivity. Its result comes
            // back as REQUEST_FRAGMENT_TO_EDITOR and replaces trayIconUri.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // Stored before the editor is launched, so if the editor returns no OK result the
                // unedited image remains the tray icon.
                trayIconUri = intent.getData();
                Log.d("TAG1_", "onActivityResult: " + trayIconUri);
                isImageSelected = true;
                imageView_icon_tray.setVisibility(View.VISIBLE);
                imageView_icon_tray.setImageURI(trayIconUri);
                select_imageView.setVisibility(View.INVISIBLE);

                Intent intent1 = new Intent(requireActivity(), EditorActivity.class);
                intent1.putExtra(IntentKeys.KEY_GET_IMG_URI_TO_EDITOR, trayIconUri);
                intent1.putExtra(IntentKeys.KEY_IS_COMING_FROM_FRAGMENT, true);
                startActivityForResult(intent1, IntentKeys.REQUEST_FRAGMENT_TO_EDITOR);
            }



        } else if (requestCode == IntentKeys.REQUEST_FRAGMENT_TO_EDITOR) {
            // Only an OK result that carries data replaces the URI. Cancelling the editor keeps
            // the image picked under request 300.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                trayIconUri = intent.getData();
                Log.d("TAG1_", "onActivityResult: " + trayIconUri);
                isImageSelected = true;
                imageView_icon_tray.setVisibility(View.VISIBLE);
                imageView_icon_tray.setImageURI(trayIconUri);
                select_imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The RuntimeException for a host without the interface is caught at once and only logged,
        // so attaching continues with the listener left null.
        try {
            if (context instanceof OnSendToGalleryListener) {
                onSendToGalleryListener = (OnSendToGalleryListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnSendBundleListener or something else");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested class that holds explicit references to the fragment and its view. onError
     * and onDismissed run the same check-then-save steps, so the pack is created whether the ad
     * fails or is closed. The other callbacks do nothing.
     */
    static class CreatePackAdListener implements OnInterstitialAdListener {
        final CreateNewPackFragment packFragment;
        final View view;

        CreatePackAdListener(CreateNewPackFragment packFragment, View view) {
            this.packFragment = packFragment;
            this.view = view;
        }

        @Override
        public void onLoaded(int i) {

        }

        @Override
        public void onError(String s) {
            // validateValues returns true when a field is empty, so this branch means both fields
            // are filled.
            if (!packFragment.validateValues()) {
                // Both checks are needed: the static URI can still hold a value left by an earlier
                // instance, and the instance flag shows that this sheet actually picked an image.
                if (packFragment.isImageSelected && CreateNewPackFragment.trayIconUri != null) {
                    try {
                        Log.d("TAG1..", "onViewCreated: ok");
                        List<Uri> stickersUries = new ArrayList<>();
                        // The single tray image is also the only sticker source, because the save
                        // uses index 0 for both the stickers and the tray icon.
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
            // The same checks as onError, so an ad that is shown and then closed leads to the same
            // save.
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

    /**
     * Adapter over the request-27 URI list that shows each URI as a 150x150 pixel Fresco drawee
     * with 8 pixels of padding.
     */
    private class ImageAdapter extends BaseAdapter {
        ArrayList<Uri> uries = new ArrayList<>();
        private Context mContext;

        public ImageAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return uries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleDraweeView imageView;
            // A new view is built and configured only when no convertView is given. The cast is
            // sound because this adapter creates only SimpleDraweeView items.
            if (convertView == null) {
                imageView = new SimpleDraweeView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (SimpleDraweeView) convertView;
            }

            // Fresco loads the image from the URI at this position.
            imageView.setImageURI(uries.get(position));
            return imageView;
        }
    }

}
