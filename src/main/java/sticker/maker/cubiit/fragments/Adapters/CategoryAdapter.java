/*
 * Lists sticker packs as category tiles, each showing the tray image and the pack name, and
 * tapping a tile's icon opens the pack details screen. Rows come from mFilteredList, while
 * categoryItemsList is the source that each search scans. The filter keeps packs whose name
 * contains the query, ignoring case, and swaps that result into mFilteredList before redrawing.
 * updateList replaces only the source list, so later searches scan the new items.
 */
package sticker.maker.cubiit.fragments.Adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.cubiit.fragments.entitiy.CategoryItems;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CHolder> implements Filterable {
    List<CategoryItems> categoryItemsList;
    List<CategoryItems> mFilteredList;
    String TAG="Jordan_categAdapter";


    /**
     * Leaves both lists null, so getItemCount reports zero rows.
     */
    public CategoryAdapter() {

    }

    public CategoryAdapter(List<CategoryItems> categoryItemsList) {
        this.categoryItemsList = categoryItemsList;
        // The shown list starts as a separate copy holding every item, distinct from the source
        // list object.
        this.mFilteredList=new ArrayList<>(categoryItemsList);


    }

    @NonNull
    @Override
    public CategoryAdapter.CHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_recycler_layout, parent, false);
        CHolder holder = new CHolder(listItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.CHolder holder, int position) {


        StickerPack pack = mFilteredList.get(position).getStickerPack();
        // Same tray path scheme as the other adapters: directory, identifier, then file name.
        Glide.with(holder.itemView.getContext()).load(Constants.STICKERS_DIRECTORY_PATH + "/" + pack.identifier + "/" + pack.trayImageFile).into(holder.icon);
        holder. name.setText(pack.name);
        // Rebinding sets a fresh listener, so a recycled tile opens the pack now at this position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(holder.itemView.getContext(), StickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                intent.putExtra("sticker_pack", pack);
                holder.itemView.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null shown list means no rows.
        if(mFilteredList==null)
        {
            return 0;
        }
        return mFilteredList.size();
    }



    /**
     * Null input is ignored. Otherwise the source list is swapped and rows are redrawn from the
     * current shown list.
     */
    public void updateList(List<CategoryItems> categoryItemsList) {
        if(categoryItemsList==null)
        {
            return;
        }
        else
        {
            this.categoryItemsList=categoryItemsList;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<CategoryItems> found;


                // An empty query returns the source list itself, so every pack shows again.
                if (charString.isEmpty()) {
                    found = categoryItemsList;
                } else {
                    Log.d(TAG, "performFiltering: "+charString);

                    List<CategoryItems> filteredList = new ArrayList<>();
                    for (CategoryItems mStickerPack : categoryItemsList) {

                        String apname = mStickerPack.getStickerPack().name;
                        Log.d(TAG, "performFiltering: apname " + apname);
                        // Case-insensitive match on the pack name: the query "CAT" keeps a pack
                        // named "Cute cats".
                        if (apname.toLowerCase().contains(charString.toLowerCase())) {

                           filteredList.add(mStickerPack);

                            // Logs the first match in the list each time a pack is added, not the
                            // pack just added.
                            Log.d(TAG, "filterdata: "+filteredList.get(0).getStickerPack().name);
                        }

                    }
                    Log.d(TAG, "performFiltering: "+filteredList.size());

                    found = filteredList;
                }


                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filtering hands its list back here; assigning it and notifying rebinds every
                // tile.
                mFilteredList = (ArrayList<CategoryItems>) results.values;
                Log.d(TAG, "publishResults: "+mFilteredList.size());
                notifyDataSetChanged();
            }
        };
    }

    public class CHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon;
        TextView name;


        public CHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_category_sticker_pack_icon);
            name = itemView.findViewById(R.id.text_view_cateogry_ticker_pack_name);

        }
    }
}
