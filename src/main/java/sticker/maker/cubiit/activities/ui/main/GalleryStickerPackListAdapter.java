/*
 * Binds each sticker pack to a row with title, publisher, a strip of preview images and an options
 * menu. Every bind reloads the pack's stickers from a directory named after its identifier, stores
 * them on the pack and inflates up to maxNumberOfStickersInARow previews, spaced across the strip.
 * The owning GalleryFragment sets the column count, prepends new packs through updateStickerList
 * and is asked to recheck its placeholder after a delete. Tapping the strip or the add button
 * opens StickerPackDetailsActivity with the pack and the row's position; the menu offers delete,
 * edit and share.
 */
package sticker.maker.cubiit.activities.ui.main;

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

public class GalleryStickerPackListAdapter extends RecyclerView.Adapter<GalleryStickerPackListAdapter.GalleryItemViewHolder> {

    String TAG = "TAG1_galleryStickerAdapter";
    /**
     * Overwritten on each bind, so it only holds the stickers of the row bound most recently.
     */
    List<Sticker> stikerList = new ArrayList<>();

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    /**
     * Supplies the context for loading stickers and gets the empty-list check after a delete.
     */
    private GalleryFragment parent;
    /**
     * The constructor keeps the caller's list itself, so removals and insertions here change the
     * list GalleryFragment passed in.
     */
    private List<StickerPack> stickerPacks;
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    /**
     * Starts at 0, so no previews are shown until setMaxNumberOfStickersInARow is called.
     */
    private int maxNumberOfStickersInARow;
    private Context context;

