/*
 * Binds the palette list. Each item's PaintProcessView gets the colour's number, totals and
 * colour, and is shrunk to 0.8 scale unless it is the selected one. A selection comes from a tap,
 * which is dropped while the click-enable listener refuses, or from setSelected; both go through
 * select, which rebinds the old and new items. Fill progress arrives one region at a time through
 * updateFillProcess, and reaching a colour's total fires the colour-filled listener. setData
 * clears the selection, so call setSelected after it.
 */
package pixel.art.paint.color.by.number.draw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.view.PaintProcessView;

/**
 * The palette of the colouring screen: one item per colour with its number, its colour and how
 * much of it is filled; the selected one is drawn larger. It shares the ColorInfo objects with
 * ColorPaintView, which counts the restored fills into them; this adapter counts the new ones.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ViewHolder> {

    public interface OnClickEnableListener {
        /** False while taps on the palette are to be ignored. */
        boolean isClickEnabled();
    }

    public interface OnItemClickListener {
        /** A colour was chosen: by a tap (isEnable true) or by setSelected (false). */
        void onItemClick(ColorInfo colorInfo, boolean isEnable);
    }

    public interface OnColorFilledListener {
        /** Every region of the colour at position is filled. */
        void onColorFilled(int position);
    }

    private final Context mContext;
    private List<ColorInfo> mData = new ArrayList<>();
    /**
     * -1 means nothing is selected; setData returns to it.
     */
    private int mSelectedPosition = -1;
    private OnClickEnableListener mOnClickEnableListener;
    private OnItemClickListener mOnItemClickListener;
    private OnColorFilledListener mOnColorFilledListener;

    public ColorListAdapter(Context context) {
        mContext = context;
    }

    public void setOnClickEnableListener(OnClickEnableListener listener) {
        mOnClickEnableListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnColorFilledListener(OnColorFilledListener listener) {
        mOnColorFilledListener = listener;
    }

    /**
     * The list is kept, not copied, so changes made elsewhere to the same ColorInfo objects show
     * at the next rebind.
     */
    public void setData(List<ColorInfo> data) {
        mData = data;
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }

    /** Selects the colour at position and tells the item-click listener (isEnable false). */
    public void setSelected(int position) {
        // position must be inside the list, since mData.get below throws otherwise.
        select(position);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mData.get(position), false);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Counts region as filled in its colour; when that completes the colour, tells the
     * colour-filled listener.
     */
    public void updateFillProcess(RegionInfo region) {
        // The first colour with this number that still has regions left takes the count, and the
        // search stops there. Example: totalCount 3 and finishedCount 2 become 3, the item
        // rebinds, and the listener hears once. A further call for that colour finds 3 < 3 false
        // and changes nothing.
        for (int i = 0; i < mData.size(); i++) {
            ColorInfo info = mData.get(i);
            if (info.number == region.colorNumber && info.finishedCount < info.totalCount) {
                info.finishedCount++;
                notifyItemChanged(i);
                if (info.finishedCount == info.totalCount && mOnColorFilledListener != null) {
                    mOnColorFilledListener.onColorFilled(i);
                }
                return;
            }
        }
    }

    /** Marks every colour unfilled (true, after a reset) or all filled (false). */
    public void updateAllDataStatus(boolean reset) {
        for (ColorInfo info : mData) {
            // Only the counts change; the selection stays where it was.
            info.finishedCount = reset ? 0 : info.totalCount;
        }
        notifyDataSetChanged();
    }

    /**
     * Both the previous and the new item rebind, so the full scale moves from one to the other;
     * choosing the selected item again just rebinds it.
     */
    private void select(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_color_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ColorInfo info = mData.get(position);
        boolean selected = position == mSelectedPosition;
        holder.paintProcess.setValues(info.number, info.totalCount, info.finishedCount, info.color);
        holder.paintProcess.setScaleX(selected ? 1f : 0.8f);
        holder.paintProcess.setScaleY(selected ? 1f : 0.8f);
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, because the holder may stand for another position
            // by then; NO_POSITION means it has none.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || (mOnClickEnableListener != null && !mOnClickEnableListener.isClickEnabled())) {
                return;
            }
            select(pos);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mData.get(pos), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the item's PaintProcessView so binding needs no lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final PaintProcessView paintProcess;

        ViewHolder(View itemView) {
            super(itemView);
            paintProcess = itemView.findViewById(R.id.paint_process);
        }
    }
}
