/*
 * Backs a horizontal row of fixed-width, focusable image tiles, one per content item, for TV-style
 * remote navigation. Binding loads each tile's image, records which view currently shows which
 * position, and wires click and focus callbacks that report the bound position. Focus can be
 * restored in two ways: setFocusPosition arms a pending focus that fires when that position's view
 * attaches, and focusCurrent focuses an already-bound view at once. setItems only replaces the
 * list, so callers must notify the adapter themselves.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.GalleryImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HDGalleryAdapter extends RecyclerView.Adapter<HDGalleryAdapter.HDViewHolder>  {
    /**
     * Backing list, replaced in place by setItems; positions index straight into it.
     */
    private List<GetContentListData.Content> items = new ArrayList<>();
    /**
     * Last position that gained focus or was set through setFocusPosition; starts at 0.
     */
    private int focusedPosition = 0;
    /**
     * True while a requested focus has not yet been applied to an attached view.
     */
    private boolean pendingFocus = false;
    /**
     * Maps position (as a string) to the last view bound there; a rebound view is removed from
     * its old key.
     */
    private HashMap<String, View> viewsByPosition = new HashMap<>();

    public GetContentListData.Content getContent(int position) {
        // Positions at or past the end yield null, e.g. position 5 with 5 items.
        if (position < getItemCount())
            return items.get(position);

        return null;
    }

    public int getFocusPosition() {
        return focusedPosition;
    }

    /**
     * Returns only a view bound at that position and not since rebound elsewhere, otherwise null.
     */
    public View getViewAt(int position) {
        return viewsByPosition.get("" + position);
    }

    @Override
    public void onBindViewHolder(@NonNull HDViewHolder holder, final int position) {
        GetContentListData.Content item = items.get(position);
        GalleryImageView giv = (GalleryImageView) holder.itemView;

        giv.setImageUrl(item.getGalleryImageUrl());
        holder.content = item;
        // A recycled holder still carries its previous position, so its old key is dropped only if
        // it still maps to this same view; e.g. a view bound at 2 and rebound at 9 loses key "2"
        // and gains "9".
        if (viewsByPosition.get("" + holder.position) == holder.itemView) {
            viewsByPosition.remove("" + holder.position);
        }
        holder.position = position;

        String key = "" + position;
        if (viewsByPosition.containsKey(key)) {
            viewsByPosition.remove(key);
        }
        // The newest view bound at a position replaces any earlier one under that key.
        viewsByPosition.put(key, holder.itemView); //!!!!take care of view updating

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position from bind time and is called without a null
                // check, so setOnItemClickListener must be called before any click.
                clickListener.onItemClick(view, position);
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Recording the focused position lets focusCurrent and getFocusPosition return
                    // to it; setOnItemSelectListener must be set before any tile gains focus.
                    focusedPosition = position;
                    Log.debug("", "set position focus:" + position);
                    selectListener.onItemSelect(view, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public HDViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        GalleryImageView btn = new GalleryImageView(viewGroup.getContext());
        btn.setFocusable(true);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        // Tile width comes from a dimension resource; height fills the row.
        int itemWidth = viewGroup.getContext().getResources().getDimensionPixelOffset(R.dimen.d_210dp);
        btn.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));
        return new HDViewHolder(btn);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull HDViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Applies a deferred focus request once, when the holder for the requested position
        // attaches, then clears the flag so later attaches do not steal focus.
        if (pendingFocus && holder.itemView != null && focusedPosition == holder.position) {
            holder.itemView.requestFocus();
            pendingFocus = false;
        }
    }

    public void focusCurrent() {
        // Does nothing if no view is currently bound at the focused position.
        View focused = getViewAt(focusedPosition);
        if (focused != null) {
            focused.requestFocus();
        }
    }

    /**
     * Raw list copied in without notifying the adapter.
     */
    public void setItems(List dataset) {

        items.clear();
        items.addAll(dataset);
    }
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setOnItemSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }
    /**
     * Only arms the request; focus moves when the matching view next attaches.
     */
    public void setFocusPosition(int position) {
        Log.debug("", "set position:" + position);
        focusedPosition = position;
        pendingFocus = true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class HDViewHolder extends RecyclerView.ViewHolder {
        public GetContentListData.Content content;
        public int position;
        public HDViewHolder(GalleryImageView itemView) {
            super(itemView);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener clickListener;
    private OnItemSelectListener selectListener;
}
