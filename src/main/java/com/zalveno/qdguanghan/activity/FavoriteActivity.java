/*
 * Shows the stored "favorite" records in a focusable grid and reloads them from HFRecordManager on
 * every onResume. Depending on whether any records exist, it shows either the grid with a delete
 * button or an empty view. Tapping a grid item calls the record's own open method. The delete
 * button asks for confirmation in a CustomDialog and, on OK, clears both the in-memory list and
 * the stored records. As an IAppBaseCallback it also handles play-URL protocol results, and shows
 * an error toast when a request fails.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.List;

import net.wellenia.tools.OtherTools;

public class FavoriteActivity extends ActivityBase implements IAppBaseCallback {
    private TextView deleteButton;
    private RelativeLayout emptyView;
    /**
     * Stays null until the first onResume, which is why clearFavorites checks it before clearing.
     */
    private List<HFRecordContent> favorites = null;
    private FocusGridView gridView = null;
    private SearchResultGVAdapter<HFRecordContent> gridAdapter = null;
    /**
     * Set from the "from_main" intent extra in initViews, and decides which path onBackClicked
     * takes.
     */
    private boolean fromMain = false;

    @Override
    protected String getPageName2() {
        return "FavoriteActivity";
    }

    /**
     * Called from initViews after gridView has been looked up; run any earlier and gridView would
     * still be null. A focus scale of 1.1 draws the focused cell 10% larger than the others.
     */
    private void setupAdapter() {
        this.gridAdapter = new SearchResultGVAdapter<>();
        this.gridAdapter.setViewFactory(this::bindItemView);
        this.gridView.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        this.gridView.setFocusMovingDuration(200L);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setFocusScale(1.1F, 1.1F);
    }

    /**
     * The click only opens the confirmation dialog; records are cleared later, from the dialog's
     * OK button.
     */
    private void setupDeleteButton() {
        this.deleteButton = (TextView)this.findViewById(R.id.favorite_delete);
        this.deleteButton.setOnClickListener(this::confirmClear);
    }

    /**
     * Reuses convertView when the grid passes one in. The record is stored as the tag of the
     * rl_favo layout so that itemClickListener can find it from the clicked view.
     */
    private View bindItemView(int position, HFRecordContent content, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.getLayoutInflater().inflate(R.layout.hf_record_favorite, (ViewGroup)null);
        }

        TextView title = (TextView)convertView.findViewById(R.id.item_favorite_content);
        title.setText(content.getContentName());
        RelativeLayout fav = (RelativeLayout)convertView.findViewById(R.id.rl_favo);
        fav.setTag(content);
        fav.setOnClickListener(this.itemClickListener);
        TextView price = (TextView)convertView.findViewById(R.id.item_favorite_price);
        // Video, live and channel entries hide the price, every other type shows it.
        switch(content.getContentType()) {
            case VIDEO:
            case LIVE:
            case LIVECHANNEL:
                price.setVisibility(View.GONE);
                break;
            default:
                price.setVisibility(View.VISIBLE);
        }

        // A non-empty price text is shown as given after "¥". Otherwise getPrice is formatted to
        // two decimals, so 12.5 becomes "¥12.50".
        String priceText = content.getPriceText();
        if (!TextUtils.isEmpty(priceText)) {
            price.setText("¥" + priceText);
        } else {
            price.setText(String.format("¥%.2f", Double.valueOf(content.getPrice())));
        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.item_favorite_img);
        ImageView playlogo = (ImageView)convertView.findViewById(R.id.playlogo);
        // The play logo is made visible only when the record has a play URL.
        if (!TextUtils.isEmpty(content.getPlayUrl())) {
            playlogo.setVisibility(View.VISIBLE);
        }

        // Loads the first non-empty image URL, trying poster, then cover, then icon. If all three
        // are empty the ImageView is left untouched.
        if (!TextUtils.isEmpty(content.getPosterUrl())) {
            Glide.with(this.getBaseContext()).load(content.getPosterUrl()).into(imageView);
        } else if (!TextUtils.isEmpty(content.getCoverUrl())) {
            Glide.with(this.getBaseContext()).load(content.getCoverUrl()).into(imageView);
        } else if (!TextUtils.isEmpty(content.getIconUrl())) {
            Glide.with(this.getBaseContext()).load(content.getIconUrl()).into(imageView);
        }

        return convertView;
    }

    /**
     * The view argument is unused; confirmDialog calls this with null. The emptied list is handed
     * back to the adapter, so the grid redraws with no items.
     */
    private void clearFavorites(View view) {
        if (this.favorites != null) {
            this.favorites.clear();
            HFRecordManager.removeRecordsByType(this.getBaseContext(), "favorite");
            this.gridAdapter.setItems(this.favorites);
            this.gridAdapter.notifyDataSetChanged();
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pairs the favorite-specific hint text with clearFavorites as the action for the OK button.
     */
    private void confirmClear(View view) {
        showClearDialog(R.string.hf_clear_hint_favorite, this::clearFavorites);
    }

    /**
     * Only views whose tag is an HFRecordContent (set in bindItemView) open anything; a view with
     * any other tag, or none, is ignored.
     */
    private static void openFavoriteContent(View v) {
        Object tag = v.getTag();
        if (tag instanceof HFRecordContent) {
            ((HFRecordContent)tag).open(v.getContext());
        }

    }

    private void requestGridFocus() {
        this.gridView.requestFocus();
    }

    /**
     * When started from main, it returns RESULT_OK (-1) with to_main=true and finishes. Otherwise
     * it starts MainActivity with to_main as the int 100, and this activity is not finished.
     */
    private void onBackClicked(View view) {
        Intent intent = new Intent();
        if (this.fromMain) {
            intent.putExtra("to_main", true);
            this.setResult(-1, intent);
            this.finish();
        } else {
            intent.putExtra("to_main", 100);
            intent.setClass(this, MainActivity.class);
            this.startActivity(intent);
        }

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog before running the action. The listener gets a null view, and a null
     * listener just closes the dialog.
     */
    private static void confirmDialog(View.OnClickListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(null);
        }

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views. Records
        // are not loaded here but in onResume.
        this.setContentView(R.layout.activity_favorite);
        this.initViews();
    }

    /**
     * Reads "favorite" records, passing an empty string as the third argument. A null or empty
     * result takes the empty branch.
     */
    private void loadFavorites() {
        this.favorites = HFRecordManager.getRecords(this.getBaseContext(), "favorite", "");
        if (this.favorites != null && !this.favorites.isEmpty()) {
            this.deleteButton.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.INVISIBLE);
            this.gridAdapter.setItems(this.favorites);
            this.gridAdapter.notifyDataSetChanged();
            // The grid asks for focus 200 ms later, posted on the grid's queue, after the adapter
            // has been told its data changed.
            this.gridView.postDelayed(() -> {
                this.requestGridFocus();
            }, 200L);
        } else {
            // The grid is emptied and the empty view is shown in this branch.
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.gridAdapter.setItems(this.favorites);
            this.gridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * emptyView and gridView are assigned before setupDeleteButton and setupAdapter run, because
     * those methods and loadFavorites use them. The btn_hf_clear button is wired to onBackClicked.
     */
    private void initViews() {
        this.emptyView = (RelativeLayout)this.findViewById(R.id.favorite_no_content);
        this.gridView = (FocusGridView)this.findViewById(R.id.favorite_content);
        Button back = (Button)this.findViewById(R.id.btn_hf_clear);
        this.fromMain = this.getIntent().getBooleanExtra("from_main", false);
        back.setOnClickListener((view) -> {
            this.onBackClicked(view);
        });
        this.setupDeleteButton();
        this.setupAdapter();
    }

    /**
     * Shows nothing once the activity is finishing. The positive button, labelled cancel, only
     * dismisses. The negative button, labelled ok, dismisses and then runs the listener.
     */
    private void showClearDialog(int resId, View.OnClickListener listener) {
        if (!this.isFinishing()) {
            (new CustomDialog.Builder(this)).setLayoutResId(R.layout.normal_view_dialog).setFocusDrawableResId(0).setCustomView(View.inflate(this, R.layout.view_dialog, (ViewGroup)null)).setMessage(this.getResources().getString(resId)).setPositiveButton(R.string.cancel, FavoriteActivity::dismissDialog).setNegativeButton(R.string.ok, (dialog, which) -> confirmDialog(listener, dialog, which)).create().show();
        }
    }

    @Override
	protected void onResume() {
        // Reloading on every resume makes favorites added or removed elsewhere show up when the
        // user returns to this screen.
        super.onResume();
        this.loadFavorites();
    }

    @Override
	public void onProtocolSucceed(IProtocol protocol) {
        // Only play-URL results are handled. A URL that PlayUrlParcer does not start is handed to
        // OtherTools.playVideo.
        if (protocol instanceof GetContentTVPlayUrl) {
            // A null model means no playable data came back, so only the error toast is shown.
            GetContentTVPlayUrlData playUrl = (GetContentTVPlayUrlData)protocol.getModel();
            if (playUrl == null) {
                Toast.makeText(this.getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
            } else {
                // The record attached to the protocol supplies the id, type and name used by the
                // fallback player call.
                HFRecordContent content = (HFRecordContent)((GetContentTVPlayUrl)protocol).getContent();
                if (!PlayUrlParcer.startFromPlayUrl(this.getBaseContext(), playUrl.getPlayInfo().getPlayUrl().toString())) {
                    OtherTools.playVideo(this.getBaseContext(), content.getContentId(), String.valueOf(content.getContentType()), content.getContentName(), playUrl.getPlayInfo().getPlayUrl().toString());
                }
            }
        }

    }

    @Override
	public void onHttpFailed(IProtocol protocol) {
        // Both failure callbacks show the same data_error_tips toast for a long duration; the
        // literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.getBaseContext(), R.string.data_error_tips, 1).show();
    }

    @Override
	public void onProtocolFailed(IProtocol protocol) {
        Toast.makeText(this.getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * already exists by the time bindItemView attaches it.
     */
    private final View.OnClickListener itemClickListener = (v) -> {
        openFavoriteContent(v);
    };
}
