/*
 * Feeds a carousel that appears endless: the adapter reports Integer.MAX_VALUE rows and maps each
 * adapter position onto the data list modulo its size. setData reads the column count and
 * horizontal gap from the data's layout JSON, which later decides each card's width in
 * onCreateViewHolder. Binding loads the carousel image through Glide, remembers the bound view
 * under its data index, and records the raw adapter position on focus so the carousel can query
 * it.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.utils.LayoutUtils;
import com.zalveno.widget.CarouselView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainGalleryAdapter extends CarouselView.CarouselAdapter<MainGalleryAdapter.CarsouseViewHolder>  {

    private Context context;
    private List<GetContentListData.Content> items = new ArrayList<>();
    private int focusedPosition = 0;
    private boolean pendingFocus = false;
    private HashMap<String, View> viewsByPosition = new HashMap<>();
    /**
     * Gap in pixels after LayoutUtils converts the "hgap" value; used once per card in the width
     * formula.
     */
    private int gap = 0;
    private int columns = 3;
    /**
     * Never changed in the shown code, so the row count is always Integer.MAX_VALUE.
     */
    private boolean infinite = true;

    public MainGalleryAdapter(Context context) {
        this.context = context;
    }
    /**
     * Folds an adapter position into the data range, e.g. 5 items and position 12 give 2;
     * positions already in range, and any position when the data is empty, are returned unchanged.
     */
    private int wrapPosition(int position) {
        int size = getDataCount();
        if (size > 0 && position > size - 1)
            return position % size;
        else
            return position;
    }
    /**
     * Both branches yield columns: 2 items with 3 columns gives 3, and 7 items with 3 columns also
     * gives 3.
     */
    @Override
    public int getVisibleCount() {
        if (items.size() < columns) {
            return Math.max(items.size(), columns);
        } else {
            return Math.min(items.size(), columns);
        }
    }
    @Override
    public int getDataCount() {
        return items.size();
    }
    @Override
    public int getCurrentPosition() {
        return focusedPosition;
    }
    public GetContentListData.Content getContent(int position) {
        // With empty data the wrapped index is not below the count, so null is returned.
        int index = wrapPosition(position);
        if (index < getDataCount())
            return items.get(index);

        return null;
    }
    public View getViewAt(int position) {
        return viewsByPosition.get("" + position);
    }
    @Override
    public void onBindViewHolder(@NonNull CarsouseViewHolder holder, final int position) {
        // Item is null when the data is empty; nothing is bound then.
        GetContentListData.Content item = getContent(position);
        if (item == null)
            return;
        int dataPosition = wrapPosition(position);
        // Cancels any earlier load on this recycled view so a late result cannot overwrite the new
        // image.
        Glide.with(context).clear((CarouselItemView) holder.itemView);

        int width = holder.itemView.getWidth();
        int height = holder.itemView.getHeight();

        RequestOptions options = new RequestOptions()
                .error(R.drawable.item_default_pic)
                .placeholder(R.drawable.item_default_pic);

        // A width above zero means the view has been laid out before, so the load is sized to it
        // and not animated; on a first bind Glide works out the size from the view itself.
        if (width > 0) {
            options = options.dontAnimate();
            options = options.override(width, height);
        }

        Glide.with(context).load(item.getCarouselImageUrl())
                .apply(options)
                .into((CarouselItemView) holder.itemView);

        ((CarouselItemView) holder.itemView).setData(item);
        // Keeps the raw adapter position, which is what focusedPosition is compared with on
        // attach.
        holder.position = position;

        // Views are keyed by data index, so getViewAt takes a data index; when several copies of
        // one item are bound, the last one bound is kept.
        String key = "" + dataPosition;
        if (viewsByPosition.containsKey(key)) {
            viewsByPosition.remove(key);
        }
        viewsByPosition.put(key, holder.itemView); //!!!!take care of view updating

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Stores the raw adapter position, which can be far above the data count, not
                    // the wrapped index.
                    focusedPosition = position;
                    Log.debug("", "set position focus:" + position);
                    if (selectListener != null) {
                        selectListener.onItemSelect(view, position);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public CarsouseViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        CarouselItemView card = new CarouselItemView(group.getContext());
        card.setImageResource(R.drawable.item_default_pic);

        card.setFocusable(true);
        card.setScaleType(ImageView.ScaleType.FIT_XY);

        if (group instanceof CarouselView) {
            card.setParentView((CarouselView) group);
        }

        int paddings = group.getPaddingLeft() + group.getPaddingRight();
        int groupWidth = group.getWidth();

        // Splits the parent's current width into equal cards, e.g. width 1200, padding 40, gap 20,
        // 3 columns gives (1200 - 60 - 40) / 3 = 366.
        int itemWidth = (groupWidth - gap *columns - paddings)/columns;

        card.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));

        return new CarsouseViewHolder(card);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CarsouseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // One-shot deferred focus, matched on the raw adapter position.
        if (pendingFocus && holder.itemView != null && focusedPosition == holder.position) {
            holder.itemView.requestFocus();
            pendingFocus = false;
        }
    }

    /**
     * Layout values are read before the items are replaced so later card creation sees them; a
     * missing or zero "cols" falls back to 3.
     */
    public void setData(GetContentListData data) {
        JSONObject obj = data.getLayoutJson();
        if (obj != null) {
            gap = LayoutUtils.getAdapterWidth(context, obj.optInt("hgap"));
            columns = obj.optInt("cols");
            if (columns == 0)
                columns = 3;
        }
        setItems(data.getContentList());
        notifyDataSetChanged();
    }
    /**
     * Copies the raw list without notifying the adapter; setData notifies afterwards.
     */
    public void setItems(List dataset) {

        items.clear();
        items.addAll(dataset);
    }


    @Override
    public int getItemCount() {
        // Reports the largest int as the row count so scrolling practically never reaches an end;
        // binding wraps each position back into the data.
        if (infinite)
            return Integer.MAX_VALUE;
        else
            return getDataCount();
    }

    public class CarsouseViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public CarsouseViewHolder(CarouselItemView itemView) {
            super(itemView);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }

    private OnItemSelectListener selectListener;
}