    public GalleryStickerPackListAdapter(@NonNull List<StickerPack> stickerPackList, OnAddButtonClickedListener onAddButtonClickedListener, GalleryFragment parent) {
        this.stickerPacks = stickerPackList;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.parent = parent;
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View stickerPackRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_new_pack_galler_layout, parent, false);
        return new GalleryItemViewHolder(stickerPackRow);
    }

    @Override
    public void onBindViewHolder(GalleryItemViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        // Reloaded on every bind, so changes to the pack's directory show the next time the row is
        // bound.
        stikerList = Constants.getStickersForUpdateJson(Constants.STICKERS_DIRECTORY_PATH + pack.identifier, parent.requireContext());
        // Storing the list on the pack means the pack put into the Intents below carries these
        // stickers.
        pack.setStickers(stikerList);
        Log.d(TAG, "onBindViewHolder: pack size: " + pack.getStickers().size());
        final Context context = holder.publisherView.getContext();
        holder.publisherView.setText(pack.publisher);
        holder.titleView.setText(pack.name);

        // "pos" is the row's position now; a pack sent in after binding shifts it.
        holder.imageRowView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", pack);
            intent.putExtra("pos", holder.getBindingAdapterPosition());
            v.getContext().startActivity(intent);
        });
        // A recycled row still holds the previous pack's previews, so they are cleared before
        // adding this pack's.
        holder.imageRowView.removeAllViews();
        // Example: a count of 5 and a pack of 3 stickers shows 3; a count of 0 shows none.
        final int actualNumberOfStickersToShow = Math.min(maxNumberOfStickersInARow, pack.getStickers().size());
        Log.d(TAG, "onBindViewHolder: " + actualNumberOfStickersToShow);
        for (int i = 0; i < actualNumberOfStickersToShow; i++) {
            SimpleDraweeView stickerImageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.imageRowView, false);
            stickerImageView.setImageURI(ImageUtils.getStickerImageAsset(pack.identifier, pack.getStickers().get(i).imageFileName));

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stickerImageView.getLayoutParams();
            // spread the previews evenly across the row width
            final int marginBetweenImages = (holder.imageRowView.getMeasuredWidth() - holder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size) * maxNumberOfStickersInARow) / Math.max(maxNumberOfStickersInARow - 1, 1) - layoutParams.leftMargin - layoutParams.rightMargin;
            // The last preview gets no extra gap, so the strip ends at its own margin.
            if (!(i == actualNumberOfStickersToShow - 1)) {
                // A negative gap, as when the strip is not yet measured and its width reads 0,
                // leaves the item's own margins unchanged.
                if (marginBetweenImages > 0) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + marginBetweenImages, layoutParams.bottomMargin);
                    stickerImageView.setLayoutParams(layoutParams);
                }
            }
            holder.imageRowView.addView(stickerImageView);
        }

        // Opens the details screen the same way as tapping the preview strip.
        holder.addButton.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            intent.putExtra("sticker_pack", pack);
            intent.putExtra("pos", holder.getBindingAdapterPosition());
            v.getContext().startActivity(intent);
        });

        actionOnOptionMenu(holder, context, position, pack);
    }

    /**
     * The delete action reads the row's position when the user confirms, not the position it was
     * bound at, so inserts or deletes made in between still point at this pack.
     */
    private void actionOnOptionMenu(GalleryItemViewHolder holder, Context context, int position, StickerPack pack) {
        holder.optionMenu.setOnClickListener(v -> {
            // The popup is anchored to the add button, not to the menu icon that was tapped.
            PopupMenu popup = new PopupMenu(context, holder.addButton);
            popup.inflate(R.menu.sticker_option_menu);
            popup.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {
                    case R.id.sticker_delete:
                        new AlertDialog.Builder(context, R.style.DialogTheme)
                                .setTitle("Deleting")
                                .setMessage("Are you sure you want to delete this sticker pack?")
                                .setPositiveButton("Yes", (dialog, whichButton) -> {
                                    removeStickerPack(holder.getBindingAdapterPosition(), context);
                                    Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                    // Rechecks the placeholder so deleting the last pack shows it.
                                    parent.verifyStickersCount();
                                })
                                .setNegativeButton("No", null).show();
                        break;
                    case R.id.sticker_edit:
                        Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
                        intent.putExtra("show_up_button", true);
                        intent.putExtra("sticker_pack", pack);
                        v.getContext().startActivity(intent);
                        break;
                    case R.id.sticker_share:
                        Toast.makeText(context, " share", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Returning false reports the item as not handled; the chosen action has already
                // run by then.
                return false;
            });
            popup.show();
        });
    }

    /**
     * The position is the row's current one. notifyItemRangeChanged rebinds the following rows.
     */
    private void removeStickerPack(int pos, Context context) {
        // The list is shrunk before notifying, so getItemCount already reflects the removal when
        // RecyclerView asks; the stored pack is then deleted by the same index.
        stickerPacks.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, stickerPacks.size());
        StickerPacksManager.deleteStickerPack(pos, context);
    }

    /**
     * Whitelisted packs get a button that can't be clicked and has no background; any other pack
     * gets a click that calls onAddButtonClickedListener and the theme's selectable background.
     */
    private void setAddButtonAppearance(@NonNull TextView addButton, StickerPack stickerPack, int textResource, View icon) {
        if (stickerPack.getIsWhitelisted()) {
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton);
        } else {
            addButton.setOnClickListener(v -> onAddButtonClickedListener.onAddButtonClicked(stickerPack));
            TypedValue outValue = new TypedValue();
            // With resolveRefs true, outValue.resourceId is the drawable the theme's
            // selectableItemBackground points to.
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            addButton.setBackgroundResource(outValue.resourceId);
        }
    }

    private void setBackground(View view) {
        view.setBackground(null);
    }

    @Override
    public int getItemCount() {
        Log.d("TAG1_gallersticker", "getItemCount: " + stickerPacks.size());
        return stickerPacks.size();
    }

    /**
     * Looks its views up once per inflated row, so binds reuse them instead of searching the row
     * again.
     */
    public class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView titleView;
        public TextView publisherView;
        public AppCompatButton addButton;
        public LinearLayout imageRowView;
        public ImageView optionMenu;

        public GalleryItemViewHolder(View container) {
            super(container);
            this.container = container;
            titleView = container.findViewById(R.id.sticker_pack_title);
            publisherView = container.findViewById(R.id.sticker_pack_publisher);
            addButton = container.findViewById(R.id.add_button_on_list);
            imageRowView = container.findViewById(R.id.sticker_packs_list_item_image_list);
            optionMenu = container.findViewById(R.id.create_new_pack_galler_option_menu);
        }
    }

    /**
     * Example: going from 0 to 4 rebinds every row once; later calls with 4 do nothing.
     */
    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list without copying it and rebinds every row.
     */
    public void setStickerPackList(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 keeps the newest pack first; it goes into the same list the fragment
     * passed in.
     */
    public void updateStickerList(StickerPack stickerPack) {
        stickerPacks.add(0, stickerPack);
        notifyItemInserted(0);
    }

}
