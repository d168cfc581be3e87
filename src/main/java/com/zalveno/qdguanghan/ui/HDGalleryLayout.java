/*
 * Inflates the layer with a horizontal list of thumbnails, an index text and a progress view.
 * setAdapter must come before updateIndex or setListLayoutVisible, since both read the adapter.
 * The list is shown and hidden through the layout around it, not through the list itself.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.HDGalleryAdapter;

/**
 * The Android layer over the HD gallery's Cocos surface: the index of the picture shown, a progress
 * bar while the pictures load, and a row of thumbnails that is shown on demand.
 */
public class HDGalleryLayout extends FrameLayout {
    private View listLayout;
    private RecyclerView listView;
    private TextView indexView;
    private View progressView;
    private HDGalleryAdapter adapter;

    public HDGalleryLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_hd_gallery, this, true);
        listLayout = findViewById(R.id.hd_gallery_list_layout);
        listView = (RecyclerView) findViewById(R.id.hd_gallery_list);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        indexView = (TextView) findViewById(R.id.hd_gallery_index);
        progressView = findViewById(R.id.hd_gallery_progress);
    }

    public void setAdapter(HDGalleryAdapter adapter) {
        // Kept so the index text and the list can read the count and the focus position.
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public RecyclerView getListView() {
        return listView;
    }

    /**
     * Shows "position/count", counting from 1.
     */
    public void updateIndex(int position) {
        // Example: position 0 of 12 pictures passes 1 and 12 to gallery_index_fmt.
        indexView.setText(getResources().getString(R.string.gallery_index_fmt, position + 1, adapter.getItemCount()));
    }

    public boolean isListLayoutVisible() {
        return listLayout.getVisibility() == VISIBLE;
    }

    /**
     * Showing the list brings the adapter's focus position into view and focuses it before the list
     * shows, so the window does not give the focus to the first thumbnail.
     */
    public void setListLayoutVisible(int visibility) {
        if (visibility == VISIBLE) {
            listView.scrollToPosition(adapter.getFocusPosition());
            adapter.focusCurrent();
        }
        // Any other visibility only hides the layout; the adapter's focus position is left as it
        // was.
        listLayout.setVisibility(visibility);
    }

    public void setProgressVisiable(int visibility) {
        progressView.setVisibility(visibility);
    }
}
