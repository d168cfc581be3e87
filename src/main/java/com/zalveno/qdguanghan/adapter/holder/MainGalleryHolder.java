/*
 * Holds a horizontal CarouselView driven by a MainGalleryAdapter. Sizes start in design units and
 * are scaled through LayoutUtils. bind passes the row's list data to the adapter and gives the
 * carousel the row position.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.MainGalleryAdapter;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.utils.LayoutUtils;
import com.zalveno.widget.CarouselView;

public class MainGalleryHolder extends ViewHolderBase {
    CarouselView carousel;
    MainGalleryAdapter adapter;
    int itemSpacing = 20;
    public MainGalleryHolder(CarouselView itemView) {
        super(itemView);
        carousel = itemView;
        // The scaled value of the 20-unit design spacing, used here as the row's bottom margin and
        // left padding.
        int moduleWidth = LayoutUtils.getAdapterWidth(itemView.getContext(), itemSpacing);
        int moduleHeight = LayoutUtils.getAdapterHeight(itemView.getContext(), 180);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                moduleHeight);
        layoutParams.bottomMargin = moduleWidth;
        carousel.setLayoutParams(layoutParams);
        carousel.setPadding(moduleWidth, 0, 0, 0);
        // From this point itemSpacing holds pixels rather than design units. The decoration reads
        // the field at layout time, so it always gets the scaled value.
        itemSpacing = LayoutUtils.getAdapterWidth(carousel.getContext(), itemSpacing);
        carousel.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = itemSpacing;
                // With CHANNEL_SHARP the bottom gap is a quarter of the spacing; a scaled spacing
                // of 22 gives 5 under integer division.
                outRect.bottom = Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP ? itemSpacing / 4 : itemSpacing;
            }
        });
        adapter = new MainGalleryAdapter(carousel.getContext());
        carousel.setAdapter(adapter);
    }
    @Override
    public void bind(IModel item, int position) {
        // The row model must be a MetroListData, or the cast throws.
        MetroListData listData = (MetroListData) item;
        adapter.setData(listData.getListData());
        carousel.setItemPosition(position);
    }
}
