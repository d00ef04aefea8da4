/*
 * Shows a fixed set of colours as plain square views and reports a tapped colour to one optional
 * listener. The swatch size is worked out once from the screen density when the adapter is built.
 * Each bound item gets its background colour and click handler in onBindViewHolder.
 */
package sticker.maker.cubiit.activities.editorfragments;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The display order; an adapter position indexes this array directly.
     */
    private final int[] colors = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA};
    // Swatch side and gap, 40dp and 4dp in pixels.
    private final int size;
    private final int margin;
    private OnColorPickerClickListener onColorPickerClickListener;

    /**
     * Example: at density 2.0 a swatch is 80 px with 8 px margins. The int cast drops any
     * fraction, so at density 1.33 the side is 53.
     */
    public ColorPickerAdapter(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (40 * density);
        margin = (int) (4 * density);
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; binding only
        // needs itemView.
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives clicks; with none set, a tap does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onColorPickerClickListener != null) {
                onColorPickerClickListener.onColorPickerClickListener(colors[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }
}
