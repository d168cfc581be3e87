/*
 * Flattens page sections into one list of rows for a focus-driven recycler view. Sections of view
 * types 1002, 1003 and 1006 are expanded into an optional title row plus their individual
 * contents, while other sections stay as a single row. Each row's view type comes from its model,
 * and HolderFactory builds a holder for that type. addData appends further content to an expanded
 * section without adding a second title.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.adapter.holder.HolderFactory;
import com.zalveno.qdguanghan.adapter.holder.ViewHolderBase;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.widget.Win8FocusRecycleView;
import com.zalveno.widget.Win8ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends Win8FocusRecycleView.Win8FocusRecycleViewAdapter {
    private List<IModel> items = new ArrayList<IModel>();

    /**
     * Adds a title row of view type 1005 only for a section that has more content and is not yet
     * marked ready; marking both ready stops later calls for the same section from adding another
     * title.
     */
    private void addHeaderIfNeeded(MetroListData listData) {
        if (listData.hasMore() && !listData.isReady()) {
            MetroListData objTitle = new MetroListData();
            objTitle.setTitle(listData.getTitle());
            objTitle.setViewType(1005);
            objTitle.setReady(true);
            items.add(objTitle);
            listData.setReady(true);
        }
    }
    private IModel getModel(int position) {
        return items.get(position);
    }
    /**
     * Appends the header if it is still needed, then the section's remaining contents; the adapter
     * is not notified.
     */
    public void addData(MetroListData data) {
        addHeaderIfNeeded(data);
        items.addAll(data.getRemainingContents());
    }

    @Override
    public void onBindViewHolder(@NonNull Win8ViewHolder holder, int position) {

        if (position < getItemCount()) {
            holder.bind(getModel(position), position);
            if (bindListener != null)
                bindListener.onBindView(holder.itemView);
        }
    }

    @Override
    public ViewHolderBase onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        // Holder chosen purely by view type through the shared factory.
        return HolderFactory.getInstance().createItemViewHolder(viewGroup, viewType);
    }
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * Every element must be a MetroListData, or the cast throws; the adapter is not notified.
     */
    public void setItems(List dataset) {
        items.clear();
        for (int i = 0; i < dataset.size(); i++) {
            MetroListData list = (MetroListData) dataset.get(i);
            int type = list.getViewType();
            if (type == 1002 || type == 1003 || type == 1006) {
                addHeaderIfNeeded(list);
                // Expanded sections contribute each content item as its own row, after the title
                // row when one is added.
                items.addAll(list.getListData().getContentList());
            } else {
                items.add(list);
            }
        }
    }

    @Override
    public int getItemCount() {

        return items.size();
    }
    /**
     * Defaults to 1000; MetroListData supplies its own type, while record and content models parse
     * their type text as an integer.
     */
    @Override
    public int getItemViewType(int index) {
        int type = 1000;
        IModel model = getModel(index);
        if (model instanceof MetroListData) {
            MetroListData list = (MetroListData)model;
            type = list.getViewType();
        } else if (model instanceof HFRecordContent) {
            HFRecordContent content = (HFRecordContent) model;
            String typeStr = "";
            if ("favorite".equals(content.getRecordType())) {
                typeStr = ContentBase.ContentType.FAVORITE.toString();
            } else if ("history".equals(content.getRecordType())) {
                typeStr = ContentBase.ContentType.HISTORY.toString();
            }
            try {
                type = Integer.parseInt(typeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (model instanceof GetContentListData.Content) {
            GetContentListData.Content content = (GetContentListData.Content) model;
            try {
                // Content whose type text is not numeric keeps the default 1000.
                int result = Integer.parseInt(content.getContentType().toString());
                type = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }

}
