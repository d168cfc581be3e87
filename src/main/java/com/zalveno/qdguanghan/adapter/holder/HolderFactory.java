/*
 * Turns an integer view type into a view holder and builds its root view, either in code or from a
 * layout. One lazily created instance is shared. createViewHolder handles the row types 1000 to
 * 1004 and returns null for any other type. createItemViewHolder builds the gallery, bottom and
 * subject rows the same way, puts a FrameLayout-based PageItemHolder behind 1002, 1003 and 1006,
 * uses TitleHolder for 1005, and passes every other type to PageItemFactory.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.ui.BottomLayout;
import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.widget.CarouselView;

public class HolderFactory {
    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static HolderFactory instance;
    public static HolderFactory getInstance() {
        if (instance == null) {
            instance = new HolderFactory();
        }
        return instance;
    }

    public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        ViewHolderBase viewHolder = null;
        switch (viewType) {
            case 1000: {
                CarouselView carousel = new CarouselView(parent.getContext());
                carousel.setOrientation(LinearLayout.HORIZONTAL);
                viewHolder = new MainGalleryHolder(carousel);
                break;
            }
            case 1001: {
                BottomLayout layout = new BottomLayout(parent.getContext());
                viewHolder = new MainBottomHolder(layout);
                break;
            }
            case 1002: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // The view is inflated with no parent, so layout parameters from the XML root are
                // dropped. The holder constructors set RecyclerView.LayoutParams themselves.
                View root = inflater.inflate(R.layout.holder_metro_layout, null);
                viewHolder = new MainMetroHolder(root);
                break;
            }
            case 1003: {
                FocusGridView gridView = new FocusGridView(parent.getContext());
                viewHolder = new MainGridHolder(gridView);
                break;
            }
            case 1004: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View root = inflater.inflate(R.layout.holder_subject_layout, null);
                viewHolder = new SubjectMetroHolder(root);
                break;
            }
        }
        // Null for any type not matched above.
        return viewHolder;
    }

    public ViewHolderBase createItemViewHolder(ViewGroup parent, int viewType) {
        ViewHolderBase viewHolder = null;
        switch (viewType) {
            case 1000: {
                CarouselView carousel = new CarouselView(parent.getContext());
                carousel.setOrientation(LinearLayout.HORIZONTAL);
                viewHolder = new MainGalleryHolder(carousel);
                break;
            }
            case 1001: {
                BottomLayout layout = new BottomLayout(parent.getContext());
                viewHolder = new MainBottomHolder(layout);
                break;
            }
            case 1004: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View root = inflater.inflate(R.layout.holder_subject_layout, null);
                viewHolder = new SubjectMetroHolder(root);
                break;
            }
            case 1002:
            case 1003:
            case 1006:{
                // The holder's item view is a bare FrameLayout.
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                viewHolder = new PageItemHolder(frameLayout);
                break;
            }
            case 1005: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                TextView titleView = (TextView) inflater.inflate(R.layout.holder_item_title, null);
                viewHolder = new TitleHolder(titleView);
                break;
            }
            default: {
                // The type number is passed as its decimal string; for example, 2001 becomes
                // "2001".
                IPageItem pageItem = PageItemFactory.getInstance().
                        createPageItemByType(viewType + "", parent.getContext());
                // The page item's view is built once here. Tagging the view with its page item
                // lets PageItemHolder.bind read the item back through getTag.
                View view = pageItem.getView(0, null);
                view.setTag(pageItem);
                viewHolder = new PageItemHolder(view);
                break;
            }
        }
        return viewHolder;
    }
}
