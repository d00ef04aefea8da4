/*
 * Shows the saved sticker packs as one full-width row each, newest first, with a placeholder when
 * there are none and a native ad loaded into its own frame. onViewCreated finds the views and
 * loads the ad. Each onResume rebuilds the list and its adapter from StickerPacksManager's
 * container and registers a layout listener, which onPause removes. That listener measures the
 * first visible row and tells the adapter how many preview images fit per row, capped at five.
 * Packs sent in from elsewhere arrive through onResieved, which puts them at the top.
 */
package sticker.maker.cubiit.activities.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sticker.maker.R;
import sticker.maker.ads.AdsUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

public class GalleryFragment extends Fragment {

    String TAG = "TAG1_GallerFragment ";

    GalleryStickerPackListAdapter stickerListAdapter;
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Upper bound on previews per row; recalculateColumnCount never gives the adapter more than
     * this.
     */
    private static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    private RelativeLayout no_sticker_packs;
    /**
     * Held in a field so that onPause removes the same listener instance that setRecyclerView
     * added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener columnCountListener = () -> recalculateColumnCount();
    /**
     * Passes the pack's identifier and name to addStickerPackToWhatsApp; any exception is logged
     * at debug level and swallowed, so a failed add changes nothing on screen.
     */
    private final GalleryStickerPackListAdapter.OnAddButtonClickedListener onAddButtonClickedListener = stickerPack -> {
        try {
            StickerPackDetailsActivity activity = new StickerPackDetailsActivity();
            activity.addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name);
        } catch (Exception e) {
            Log.d(TAG, ": exception: " + e.getMessage());
        }
    };

    public GalleryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_gallery, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before onResume, since setRecyclerView and onPause both use the views it
        // finds.
        init(view);
        loadNative(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadNative(View root) {
        AdsUtils.Companion.loadNativeBanner(requireActivity(), root.findViewById(R.id.const_native_ad_frame));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recyler_view_create_new_pack_gallery);
        no_sticker_packs = view.findViewById(R.id.no_stickers_icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors while rebuilding the list are printed and swallowed, so a bad pack container
        // cannot make onResume fail.
        try {
            setRecyclerView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each onResume adds the listener once and each onPause removes it once, so registrations
        // don't pile up across resumes.
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(columnCountListener);
    }

    private void setRecyclerView() {
        // Stays empty if the container can't be read, which leaves the adapter with no rows and
        // shows the placeholder.
        List<StickerPack> stickerPacks = new ArrayList<>();
        try {
            stickerPacks = StickerPacksManager.stickerPacksContainer.getStickerPacks();
        } catch (Exception e) {e.printStackTrace();}
        // A span count of 1 gives one pack per row; the previews inside a row are spaced by the
        // adapter, not by the grid.
        layoutManager = new GridLayoutManager(requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // newest packs first
        Collections.reverse(stickerPacks);
        // A new adapter starts with a column count of 0, so rows show no previews until the layout
        // listener sets one.
        stickerListAdapter = new GalleryStickerPackListAdapter(stickerPacks, onAddButtonClickedListener,this);
        recyclerView.setAdapter(stickerListAdapter);

        // Keeps up to 20 off-screen rows bound, so scrolling back does not rebind them and
        // reinflate their previews.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(true);

        // The divider follows the layout manager's orientation, which is vertical here.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        // Each resume comes here again; the divider from the first one stays.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(dividerItemDecoration);
        // This fires on every layout pass until onPause. The adapter only rebinds when the column
        // count actually changes, so repeated layouts don't keep refreshing the list.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(columnCountListener);
        // Checked against the adapter just built, so the placeholder matches the fresh list.
        verifyStickersCount();
    }

    private void recalculateColumnCount() {
        // Width of one preview in pixels, the unit the row's preview strip is divided by.
        final int previewSize = getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Only the first visible row is measured; every row is inflated from the same layout, so
        // its strip width stands for all.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        GalleryStickerPackListAdapter.GalleryItemViewHolder viewHolder = (GalleryStickerPackListAdapter.GalleryItemViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        // With no laid-out rows, for example an empty list, no holder is found and the column
        // count stays as it was.
        if (viewHolder != null) {
            // Example: a 1000px strip with 180px previews gives 1000 / 180 = 5; a strip narrower
            // than one preview still gets 1.
            final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
            // Example: a 1200px strip gives 6, which is capped to 5.
            final int numberOfColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max);
            Log.d(TAG, "recalculateColumnCount: " + numberOfColumns);
            stickerListAdapter.setMaxNumberOfStickersInARow(numberOfColumns);
        }
    }

    /**
     * Shows the placeholder only when the adapter has no rows. It runs when the list is set or
     * gets a new pack, and the adapter calls it after a delete.
     */
    public void verifyStickersCount() {
        try {
            if (stickerListAdapter.getItemCount() == 0)
                no_sticker_packs.setVisibility(View.VISIBLE);
            else
                no_sticker_packs.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * The pack goes to position 0, keeping newest first, and the placeholder is rechecked so it
     * hides once the first pack arrives.
     */
    public void onResieved(StickerPack stickerPack) {
        stickerListAdapter.updateStickerList(stickerPack);
        verifyStickersCount();
    }
}
