/*
 * Shows one row per AuthorItems entry with the pack's tray image and publisher name, and tapping
 * the icon opens the sticker pack details screen. The adapter keeps two lists: a full source list,
 * and a filtered list that rows are bound and counted from. Both start as the same list object.
 * getFilter matches the query against each pack's publisher, ignoring case, and its result
 * replaces the filtered list before every row is redrawn. An empty query restores the full source
 * list.
 */
package sticker.maker.cubiit.fragments.Adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.cubiit.fragments.entitiy.AuthorItems;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

public class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.AuthorHolder> {
    /**
     * Full source list that every search scans, whatever the current filter shows.
     */
    List<AuthorItems> authorItemsList;
    /**
     * Rows that are bound and counted; each published filter result replaces it wholesale.
     */
    List<AuthorItems> filterAutherList = new ArrayList<>();
    String TAG = "debug_jordan";

    public AuthorAdapter(List<AuthorItems>authorItemsList) {
        this.authorItemsList = authorItemsList;
        // Both fields point at the same list, so before any search the adapter shows every item.
        this.filterAutherList=authorItemsList;
        Log.d("author", "AuthorAdapter: "+ authorItemsList.size());
    }

    @NonNull
    @Override
    public AuthorAdapter.AuthorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.auther_recyler_layout, parent, false);
        AuthorHolder holder = new AuthorHolder(listItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AuthorAdapter.AuthorHolder holder, int position) {

        Log.d("author", "onBindViewHolder: author");
        StickerPack pack = filterAutherList.get(position).getAuthStikerpack();
        // Tray path is the sticker directory, the pack identifier and the tray file name joined by
        // slashes, e.g. identifier abc and file tray.png give <dir>/abc/tray.png.
        Glide.with(holder.itemView.getContext()).load(Constants.STICKERS_DIRECTORY_PATH + "/" + pack.identifier + "/" + pack.trayImageFile).into(holder.icon);

        Log.d("author", "onBindViewHolder: publisher "+ pack.publisher);

        holder.publisher.setText(pack.publisher);
        // A new listener replaces any left on a recycled holder, so the tap opens the pack
        // captured for this position.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("author:", "onClick: ");

                Intent intent = new Intent(holder.itemView.getContext(), StickerPackDetailsActivity.class);
                intent.putExtra("show_up_button", true);
                intent.putExtra("sticker_pack", pack);
                holder.itemView.getContext().startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return filterAutherList != null ? filterAutherList.size() : 0;
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<AuthorItems> found;

                // Empty text maps back to the full source list, undoing any earlier search.
                if (charString.isEmpty()) {
                    found = authorItemsList;

                } else {


                    List<AuthorItems> filteredList = new ArrayList<>();
                    for (AuthorItems mStickerPack : authorItemsList) {

                        String apname = mStickerPack.getAuthStikerpack().publisher;
                        Log.d(TAG, "performFiltering: apname " + apname);
                        // Case-insensitive substring match on the publisher, so the query "ann"
                        // keeps the publisher "Joanne".
                        if (apname.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(mStickerPack);
                        }
                    }
                    found = filteredList;

                }


                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after filtering; swapping the list and then notifying rebinds every visible
                // row from the new result.
                filterAutherList = (ArrayList<AuthorItems>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    public class AuthorHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon;
        TextView publisher;
        public AuthorHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_author_sticker_pack_icon);
            publisher = itemView.findViewById(R.id.text_view_author_ticker_pack_name);
        }
    }
}
