/*
 * Lists the stored sticker packs in reversed storage order, with a native ad banner and an
 * empty-state icon. onViewCreated runs init to find the views, then setRecyclerView to build a
 * SavedStickerAdapter from StickerPacksManager's packs, then loads the ad into its frame. A global
 * layout listener measures the first visible row and tells the adapter how many sticker previews
 * fit per row. The adapter calls back verifyStickersCount after each deletion. The listener is
 * added in setRecyclerView and taken off in onDestroyView.
 */
package sticker.maker.cubiit.fragments.ready;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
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

public class BuiltInStickerFragment extends Fragment {

    private BuiltInStickerViewModel mViewModel;
    private Context context;
    /**
     * Set by init and used by setRecyclerView and recalculateColumnCount, so both of those need
     * init to have run first.
     */
    private RecyclerView recyclerView;


private RecyclerView recylerView;
    private RelativeLayout no_sticker_packs;
    SavedStickerAdapter savedStickerAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Passes the pack's identifier and name to the details activity's add method. Any exception is
     * logged and swallowed, so a failed add never reaches the caller.
     */
    SavedStickerAdapter.OnAddButtonClickedListener onAddButtonClickedListener = pack -> {
        try {
            new StickerPackDetailsActivity().addStickerPackToWhatsApp(pack.identifier, pack.name);
        } catch (Exception e) {
            Log.d("saved", ": exception: " + e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    };
    ConstraintLayout native_root;
    /**
     * Upper bound on previews per row: even a very wide row gets no more than this many columns.
     */
    private int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    /**
     * Kept in a field so that the exact instance registered in setRecyclerView can be removed in
     * onDestroyView. A second method reference would be a new object and would not match.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener columnCountListener = this::recalculateColumnCount;

    public static BuiltInStickerFragment newInstance() {
        return new BuiltInStickerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The listener sits on the window's observer, which outlives this view, so it is taken off
     * there.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(columnCountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.built_in_sticker_fragment, container, false);
        recylerView = view.findViewById(R.id.recyler_view_built_in_sticker);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setRecyclerView dereferences the views that init looks up, and loadNative
        // uses the ad frame that init found.
        init(view);
        setRecyclerView();
         loadNative(view);

    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.recyler_view_built_in_sticker);
        no_sticker_packs = view.findViewById(R.id.no_stickers_icon);
        native_root = view.findViewById(R.id.const_native_ad_frame);
    }

    /**
     * Divides the measured width of the first visible row's image strip by the preview size and
     * clamps the result to 1..STICKER_PREVIEW_DISPLAY_LIMIT. For example, a 520px row with 100px
     * previews gives max 5 and 5 columns, while a 60px row gives 0, raised to 1. The listener runs
     * on every layout pass, so it must stay cheap.
     */
    private void recalculateColumnCount() {
        final int previewSize = getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // With no rows this is RecyclerView.NO_POSITION. The lookup below then returns null and
        // nothing is changed.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        SavedStickerAdapter.SavedPacksHolder viewHolder = (SavedStickerAdapter.SavedPacksHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            try {
                final int max = Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1);
                int numColumns = Math.min(STICKER_PREVIEW_DISPLAY_LIMIT, max);
                Log.d("TAG1", "recalculateColumnCount: " + numColumns + " max: " + max);
                // The adapter only rebinds when the value differs. This keeps the layout pass that
                // follows a rebind from looping.
                savedStickerAdapter.setMaxNumberOfStickersInARow(numColumns);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TAG1", "recalculateColumnCount: exception: " + e.getMessage());
            }


        }
    }

    /**
     * Shows the empty-state icon only when the adapter holds no packs, and is called once the list
     * is set and after each deletion. Exceptions are ignored, including the one thrown before
     * setRecyclerView has created the adapter.
     */
    public void verifyStickersCount() {
        try {
            if (savedStickerAdapter.getItemCount() == 0) {
                no_sticker_packs.setVisibility(View.VISIBLE);
            } else {
                no_sticker_packs.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(BuiltInStickerViewModel.class);
    }

    private void loadNative(View view) {
        AdsUtils.Companion.loadNativeBanner(requireContext(),
                native_root);
    }

    private void setRecyclerView() {
        // Starts as an empty list, so if reading the container throws, the adapter still gets a
        // list and the empty-state icon appears.
        List<StickerPack> stickerPacks = new ArrayList<>();
        try {

            //Get the sticker packs
            stickerPacks = StickerPacksManager.stickerPacksContainer.getStickerPacks();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // One span makes this a plain vertical single-column list. The divider below takes the
        // same vertical orientation.
        layoutManager = new GridLayoutManager(requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);

        //Reverse the list
        Collections.reverse(stickerPacks);

        savedStickerAdapter = new SavedStickerAdapter(stickerPacks,onAddButtonClickedListener,this);
        recyclerView.setAdapter(savedStickerAdapter);
        // Keeps up to 20 off-screen rows bound. Scrolling back to them then skips
        // onBindViewHolder, which reloads a pack's stickers on each call.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(true);


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);


        // Added only after layoutManager and savedStickerAdapter exist, because
        // recalculateColumnCount uses both on the first layout pass.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(columnCountListener);
        // Called here so an empty store shows the icon immediately, without waiting for a
        // deletion.
        verifyStickersCount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
