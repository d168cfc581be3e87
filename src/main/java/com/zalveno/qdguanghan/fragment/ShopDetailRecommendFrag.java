/*
 * Builds a focusable row of products from sale detail data. Once the view exists, showSaleItems
 * inflates one cell per content, fills in its image and name, and appends it to the row. The host
 * wires focus through setNextFocusUpId, setFocusListener and getFocusLayoutId, all of which need
 * the view to have been created.
 */
package com.zalveno.qdguanghan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;

/**
 * The row of products that the sale detail lists with the product, each with its image and name.
 */
public class ShopDetailRecommendFrag extends Fragment {
    private FocusLinearLayout itemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_detail_recommend, container, false);
        itemLayout = (FocusLinearLayout) rootView.findViewById(R.id.shop_detail_recommend_items);
        itemLayout.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        return rootView;
    }

    public void showSaleItems(GetSaleDetailData data) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (GetContentListData.Content content : data.getContentList()) {
            // Inflated with attachToRoot false so the cell gets layout params for the row, then
            // added explicitly below.
            View itemView = inflater.inflate(R.layout.item_shop_detail_recommend, itemLayout, false);
            ((RecyclingNetworkImageView) itemView.findViewById(R.id.shop_detail_recommend_image)).setImageUrl(content.getImageUrl());
            ((TextView) itemView.findViewById(R.id.shop_detail_recommend_name)).setText(content.getContentName());
            // Cells are only appended, so calling showSaleItems twice shows the products twice.
            itemLayout.addView(itemView);
        }
    }

    public void setNextFocusUpId(int id) {
        itemLayout.setNextFocusUpId(id);
    }

    public void setFocusListener(View.OnFocusChangeListener listener) {
        itemLayout.setOnFocusChangeListener(listener);
    }

    /**
     * The id of the row that takes focus, for the screen's focus links.
     */
    public int getFocusLayoutId() {
        return itemLayout.getId();
    }
}
