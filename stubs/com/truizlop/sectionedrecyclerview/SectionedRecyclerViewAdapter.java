/*
 * Stand-in for SectionedRecyclerViewAdapter of the SectionedRecyclerView library
 * (com.truizlop.sectionedrecyclerview), which is not served here. A RecyclerView adapter whose rows
 * are, per section, a header, the section's items and an optional footer, all taken from the
 * protected abstract methods below.
 */
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Maps adapter positions to section headers (H), items (VH) and footers (F). The position index is
 * rebuilt whenever the adapter is told that its data changed.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** Per position: the section it belongs to, and the item index in that section (-1 for a header, -2 for a footer). */
    private int[] sectionForPosition = new int[0];
    private int[] positionInSection = new int[0];
    private int count = 0;
    /** Set when the data changed; the index is rebuilt on the next read. */
    private boolean dirty = true;

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dirty = true;
            }
        });
    }

    /** Recounts the rows and fills the position index: header, items, then footer if any, for each section. */
    private void setupIndices() {
        dirty = false;
        count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[count];
        positionInSection = new int[count];
        int index = 0;
        for (int s = 0; s < sections; s++) {
            sectionForPosition[index] = s;
            positionInSection[index++] = -1;
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                sectionForPosition[index] = s;
                positionInSection[index++] = i;
            }
            if (hasFooterInSection(s)) {
                sectionForPosition[index] = s;
                positionInSection[index++] = -2;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dirty) {
            setupIndices();
        }
        return count;
    }

    public boolean isSectionHeaderPosition(int position) {
        getItemCount();
        return position >= 0 && position < count && positionInSection[position] == -1;
    }

    public boolean isSectionFooterPosition(int position) {
        getItemCount();
        return position >= 0 && position < count && positionInSection[position] == -2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            return TYPE_SECTION_HEADER;
        } else if (isSectionFooterPosition(position)) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemCount();
        int section = sectionForPosition[position];
        int index = positionInSection[position];
        if (index == -1) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (index == -2) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, index);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
