/*
 * Binds a MetroListData row to a MetroPageLayout and can show a header image above it. The image
 * comes from the first cell marked "placeholder" in the "cells" array of the row's layout JSON.
 * Each bind first clears and hides the image, so a recycled holder shows an image only when the
 * current row supplies one.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.IModel;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;
import com.zalveno.utils.LayoutUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectMetroHolder extends ViewHolderBase {
    MetroPageLayout metroLayout;
    private ImageView imageView;

    public SubjectMetroHolder(View itemView) {
        super(itemView);
        metroLayout = itemView.findViewById(R.id.metroLayout);
        imageView = itemView.findViewById(R.id.imageView);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(IModel item, int position) {
        MetroListData listData = (MetroListData) item;

        // When there is no layout JSON, or it has no "cells" array, array is null and no image is
        // shown.
        JSONArray array = listData.getListData().getLayoutJson() == null ? null : listData.getListData().getLayoutJson().optJSONArray("cells");
        Context context = metroLayout.getContext();
        // Cancels any earlier Glide load into the view, so an image for the previous row cannot
        // arrive after this bind.
        Glide.with(context).clear(imageView);
        imageView.setVisibility(View.GONE);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    String style = object.optString("style");
                    if ("placeholder".equals(style)) {
                        // The design height is scaled. A cell with no height gives optInt's
                        // default of 0.
                        int height = LayoutUtils.getAdapterHeight(context, object.optInt("height"));
                        // The cast only works while the image's parent in the layout is a
                        // LinearLayout.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        // -1 is MATCH_PARENT.
                        layoutParams.width = -1;
                        layoutParams.height = height;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setVisibility(View.VISIBLE);
                        String url = object.optString("imgurl");
                        // With an empty URL no load is made, and the image cleared above stays
                        // empty.
                        if (!TextUtils.isEmpty(url)) {
                            Glide.with(metroLayout.getContext()).load(url).into(imageView);
                        }
                        // Only the first placeholder cell is used.
                        break;
                    }
                } catch (Exception e) {
                    // A cell that fails to parse is skipped and the loop moves on to the next one.
                    e.printStackTrace();
                }
            }
        }
        metroLayout.setListData(listData);
        metroLayout.setItemPosition(position);
    }
}
