/*
 * Shows the hot words the server recommends in a focusable grid. onCreateView builds the grid over
 * the hotwords list and fires a GetHotWords request on a handler bound to the fragment.
 * onProtocolSucceed refills that list and notifies the adapter, so the grid shows the words once
 * they arrive. A click passes the clicked cell view, a TextView holding the word, to the listener
 * set by the host. Failures are only logged and leave the grid empty.
 */
package com.zalveno.qdguanghan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetHotWords;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot words the server recommends (GetHotWords); a click on one hands its text view to the
 * hot word listener.
 */
public class SearchRecommendFrag extends Fragment implements IAppBaseCallback {
    private View.OnClickListener hotwordClickListener;
    private FocusGridView hotwordGrid;
    private SearchResultGVAdapter<String> adapter;
    private final List<String> hotwords = new ArrayList<String>();
    private AppBaseHandler handler;

    public void setOnHotwordClickListener(View.OnClickListener listener) {
        hotwordClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_recommend, container, false);
        hotwordGrid = (FocusGridView) rootView.findViewById(R.id.search_hotword_grid);
        hotwordGrid.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        hotwordGrid.setFocusMovingDuration(200);

        adapter = new SearchResultGVAdapter<String>();
        adapter.setItems(hotwords);
        adapter.setViewFactory(this::createHotwordView);
        hotwordGrid.setAdapter(adapter);
        // The host must set the hot word listener before the user can click, because it is called
        // without a null check.
        hotwordGrid.setOnItemClickListener((parent, view, position, id) -> hotwordClickListener.onClick(view));

        handler = new AppBaseHandler(this);
        // The request is sent each time the view is created, so returning to the fragment fetches
        // the words again.
        new GetHotWords(getActivity(), Config.getInstance()).execute(handler);
        return rootView;
    }

    /**
     * convertView is reused when given; the item layout's root must be a TextView for the cast
     * below.
     */
    private View createHotwordView(int position, String hotword, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hotword, parent, false);
        }
        ((TextView) convertView).setText(hotword);
        return convertView;
    }

    /**
     * False until the hot words arrive, so the screen can avoid moving focus into an empty grid.
     */
    public boolean canRequestContentFocus() {
        return !hotwords.isEmpty();
    }

    public void requestContentFocus() {
        hotwordGrid.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView makes a new handler, and the one made for this view is released here.
        handler.release();
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // Only GetHotWords replies are handled; anything else delivered to the handler is ignored.
        if (protocol instanceof GetHotWords) {
            GetHotWordsData data = ((GetHotWords) protocol).getModel();
            hotwords.clear();
            hotwords.addAll(data.getHotWords());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        Log.w("SearchRecommendFrag", "GetHotWords onProtocolFailed");
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        Log.w("SearchRecommendFrag", "GetHotWords onHttpFailed");
    }
}
