package com.mobile.kseb.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of header rows, each followed by its child rows. In mode 1 the child rows show; in mode 0
 * only the headers do.
 */
public abstract class ExpandableAdapter<T extends ExpandableAdapter.ExpandableItem, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    public static final int HEADER = 1000;
    public static final int CHILD = 1001;

    /** A row of the list; its viewType is HEADER or CHILD. */
    public static class ExpandableItem {
        public int viewType = HEADER;
    }

    public int mode = 0;
    protected final List<T> allItems;

    protected ExpandableAdapter(List<T> allItems) {
        this.allItems = allItems;
    }

    protected final List<T> visibleItems() {
        List<T> shown = new java.util.ArrayList<>();
        for (T item : allItems) {
            if (mode == 1 || item.viewType == HEADER) {
                shown.add(item);
            }
        }
        return shown;
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems().get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return visibleItems().size();
    }
}
