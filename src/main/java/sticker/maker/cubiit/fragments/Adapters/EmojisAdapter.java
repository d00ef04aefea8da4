/*
 * Shows sticker packs in a strip; each row has a tray image, the publisher name and an Add button,
 * and both the icon and the button open the pack details screen. While attached to a RecyclerView,
 * the adapter is registered on the default EventBus. Whitelist lists arrive on the main thread,
 * replace whiteListItemList and trigger a full rebind. During binding, the button reads "Added"
 * and is disabled when a whitelisted entry has the same identifier as the pack. getFilter narrows
 * the shown list by pack name, ignoring case, and an empty query restores all items.
 */
package sticker.maker.cubiit.fragments.Adapters;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.cubiit.fragments.entitiy.EmojiesItem;
import sticker.maker.cubiit.fragments.entitiy.WhiteListItem;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

public class EmojisAdapter extends RecyclerView.Adapter<EmojisAdapter.EmojisHolder> {
    /**
     * Source list that every search scans.
     */
    List<EmojiesItem> emojiesItems;
    /**
     * List rows are bound from; it starts as the same object as the source and is replaced by
     * filter results.
     */
    List<EmojiesItem> filterEmojiesItems;
    /**
     * Starts empty, so rows bound before any whitelist event show the enabled Add state.
     */
    List<WhiteListItem> whiteListItemList=new ArrayList<>();
    String TAG="home_adapter";

    public EmojisAdapter(List<EmojiesItem> emojiesItems) {
        this.emojiesItems = emojiesItems;
        this.filterEmojiesItems=emojiesItems;
    }


    @NonNull
    @Override
    public EmojisAdapter.EmojisHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_recycler_layout, parent, false);

        EmojisHolder vh = new EmojisHolder(v);
        return vh;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
        // Registration happens on attach and is paired with unregistering on detach, so whitelist
        // events reach this adapter only while a RecyclerView holds it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering here stops the bus from delivering to an adapter its view no longer uses.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onBindViewHolder(@NonNull EmojisAdapter.EmojisHolder holder, int position) {

        // A null or empty shown list binds nothing.
        if (filterEmojiesItems != null && filterEmojiesItems.size() > 0) {
            // Any exception while binding is printed, and the row keeps whatever state it had
            // reached.
            try {
                EmojiesItem emojiesItem = filterEmojiesItems.get(position);
                StickerPack pack = emojiesItem.getEmojiStikcerPack();
                Log.d(TAG, "onBindViewHolder: " + emojiesItem.getEmojiStikcerPack().trayImageFile);
                // Tray path is the sticker directory, the pack identifier and the tray file name
                // joined by slashes.
                Glide.with(holder.itemView.getContext()).load(Constants.STICKERS_DIRECTORY_PATH + "/" + emojiesItem.getEmojiStikcerPack().identifier + "/" + emojiesItem.getEmojiStikcerPack().trayImageFile).into(holder.packIcon);
                Log.d("author", "onBindViewHolder: publisher " + pack.publisher);
                // The label shows the publisher, while the filter matches on the pack name.
                holder.name.setText(pack.publisher);
                holder.packIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(holder.itemView.getContext(), StickerPackDetailsActivity.class);
                        intent.putExtra("show_up_button", true);
                        intent.putExtra("sticker_pack", pack);
                        holder.itemView.getContext().startActivity(intent);
                    }
                });

                // The Add button opens the same details screen as the icon, with the same two
                // extras.
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(holder.itemView.getContext(), StickerPackDetailsActivity.class);
                        intent.putExtra("show_up_button", true);
                        intent.putExtra("sticker_pack", pack);
                        holder.itemView.getContext().startActivity(intent);
                    }
                });

                // A recycled row starts as not added; the whitelist entry with this pack's
                // identifier, wherever it sits in the list, marks it added.
                holder.addBtn.setText("Add");
                holder.addBtn.setEnabled(true);
                holder.addBtn.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.accent));
                // With no whitelist received yet, the reset state above stands.
                if(whiteListItemList!=null&&whiteListItemList.size()>0)
                {
                    for (WhiteListItem item : whiteListItemList)
                    if(item.isWhiteList()&&item.getPackIdentifier().equals(pack.identifier))
                    {
                        holder.addBtn.setText("Added");
                        holder.addBtn.setEnabled(false);
                        holder.addBtn.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.disable));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread, so the list can be swapped and rows redrawn directly; the
     * whole stored whitelist is replaced by each event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWhiteListItems(List<WhiteListItem> whiteListItems) {
        Log.d("TAG1_emojiAdapter", "onWhiteListItems: emojiadapter"+whiteListItems.size());
        whiteListItemList=whiteListItems;
        notifyDataSetChanged();
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                List<EmojiesItem> found;

                // An empty query returns the source list itself, showing every pack.
                if (charString.isEmpty()) {
                    found = emojiesItems;

                } else {


                    List<EmojiesItem> filteredList = new ArrayList<>();
                    for (EmojiesItem mStickerPack : emojiesItems) {

                        String apname = mStickerPack.getEmojiStikcerPack().name;
                        Log.d("TAG", "performFiltering: apname " + apname);
                        // Case-insensitive substring match on the name, e.g. "smile" keeps "Big
                        // Smiles".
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
                // Assigning the result and notifying rebinds every row, which also reapplies the
                // whitelist state.
                filterEmojiesItems = (ArrayList<EmojiesItem>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return filterEmojiesItems == null ? 0 : filterEmojiesItems.size();

    }


    public class EmojisHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView addBtn;
        ImageView packIcon;

        public EmojisHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_emoji_name);
            packIcon = itemView.findViewById(R.id.emoji_image);
            addBtn = itemView.findViewById(R.id.btn_emoji_add_whtsap);

        }
    }
}
