/*
 * Supplies left-side navigation rows, each a LeftNavItem given its model and position at bind
 * time. Each holder created is kept in a list that callers can read, and the focus listener is
 * handed to each row as it is created. Focus is applied lazily: requestFocusAt stores a target
 * position, and the row whose item reports that position takes focus when it attaches.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.prj.Model;
import com.zalveno.qdguanghan.ui.LeftNavItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LeftNavAdapter extends RecyclerView.Adapter<LeftNavAdapter.ViewHolder> {
    private List<Model> items = new ArrayList<>();
    private int focusedPosition = 0;
    private boolean pendingFocus = false;
    private LeftNavItem.OnItemFocusListener focusListener;
    /**
     * Every created holder is appended and none are removed here; the copy-on-write list lets
     * callers iterate it while new holders are added.
     */
    private List<ViewHolder> holders = new CopyOnWriteArrayList<>();
    public List<ViewHolder> getHolders() {
        return holders;
    }

    /**
     * Uses the list's equals-based lookup; returns -1 for a null target or a model not present.
     */
    public int indexOfModel(Model target) {
        if (items != null && target != null)
            return items.indexOf(target);
        else
            return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Model item = items.get(position);
        holder.model = item;
        // The row keeps the position so onViewAttachedToWindow can match it against the pending
        // focus target.
        holder.item.setData(item, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LeftNavItem navItem = new LeftNavItem(viewGroup.getContext());
        ViewHolder holder = new ViewHolder(navItem);

        // The listener is attached only at creation, so it must be set before rows are created to
        // reach them.
        if (focusListener != null) {
            navItem.setOnItemFocusListener(focusListener);
        }

        holders.add(holder);

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull LeftNavAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Matches by the position the row received in setData; the row is made focusable before
        // the request so the request can take effect.
        if (pendingFocus && holder.item != null && focusedPosition == holder.item.getPosition()) {
            holder.item.setFocusable(true);
            holder.item.requestFocus();
            pendingFocus = false;
        }
    }

    /**
     * Replaces the list without notifying the adapter.
     */
    public void setItems(List dataset) {
        items.clear();
        items.addAll(dataset);
    }
    public void setOnItemFocusListener(LeftNavItem.OnItemFocusListener listener) {
        this.focusListener = listener;
    }
    /**
     * Arms a one-shot focus for the given position, applied when that row attaches.
     */
    public void requestFocusAt(int position) {
        focusedPosition = position;
        pendingFocus = true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LeftNavItem item;
        public Model model;
        public ViewHolder(LeftNavItem itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
