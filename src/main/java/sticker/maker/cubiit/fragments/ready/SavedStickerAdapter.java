/*
 * Binds each sticker pack to a row showing its title, its publisher and a strip of preview images.
 * The owning BuiltInStickerFragment sets how many previews fit through
 * setMaxNumberOfStickersInARow after it measures a row. Every bind reloads the pack's stickers
 * from the pack's directory before filling the strip. Tapping the strip, the add button or the
 * edit menu item opens StickerPackDetailsActivity with the pack. After confirmation, the delete
 * item removes the pack from this list and from StickerPacksManager and asks the fragment to
 * refresh its empty-state icon.
 */
package sticker.maker.cubiit.fragments.ready;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.utils.ImageUtils;
import sticker.maker.utils.StickerPacksManager;
import sticker.maker.whatsapp_api.Sticker;
import sticker.maker.whatsapp_api.StickerPack;
import sticker.maker.whatsapp_api.StickerPackDetailsActivity;

public class SavedStickerAdapter extends RecyclerView.Adapter<SavedStickerAdapter.SavedPacksHolder> {

    /**
     * The constructor and setStickerPackList store the caller's reference rather than a copy, so
     * removals and inserts here also change the caller's list.
     */
    private List<StickerPack> stickerPacks;

    private final OnAddButtonClickedListener onAddButtonClickedListener;
    /**
     * Zero until the fragment first measures a row. Rows bound before then show no previews.
     */
    private int maxNumberOfStickersInARow;
    private Context context;

    String TAG = "TAG1_galleryStickerAdapter";
    /**
     * Overwritten on every bind, so it only ever holds the stickers of the pack bound last.
     */
    List<Sticker> stikerList = new ArrayList<>();

    /**
     * Used for requireContext during binding and for verifyStickersCount after a delete.
     * requireContext throws if the fragment is no longer attached.
     */
    private BuiltInStickerFragment parent;

    public SavedStickerAdapter(List<StickerPack> stickerPacks,
                               OnAddButtonClickedListener onAddButtonClickedListener,
                               BuiltInStickerFragment parentCtx) {
        this.stickerPacks = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.parent = parentCtx;


    }

