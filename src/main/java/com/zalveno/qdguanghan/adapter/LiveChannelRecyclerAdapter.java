/*
 * Lists playable channel rows, each built by an optional view factory or a default BaseItem. In
 * mode 1 an extra title row of view type 10 occupies adapter position 0 and every data row shifts
 * down by one; getItemAt, getItemCount, getItemViewType and onBindViewHolder all apply the same
 * offset. Binding hands each row its model and its index in the data list, not its adapter
 * position.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.player.ui.widget.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelRecyclerAdapter extends RecyclerView.Adapter<LiveChannelRecyclerAdapter.BaseChannelViewHolder> {
    private List<IPlayInfo> items = new ArrayList<>();
    private ViewInterface viewFactory = null;
    private int mode = 0; // 1: position 0 holds a title row
    private Context context;

    public LiveChannelRecyclerAdapter(Context context) {
        this.context = context;
    }

    public LiveChannelRecyclerAdapter(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * In mode 1, index 0 and indexes past the end return null and index i maps to items[i - 1];
     * e.g. with 3 items the count is 4, index 3 gives items[2] and index 4 gives null.
     */
    public IPlayInfo getItemAt(int index) {
        int size = getItemCount();
        if (mode == 1) {
            if (index > 0 && index < size)
                return items.get(index - 1);
            else
                return null;
        } else {
            if (index < size)
                return items.get(index);
            else
                return null;
        }
    }
    public boolean hasTitle() {
        return mode == 1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseChannelViewHolder holder, int position) {
        Log.debug("", "data position:" + position);
        // The title row receives a null model and index -1; its bind ignores both.
        holder.bind(getItemAt(position), hasTitle() ? position - 1 : position);
    }

    @NonNull
    @Override
    public BaseChannelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Every view type other than 10 is a channel row: the factory is tried first and a plain
        // BaseItem is used when there is no factory or it returns null.
        if (viewType != 10) {
            BaseItem card = null;
            if (viewFactory != null) {
                card = viewFactory.createItem(viewGroup, viewType);
            }
            if (card == null) {
                card = new BaseItem(viewGroup.getContext());
            }

            return new ChannelViewHolder(card);
        } else {
            // Title row inflated from its layout, attached to the parent only through layout
            // parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.item_live_channel_title, viewGroup, false);
            return new ChannelTitleViewHolder(view);
        }
    }
    /**
     * A null dataset is ignored and the current rows kept; unlike clear, this does not notify the
     * adapter.
     */
    public void setItems(List<IPlayInfo> dataset) {
        if (dataset != null) {
            items.clear();
            items.addAll(dataset);
        }
    }

    public void setViewFactory(ViewInterface factory) {
        viewFactory = factory;
    }
    @Override
    public int getItemCount() {
        // Adds one for the title row in mode 1.
        if (mode == 1) {
            return items.size() + 1;
        } else
            return items.size();
    }
    @Override
    public long getItemId(int index) {
        // The id is the adapter position itself, so it changes whenever rows shift.
        return index;
    }
    @Override
    public int getItemViewType(int index) {
        // Only position 0 in mode 1 is the title; every other row gets the base adapter's default
        // type, 0.
        if (mode == 1 && index == 0) {
            return 10;
        } else
            return super.getItemViewType(index);
    }

    public interface ViewInterface {
        /**
         * Receives the requested view type as its second argument.
         */
        BaseItem createItem(ViewGroup parent, int i);
    }

    public abstract class BaseChannelViewHolder extends RecyclerView.ViewHolder {
        public BaseChannelViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(IPlayInfo model, int position);
    }
    public class ChannelTitleViewHolder extends BaseChannelViewHolder {

        public ChannelTitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * A title row has no per-item data, so there is nothing to bind.
         */
        @Override
        public void bind(IPlayInfo model, int position) {

        }
    }
    public class ChannelViewHolder extends BaseChannelViewHolder{
        private BaseItem item;
        public ChannelViewHolder(@NonNull BaseItem itemView) {
            super(itemView);
            item = itemView;
        }

        @Override
        public void bind(IPlayInfo model, int position) {

            // Position here is the data index computed in onBindViewHolder.
            item.setData(model, position);
        }

    }
}
