/*
 * Shows search results handed over by the host. The host activity must implement SearchOperator,
 * which is cast in onAttach and told the position of each selected grid cell. reset empties the
 * grid and title while a new query is typed. showResult copies the data manager's results into the
 * fragment's own list and refreshes the adapter. It then sets the title from the keyword and the
 * count, and shows the no-result note when the list is empty. Each cell is built by
 * PageItemFactory, so playing a result is the page item's job.
 */
package com.zalveno.qdguanghan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.qdguanghan.data.SearchDataManager;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results: a grid of the contents found, each shown and played by its page item, or a
 * note that nothing was found.
 */
public class SearchResultFrag extends Fragment {

    /**
     * The screen that hears which result is selected.
     */
    public interface SearchOperator {
        void onResultSelected(int index);
    }

    private SearchOperator operator;
    private TextView titleView;
    private View noResultView;
    private FocusGridView resultGrid;
    private SearchResultGVAdapter<GetContentListData.Content> adapter;
    /**
     * The fragment's own list: clearing the manager's list when a new search starts does not empty
     * the grid until showResult or reset runs.
     */
    private final List<GetContentListData.Content> results = new ArrayList<GetContentListData.Content>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SearchOperator.
        operator = (SearchOperator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        titleView = (TextView) rootView.findViewById(R.id.search_result_title);
        noResultView = rootView.findViewById(R.id.search_no_result);
        resultGrid = (FocusGridView) rootView.findViewById(R.id.search_result_grid);
        resultGrid.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        resultGrid.setFocusMovingDuration(200);
        resultGrid.setFocusScale(1.06f, 1.06f);

        adapter = new SearchResultGVAdapter<GetContentListData.Content>();
        adapter.setItems(results);
        adapter.setViewFactory(this::createItemView);
        resultGrid.setAdapter(adapter);
        // The item views play on their own click; the grid hands them the remote's OK key.
        resultGrid.setOnItemClickListener((parent, view, position, id) -> view.performClick());
        resultGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                operator.onResultSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }

    private View createItemView(int position, GetContentListData.Content content, View convertView, ViewGroup parent) {
        PageItemFactory factory = PageItemFactory.getInstance();
        // The flag is set on the shared factory before each cell is built and is not reset here.
        factory.setSearchPending(true);
        // convertView is passed on so the page item can reuse a recycled cell view.
        return factory.createPageItem(content, getActivity()).getView(1, convertView);
    }

    /**
     * Empties the grid while a new search is typed.
     */
    public void reset() {
        // Before onCreateView the views do not exist, so reset does nothing then.
        if (adapter == null) {
            return;
        }
        results.clear();
        adapter.notifyDataSetChanged();
        titleView.setText("");
        noResultView.setVisibility(View.GONE);
    }

    /**
     * Shows the results the data manager holds, or that there are none.
     */
    public void showResult(SearchDataManager dataManager, String tag) {
        // Unlike reset, this assumes the view has already been created.
        Log.d("SearchResultFrag", "showResult " + tag + " " + dataManager.getKeyword());
        results.clear();
        results.addAll(dataManager.getResults());
        adapter.notifyDataSetChanged();
        // Example: keyword "tea" with 3 results fills the title string with "tea" and 3; the title
        // is set even when there are no results.
        titleView.setText(getString(R.string.search_result_title, dataManager.getKeyword(), results.size()));
        noResultView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void requestContentFocus() {
        resultGrid.requestFocus();
    }
}
