/*
 * Holds a FocusGridView that has a focus highlight and an inner adapter, which builds a page item
 * view for each Content in its list. bind changes nothing. The adapter's list starts empty, so the
 * grid's count is zero until items are added.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.ArrayList;
import java.util.List;

public class MainGridHolder extends ViewHolderBase {
    FocusGridView gridView;
    MainGridHolderAdapter adapter;
    public MainGridHolder(FocusGridView gridView) {
        super(gridView);
        this.gridView = gridView;
        gridView.setFocusHighlightDrawable(R.drawable.new_item_highlighted);
        adapter = new MainGridHolderAdapter(gridView.getContext());
        this.gridView.setAdapter(adapter);
    }
    @Override
    public void bind(IModel item, int position) {

    }

    class MainGridHolderAdapter extends FocusGridView.FocusGridViewAdapter {
        private Context context;
        private List<IModel> items = new ArrayList<>();
        MainGridHolderAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            GetContentListData.Content content = (GetContentListData.Content) items.get(position);
            // A recycled view is reused as it is. Otherwise PageItemFactory builds a page item for
            // the content, and that item must also be a View for the cast to succeed.
            return (View) (convertView == null ? PageItemFactory.getInstance().createPageItem(content, context) : (IPageItem) convertView);
        }
    }
}
