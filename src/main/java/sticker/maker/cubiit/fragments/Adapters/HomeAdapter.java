/*
 * Builds the home screen as a vertical list of sections, where each section row holds its own
 * nested RecyclerView or a native ad. getItemViewType chooses a section from which list a Data
 * entry carries. Emoji items give type 0, position 1 without them gives the ad type 1, category
 * items give type 2 and author items give type 3. Binding a section creates a fresh child adapter
 * from a fixed index of dataList and stores it in a field. While attached, the adapter listens on
 * EventBus for SearchQuery events and passes the query to whichever child adapters exist.
 */
package sticker.maker.cubiit.fragments.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sticker.maker.EventBus.SearchQuery;
import sticker.maker.R;
import sticker.maker.ads.AdsUtils;
import sticker.maker.cubiit.fragments.entitiy.Data;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Latest child adapters created by binding; search queries go to these instances only.
     */
    private EmojisAdapter emojisAdapter;
    private CategoryAdapter categoryAdapter;
    private AuthorAdapter authorAdapter;
    /**
     * Holders from the most recent bind of each section.
     */
    CategoryHolder categoryHolder;
    AuthorHolder authorHolder;
    private AdsHolder adsHolder;
    List<Data> dataList;

    String TAG = "Jordan_";


    public HomeAdapter(Context context) {
        this.context = context;
    }

    public HomeAdapter(Context context, List<Data> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Replaces the list wholesale and rebinds every section, the same steps as updateFilterList.
     */
    public void updateAdapter(List<Data> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Each type returned by getItemViewType maps to one layout and holder class.
        switch (viewType) {


            case 0:

                View emojiView = layoutInflater.inflate(R.layout.emojies_adapter_layout, parent, false);

                holder = new EmojiViewHolder(emojiView);
                break;
            case 1:
                View adView = layoutInflater.inflate(R.layout.item_main_ad_layout, parent, false);

                holder = new AdsHolder(adView);
                break;
            case 2:
                View categoryView = layoutInflater.inflate(R.layout.category_adapter_layout, parent, false);

                holder = new CategoryHolder(categoryView);
                break;
            case 3:
                Log.d(TAG, "onCreateViewHolder: case 2");
                View authorView = layoutInflater.inflate(R.layout.author_adapter_layout, parent, false);
                holder = new AuthorHolder(authorView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
                // The emoji section reads dataList index 0, not the bound position, so the emoji
                // data has to sit at index 0.
                emojisAdapter = new EmojisAdapter(dataList.get(0).getEmojiesItemsList());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                // Emoji packs scroll sideways within their section row.
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                emojiViewHolder.emojiRecylerview.setLayoutManager(linearLayoutManager);
                emojiViewHolder.emojiRecylerview.setAdapter(emojisAdapter);
                break;
            case 1:
                    adsHolder = (AdsHolder) holder;
                    loadNative(adsHolder);

                break;
            case 2:
                categoryHolder = (CategoryHolder) holder;
                // The category section always reads index 2, whatever position is being bound.
                categoryAdapter = new CategoryAdapter(dataList.get(2).getCategoryItemsList());
                // Category tiles form a vertical grid of three columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
                categoryHolder.catRecyler.setLayoutManager(gridLayoutManager);
                categoryHolder.catRecyler.setAdapter(categoryAdapter);
                break;
            case 3:
                authorHolder = (AuthorHolder) holder;
                // The author section reads fixed index 3 and lays its packs out as a horizontal
                // strip.
                authorAdapter = new AuthorAdapter(dataList.get(3).getAuthorItemsList());
                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
                linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
                authorHolder.authRecyler.setLayoutManager(linearLayoutManager1);
                authorHolder.authRecyler.setAdapter(authorAdapter);


                break;
        }

    }

    /**
     * Ad loading errors are printed, and the ad row stays as it was inflated.
     */
    private void loadNative(AdsHolder adsHolder) {
        try {
            AdsUtils.Companion.loadNativeBanner(context, adsHolder.native_root);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Log.d(TAG, "onAttachedToRecyclerView: ");
        // Registration on attach is paired with unregistering on detach, so search events reach
        // this adapter only while it is in use.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Forwards the query to the child adapters on the main thread. A section not bound yet has no
     * adapter and is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchQuery(SearchQuery searchQuery) {
        Log.d(TAG, "onSearchQuery: " + searchQuery.getQuery());
        String query = searchQuery.getQuery();
        if (categoryAdapter != null) categoryAdapter.getFilter().filter(query);
        if (authorAdapter != null) authorAdapter.getFilter().filter(query);
        if (emojisAdapter != null) emojisAdapter.getFilter().filter(query);

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero section rows.
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        }
        return 0;
    }

    public void updateFilterList(List<Data> filList) {
        this.dataList = filList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType: position: "+position);
        int viewType = 0;
        // Trace: position 0 with emoji items gives 0; position 1 without them gives 1, even if it
        // carries category items; position 2 with category items gives 2; any other position with
        // none of the three lists keeps 0.
        if (dataList.get(position).getEmojiesItemsList() == null) {
            if(position!=1)
            {
                if (dataList.get(position).getCategoryItemsList() != null) {
                    viewType = 2;
                } else if (dataList.get(position).getAuthorItemsList() != null) {
                    viewType = 3;
                }
            }

            else {
                // Position 1 without emoji items is the native ad row.
                viewType=1;
            }
        } else {
            viewType = 0;
        }
        Log.d(TAG, "getItemViewType: "+viewType);
        return viewType;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        private RecyclerView catRecyler;


        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            catRecyler = itemView.findViewById(R.id.recycler_view_category_stikcer);
        }
    }

    public class AuthorHolder extends RecyclerView.ViewHolder {
        private RecyclerView authRecyler;

        public AuthorHolder(@NonNull View itemView) {
            super(itemView);
            authRecyler = itemView.findViewById(R.id.recycler_view_author_stikcer);
        }
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView emojiRecylerview;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiRecylerview = itemView.findViewById(R.id.recyclerView_emoji_pack);
        }
    }

    public class AdsHolder extends RecyclerView.ViewHolder {
        /**
         * native_root is the container handed to the native ad loader when the row is bound.
         */
        ConstraintLayout native_root,whatsWebMenu;

        public AdsHolder(@NonNull View itemView) {
            super(itemView);
            initNative(itemView);

        }

        private void initNative(View itemView) {
            native_root = itemView.findViewById(R.id.const_native_ad_frame);
        }
    }


}
