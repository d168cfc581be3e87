/*
 * Binds a MetroListData row to a MetroPageLayout and shows the row's title above it.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.IModel;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;

/**
 * Metro row with an optional title.
 */
public class MainMetroHolder extends ViewHolderBase {
    MetroPageLayout metroLayout;
    private TextView titleView;

    public MainMetroHolder(View itemView) {
        super(itemView);
        metroLayout = itemView.findViewById(R.id.metroLayout);
        titleView = itemView.findViewById(R.id.titleView);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(IModel item, int position) {
        MetroListData listData = (MetroListData) item;
        String title = listData.getTitle();
        // The content list must not be null, because isEmpty is called on it directly.
        boolean hasContent = !listData.getListData().getContentList().isEmpty();
        // The title is hidden when it equals the fixed label or when the row has no content. For
        // example, a title with an empty content list stays hidden.
        if (!"推荐位入口".equals(title) && hasContent) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            // The text is cleared as well as hidden, so a recycled holder never keeps the previous
            // row's title.
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
        metroLayout.setListData(listData);
        metroLayout.setItemPosition(position);
    }
}
