/*
 * Runs a keyword search as the user types or picks a hotword, showing the outcome by swapping two
 * fragments that share one container. Before each text change, textWatcher resets the results and
 * hides progress; after it, search() stores currentKeyword and asks SearchDataManager to query
 * through searchHandler. searchCallback accepts a success only when its keyword still equals
 * currentKeyword, so replies to earlier keystrokes are dropped. Failures still switch to the
 * result fragment. The IME callback moves focus between the input and whichever fragment is
 * visible. Back while results show is passed to the input layout's handleBack.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.SearchDataManager;
import com.zalveno.qdguanghan.fragment.SearchRecommendFrag;
import com.zalveno.qdguanghan.fragment.SearchResultFrag;
import com.zalveno.qdguanghan.ui.ImeBoard;
import com.zalveno.qdguanghan.ui.SearchInputLayout;
import com.zalveno.utils.TongJi;

public class SearchActivity extends ActivityBase implements SearchResultFrag.SearchOperator {

    private SearchDataManager dataManager;
    private SearchInputLayout searchInputLayout;
    private SearchRecommendFrag recommendFragment;
    private SearchResultFrag resultFragment;

    private LinearLayout searchProgress;
    /**
     * Set on every text change and compared in the response callback to decide whether a reply is
     * still current.
     */
    private volatile String currentKeyword = null;

    /**
     * Sent with each search; the IME callback sets it, a hotword click forces it to 0, and it
     * starts at 1.
     */
    private int searchType = 1;
    private AppBaseHandler searchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int contentView;
        // A default mode of 1 selects the alternate layout; any other value uses the standard one.
        if (Config.getInstance().getDefaultMode() == 1) {
            contentView = R.layout.activity_search1;
        } else {
            contentView = R.layout.activity_search;
        }
        setContentView(contentView);

        // The handler and data manager exist before initViews attaches textWatcher, whose
        // afterTextChanged calls search and uses both.
        searchHandler = new AppBaseHandler(searchCallback);
        dataManager = new SearchDataManager();
        initViews();

        handleIntent(getIntent());
    }

    @Override
    protected String getPageName2() {
        return "SearchActivity";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back only clears the input while the result fragment is visible; otherwise normal
            // back handling runs.
            if (resultFragment.isVisible()) {
                Log.i("search", "KEYCODE_BACK");
                searchInputLayout.handleBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        searchInputLayout = (SearchInputLayout) findViewById(R.id.search_input_layout);
        searchInputLayout.addTextChangedListener(textWatcher);
        searchInputLayout.setDVBImeCallback(imeCallback);

        searchProgress = (LinearLayout) findViewById(R.id.search_activity_progressBar);

        recommendFragment = new SearchRecommendFrag();
        recommendFragment.setOnHotwordClickListener(new HotwordClickListener());
        // Both fragments are added to the same container and the result one is then hidden,
        // so only recommendations start visible.
        getSupportFragmentManager().beginTransaction().add(R.id.dvd_search_activity_frag_continer,
                recommendFragment).commit();

        resultFragment = new SearchResultFrag();
        getSupportFragmentManager().beginTransaction().add(R.id.dvd_search_activity_frag_continer, resultFragment).commit();
        // The result fragment is added and then hidden in a later transaction, so only the
        // recommendations show at start.
        getSupportFragmentManager().beginTransaction().hide(resultFragment).commit();
    }

    private class HotwordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            searchHotword(((TextView) v).getText());
            // The clicked hotword is kept so showRecommendFragment can return focus to it.
            lastClickedView = v;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before every edit, so stale results are cleared and the progress bar hidden
            // before the new text is searched.
            resultFragment.reset();
            onSearchTextChanging();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit searches the full current text; an empty string only records the keyword.
            search(s.toString());
        }
    };

    private ImeBoard.ImeCallback imeCallback = new ImeBoard.ImeCallback() {

        @Override
        public boolean canFocusContent() {

            // Recommendations decide for themselves whether they can take focus; results can
            // whenever that fragment is visible.
            if (recommendFragment.isVisible()) {
                return recommendFragment.canRequestContentFocus();
            } else {
                return resultFragment.isVisible();
            }
        }

        @Override
        public void onSearchTypeChanged(String searchString, int searchType) {

            SearchActivity.this.searchType = searchType;
        }

        @Override
        public void onMoveFocusOut() {

            if (recommendFragment.isVisible()) {
                recommendFragment.requestContentFocus();
            } else if (resultFragment.isVisible()) {
                resultFragment.requestContentFocus();
            } else {
                Log.w("SearchActivity", "any other frag ?");
            }
        }

        @Override
        public void onSearchKey() {

            // With results showing, the search key returns focus to the input rather than into the
            // results.
            if (recommendFragment.isVisible()) {
                recommendFragment.requestContentFocus();
            } else if (resultFragment.isVisible()) {
                searchInputLayout.requestFocus();
            } else {
                Log.w("SearchActivity", "any other frag ?");
            }
        }

        @Override
        public void onShowRecommend() {

            showRecommendFragment();
        }
    };

    private IAppBaseCallback searchCallback = new IAppBaseCallback() {

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof SearchContentList) {
                Log.w("SearchActivity", "SearchContentList http failed");
                // Even on failure the result fragment is shown, with whatever the data manager
                // currently holds.
                showSearchResult();
            }
        }

        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof SearchContentList) {
                // Example: typing "a" then "ab" sends two requests; if the "a" reply arrives after
                // currentKeyword became "ab", it is only logged.
                if (currentKeyword.equals(((SearchContentList) protocol).getKeyword())) {
                    SearchContentListData data = ((SearchContentList) protocol).getModel();
                    dataManager.handleResponse(data);
                    showSearchResult();
                } else {
                    Log.d("SearchActivity", "word not match");
                }
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            if (protocol instanceof SearchContentList) {
                Log.w("SearchActivity", "SearchContentList onProtocolFailed");
                showSearchResult();
            }
        }
    };

    private View lastClickedView = null;

    private void search(String keyword) {
        // The keyword is stored before the empty check, so clearing the input also makes any
        // pending reply mismatch and be dropped.
        currentKeyword = keyword;
        if (TextUtils.isEmpty(currentKeyword)) {
            Log.w("SearchActivity", " getSearchResult() keyWord is empty");
            return;
        }

        showProgress();
        TongJi.onEvent(this, "search", keyword);
        dataManager.search(getBaseContext(), searchHandler, currentKeyword, searchType);
    }

    private void onSearchTextChanging() {
        hideProgress();
    }

    private void searchHotword(CharSequence hotword) {
        if (!TextUtils.isEmpty(hotword)) {

            // Hotword searches always use type 0, whatever type the IME last reported.
            searchType = 0;
            searchInputLayout.setSearchString(hotword);
        } else {
            Log.w("SearchActivity", " selectedKeywordSearch() keyword is empty");
        }
    }

    private void showSearchResult() {
        // Replies can arrive after the activity is finishing or its state is saved. The
        // isFinishing check stops the work, and commitAllowingStateLoss keeps the later
        // transactions from throwing.
        if (isFinishing()){
            return;
        }
        hideProgress();
        getSupportFragmentManager().beginTransaction().hide(recommendFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().show(resultFragment).commitAllowingStateLoss();

        resultFragment.showResult(dataManager, "222");
    }

    private void showRecommendFragment() {
        // Returning early keeps visible recommendations from triggering a reset of the results.
        if (recommendFragment.isVisible()) {
            return;
        }

        resultFragment.reset();
        getSupportFragmentManager().beginTransaction().hide(resultFragment).commit();

        getSupportFragmentManager().beginTransaction().show(recommendFragment).commit();
        // Focus goes back to the last hotword clicked, and only once, since the reference is then
        // cleared.
        if (lastClickedView != null) {
            lastClickedView.requestFocus();
            lastClickedView = null;
        }
    }

    private void showProgress() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        searchProgress.setVisibility(View.GONE);
    }

    private void handleIntent(Intent intent) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, including returns from other screens, not only when first
        // opened.
        TongJi.onEvent(this, "openSearch");
    }

    @Override
    public void onResultSelected(int index) {

    }
}
