/*
 * Stand-in for SimpleSectionedAdapter of the SectionedRecyclerView library
 * (com.truizlop.sectionedrecyclerview), which is not served here. Each section's header is a
 * TextView built in code showing getSectionHeaderTitle; sections have no footers unless the
 * subclass says otherwise.
 */
package com.truizlop.sectionedrecyclerview;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder>
        extends SectionedRecyclerViewAdapter<SimpleSectionedAdapter.HeaderViewHolder, VH, RecyclerView.ViewHolder> {

    /** Holder of a section header: a single TextView. */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public HeaderViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header is built in code here; the library inflates it from a layout resource.
        TextView title = new TextView(parent.getContext());
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad / 2);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HeaderViewHolder(title);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        holder.title.setText(getSectionHeaderTitle(section));
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    protected abstract String getSectionHeaderTitle(int section);
}
