/*
 * Displays one pack received as an extra: its name, its publisher, its tray picture and a
 * four-column grid of its stickers, with a button that passes the pack to the inherited
 * addStickerPackToWhatsApp. The grid has one more cell than there are stickers. Tapping that extra
 * cell runs onAddClick, which opens an image chooser. The picked image goes to EditorActivity, and
 * the edited result comes back to onActivityResult, which hands it to FileSaveHelper.updateFile
 * along with the pack's newest-first position and then redraws the grid.
 */
package sticker.maker.whatsapp_api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import sticker.maker.R;
import sticker.maker.constants.Constants;
import sticker.maker.constants.IntentKeys;
import sticker.maker.cubiit.activities.EditorActivity;
import sticker.maker.cubiit.activities.ui.main.OnAddImageButtonClickListener;
import sticker.maker.utils.FileSaveHelper;
import sticker.maker.utils.ImageUtils;
import sticker.maker.utils.StickerPacksManager;

/**
 * Shows a pack with its stickers; the grid's last cell adds a picture (picked, then edited) to the
 * pack.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity implements OnAddImageButtonClickListener {
    /**
     * Request code that lets onActivityResult tell a chooser result apart from an editor result.
     */
    private static final int PICK_IMAGE = 300;

    private StickerPack stickerPack;
    // Newest-first position of the pack, as the gallery list gives it; -1 when not given.
    private int pos;
    private StickerGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // The caller must put the pack under "sticker_pack", because the views below read its
        // fields with no null check.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        pos = getIntent().getIntExtra("pos", -1);

        setSupportActionBar(findViewById(R.id.details_toolbar));
        // The up arrow appears only when the caller asks for it; onSupportNavigateUp then closes
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));

        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.author)).setText(stickerPack.publisher);
        ((SimpleDraweeView) findViewById(R.id.tray_image)).setImageURI(Uri.fromFile(
                new File(Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier + "/" + stickerPack.trayImageFile)));

        RecyclerView recyclerView = findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new StickerGridAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(v -> addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onAddClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or edit returns here and leaves the pack unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_IMAGE) {
            // The picked image is not saved as it is. It first goes through EditorActivity, whose
            // result comes back under REQUEST_CODE_EDIT_IMG_TO_BACK.
            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra(IntentKeys.KEY_GET_IMG_URI_TO_EDITOR, data.getData());
            intent.putExtra(IntentKeys.KEY_IS_COMING_FROM_FRAGMENT, false);
            startActivityForResult(intent, IntentKeys.REQUEST_CODE_EDIT_IMG_TO_BACK);
        } else if (requestCode == IntentKeys.REQUEST_CODE_EDIT_IMG_TO_BACK) {
            // The position is derived from the stored list when the caller gave none. For example,
            // with 12 stored packs and a match at index 9, pos = 12 - 1 - 9 = 2, which is the
            // third newest.
            if (pos < 0) {
                List<StickerPack> packs = StickerPacksManager.stickerPacksContainer.getStickerPacks();
                // There is no break, so with duplicate identifiers the last match wins; if nothing
                // matches, pos stays -1.
                for (int i = 0; i < packs.size(); i++) {
                    if (packs.get(i).identifier.equals(stickerPack.identifier)) {
                        pos = packs.size() - 1 - i;
                    }
                }
            }
            // data.getData() here is the edited image that the editor returned, not the picture
            // originally picked.
            new FileSaveHelper(this).updateFile(stickerPack, data.getData(), pos, this);
            // updateFile stores the pack last, which is the first position newest-first.
            pos = 0;
            // Redraws every cell from stickerPack's current list, including the add cell at the
            // end.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer stickerPack on each bind rather than holding a copy of the list.
     */
    private class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final SimpleDraweeView image;
            final View addCell;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.sticker_details_image);
                addCell = itemView.findViewById(R.id.sticker_details_add);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_details_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The cell after the last sticker is the add cell.
            boolean isAddCell = position == stickerPack.getStickers().size();
            // Both visibilities and the click listener are reset on every bind because holders are
            // recycled. A holder that once showed the add cell may later show a sticker, and the
            // null listener removes its tap.
            holder.addCell.setVisibility(isAddCell ? View.VISIBLE : View.GONE);
            holder.image.setVisibility(isAddCell ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(isAddCell ? v -> onAddClick() : null);
            if (!isAddCell) {
                // Only sticker cells index into the list; the add cell's position equals the list
                // size and would be out of range.
                holder.image.setImageURI(ImageUtils.getStickerImageAsset(stickerPack.identifier, stickerPack.getStickers().get(position).imageFileName));
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for adding, so an empty pack still shows a single tappable cell.
            return stickerPack.getStickers().size() + 1;
        }
    }
}