    @NonNull
    @Override
    public SavedPacksHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new SavedPacksHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.built_in_sticker_framgent_layout ,parent , false));



    }

    @Override
    public void onBindViewHolder(@NonNull SavedPacksHolder holder, int position) {
        final StickerPack stickerPack = stickerPacks.get(position);

        // Reloads the pack's stickers from the directory named by its identifier on every bind.
        // Any change on disk therefore shows up on the next rebind.
        stickerPack.setStickers(stikerList = Constants.getStickersForUpdateJson(Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier, parent.requireContext()));

        Log.d(TAG, "onBindViewHolder: pack size: " + stickerPack.getStickers().size());


        // This context comes from the row's view and is reused for inflating previews, for the
        // popup menu and for the delete dialog.
        final Context context = holder.publisherView.getContext();
        holder.publisherView.setText(stickerPack.publisher);
        holder.titleView.setText(stickerPack.name);

        // The strip, the add button and the edit item all start the same activity, with the pack
        // under "sticker_pack" and the up button enabled.
        holder.imageRowView.setOnClickListener(v -> {

            Intent intent = new Intent(v.getContext() , StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button" , true);
            intent.putExtra("sticker_pack" , stickerPack);
            v.getContext().startActivity(intent);

        });

        // Holders are recycled between packs, so the previous pack's previews must be cleared
        // before new ones are added.
        holder.imageRowView.removeAllViews();
        // This takes the smaller of the fitted column count and the pack's size. For example, a
        // limit of 5 with a 3-sticker pack gives 3 previews, and a limit of 0 gives none.
        int numberOfStickersInThisRow = Math.min(this.maxNumberOfStickersInARow, stickerPack.getStickers().size());



              for (int i = 0; i < numberOfStickersInThisRow; i++) {
            SimpleDraweeView sticker = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.imageRowView, false);
            sticker.setImageURI(ImageUtils.getStickerImageAsset(stickerPack.identifier, stickerPack.getStickers().get(i).imageFileName));
            //Adjust the sticker margin
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sticker.getLayoutParams();
            // With a single sticker per row there is no gap to distribute
            int remainingSpace = this.maxNumberOfStickersInARow > 1
                    ? (holder.imageRowView.getMeasuredWidth() - (this.maxNumberOfStickersInARow * holder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)))/(this.maxNumberOfStickersInARow-1)
                    : 0;
            // The width left after maxNumberOfStickersInARow previews is spread evenly over the
            // gaps between them. For example, a 600px strip with 5 previews of 100px gives
            // (600-500)/4 = 25. With zero side margins, 25 is then added to each preview's right
            // margin.
            int margin = remainingSpace - layoutParams.leftMargin - layoutParams.rightMargin;
            // The last preview keeps its layout margins so that no gap trails the row. A zero or
            // negative margin, as in a row narrower than its previews, changes nothing.
            if (i != numberOfStickersInThisRow - 1 && margin > 0) {
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + margin, layoutParams.bottomMargin);
                sticker.setLayoutParams(layoutParams);
            }
            holder.imageRowView.addView(sticker);
        }
        holder.addButton.setOnClickListener(v -> {


            Intent intent = new Intent(v.getContext() , StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button" , true);
            intent.putExtra("sticker_pack" , stickerPack);
            v.getContext().startActivity(intent);
        });

        // Wires up the overflow icon. It is given the position seen at bind time, which the delete
        // action later uses.
        actionOnOptionMenu(holder, context, position, stickerPack);
    }

    private void actionOnOptionMenu(SavedPacksHolder holder, Context context, int position, StickerPack stickerPack) {
        holder.optionMenu.setOnClickListener(view -> {
            // The popup is anchored to the add button, not to the option icon that was tapped.
            PopupMenu menu =new PopupMenu(context,holder.addButton);
            menu.inflate(R.menu.sticker_option_menu);
            menu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()){
                    case R.id.sticker_edit:
                        Intent intent = new Intent(view.getContext(), StickerPackDetailsActivity.class);
                        intent.putExtra("show_up_button" , true);
                        intent.putExtra("sticker_pack" , stickerPack);

                        view.getContext().startActivity(intent);
                        break;
                    case R.id.sticker_share:

                        Toast.makeText(context, " share", Toast.LENGTH_SHORT).show();

                        break;
                    case R.id.sticker_delete:
                        // The pack is only removed after the Yes button is pressed. No leaves
                        // everything unchanged.
                        new AlertDialog.Builder(context,R.style.DialogTheme)
                                .setTitle("Deleting")
                                .setMessage("Are you sure you want to delete this sticker pack?")
                                .setPositiveButton(
                                        "Yes", (dialog, which) -> {
                                            // This position was captured at bind time. The range
                                            // notify in removeStickerPack rebinds the rows after
                                            // it, so their captured positions move down by one.
                                            removeStickerPack(position,context);
                                            Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                            // Updates the fragment's empty-state icon, which
                                            // becomes visible when this removal emptied the list.
                                            parent.verifyStickersCount();
                                        })
                                .setNegativeButton("No",null)
                                .show();

                }
                // Returning false for every item, including the handled ones, reports the click as
                // not consumed.
                return false;
            });
            menu.show();

        });
    }

    /**
     * Updates the list and the view first, then deletes the same pack from storage, found by its
     * identifier: storage may hold the packs in another order by now (an edited pack moves first).
     */
    private void removeStickerPack(int position, Context context) {
        // The row's pack is removed from the adapter list first, and its identifier is kept for
        // the storage lookup below.
        String identifier = stickerPacks.remove(position).identifier;
        notifyItemRemoved(position);
        // Rebinding from the removed position to the end refreshes the positions captured by the
        // option menu listeners of the following rows.
        notifyItemRangeChanged(position, stickerPacks.size());
        List<StickerPack> stored = StickerPacksManager.stickerPacksContainer.getStickerPacks();
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).identifier.equals(identifier)) {
                // Storage is deleted by an index counted from the end of the stored list. For
                // example, with 4 stored packs and a match at i = 0, index 3 is passed. Only the
                // first match is deleted.
                StickerPacksManager.deleteStickerPack(stored.size() - 1 - i, context);
                break;
            }
        }
    }

    /**
     * Holds one row's views. Each lookup happens once per created holder, and binding then reuses
     * the views.
     */
    public class SavedPacksHolder extends RecyclerView.ViewHolder{

        public View container;
        public TextView titleView;
        public TextView publisherView;


        public AppCompatButton addButton;
        public LinearLayout imageRowView;
        public ImageView optionMenu;
        public SavedPacksHolder(View itemView) {

                super(itemView);
                this.container = itemView;
                this.titleView = itemView.findViewById(R.id.sticker_pack_title);
                this.publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
                this.addButton =  itemView.findViewById(R.id.add_button_on_list);
                this.imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list_fragment);
                this.optionMenu =itemView.findViewById(R.id.create_new_pack_galler_option_menu);
        }
    }
    /**
     * For a whitelisted pack the button gets no listener and no background. Otherwise a click is
     * forwarded to onAddButtonClickedListener, and the button takes the theme's
     * selectableItemBackground as its touch feedback.
     */
    private void setAddButtonAppearance(TextView addButton, StickerPack stickerPack, int position, View itemView) {
        if (stickerPack.getIsWhitelisted()) {
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton);

        } else {
            addButton.setOnClickListener(view -> onAddButtonClickedListener.onAddButtonClicked(stickerPack));
            TypedValue outValue = new TypedValue();
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            addButton.setBackgroundResource(outValue.resourceId);
        }

    }

    private void setBackground(View addButton) {

        addButton.setBackground(null);


    }

    @Override
    public int getItemCount() {
        // Logged on every call, and RecyclerView calls this often during layout.
        Log.d("TAG1_gallersticker", "getItemCount: "+stickerPacks.size());
        return stickerPacks.size();
    }


    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        // Skipping equal values avoids a full rebind on each layout pass. The fragment's listener
        // calls this repeatedly.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }

    public void setStickerPackList(List<StickerPack> stickerPacks) {
        // Replaces the list wholesale, so every row is rebound.
        this.stickerPacks = stickerPacks;
        this.notifyDataSetChanged();
    }

    public void updateStickerList(StickerPack stickerPack) {
        // Adds at index 0, the same end to which the fragment's reversal moves the last stored
        // pack.
        stickerPacks.add(0 , stickerPack);
        notifyItemInserted(0);
    }


    @FunctionalInterface
    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }
}
