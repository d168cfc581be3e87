/*
 * Lists the stored "history" records in a focusable grid and lets the user open one or clear them
 * all. onCreate builds the views and adapter once, and onResume reloads the records from
 * HFRecordManager every time, so the list shows changes made while another screen was on top. Each
 * row carries its record as the tag of its inner layout, and a click calls that record's open
 * method. Clearing goes through a confirm dialog whose OK button runs clearHistory. As the
 * IAppBaseCallback, it also answers a play-url reply by starting playback.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.SearchResultGVAdapter;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.tools.xmpp.PlayUrlParcer;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.wellenia.tools.OtherTools;

public class HistoryActivity extends ActivityBase implements IAppBaseCallback {

	/**
	 * Applied to every row's type label; nothing in this class changes it, so the type text is set
	 * but stays hidden.
	 */
	private int typeVisibility = View.INVISIBLE;
	private TextView deleteButton;
	private RelativeLayout noContentLayout;

	private List<HFRecordContent> records = null;
	private FocusGridView gridView = null;

	private SearchResultGVAdapter<HFRecordContent> adapter = null;

	private boolean fromMain = false;

	/**
	 * Turns a record's modified time in milliseconds into display text, using the pattern held in
	 * the date_format string resource.
	 */
	private String formatTime(long time) {
		// 星期几
		Date d = new Date(time);
		AppUtils.getWeek(d);

		Calendar tempCal = Calendar.getInstance();
		tempCal.setTimeInMillis(time);
		tempCal.get(Calendar.YEAR);

		SimpleDateFormat formatter = new SimpleDateFormat(
				getString(R.string.date_format));
		return formatter.format(d);
	}

	private void initAdapter() {
		final int iHeight = getResources().getDimensionPixelSize(
				R.dimen.d_80dp);
		adapter = new SearchResultGVAdapter<HFRecordContent>();
		// Rows are built by getItemView at a fixed height of d_80dp in pixels, read once here
		// rather than for each row.
		adapter.setViewFactory((position, item, convertView, parent) -> getItemView(iHeight, position, item, convertView, parent));
		this.gridView.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
		this.gridView.setFocusMovingDuration(200);
		((FocusGridView) this.gridView).setAdapter(adapter);

		// The focus scale is enlarged only on KitKat or later, when AppUtils.isChinaMobile is
		// false and the configured channel is not CHANNEL_SHARP; otherwise the grid keeps its
		// default scale.
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt >= Build.VERSION_CODES.KITKAT && !AppUtils.isChinaMobile()
				&& Config.getInstance().getChannel() != ChannelEnum.CHANNEL_SHARP) {
			gridView.setFocusScale(1.06f, 1.04f);
		}
	}

	private void initDeleteButton() {
		deleteButton = (TextView) findViewById(R.id.history_delete);
		deleteButton.setFocusable(true);
		deleteButton.setOnClickListener(
				v -> onDeleteClick(v));
	}

	private View getItemView(final int iHeight, final int position, final HFRecordContent item, View convertView,
							 ViewGroup parent) {
		// Only a newly inflated row gets the full-width, iHeight-tall params, because inflating
		// with a null parent leaves it with none; recycled rows already have them.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.layout_hf_record_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeight));
		}

		((TextView) convertView.findViewById(R.id.hf_record_item_content)).setText(item.getContentName());
		TextView tvType = (TextView) convertView.findViewById(R.id.hf_record_item_type);
		tvType.setVisibility(typeVisibility);
		tvType.setText(item.getContentType().name());
		((TextView) convertView.findViewById(R.id.hf_record_item_time)).setText(formatTime(item.getDateModified()));

		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.hf_record_item_layout);
		// The record travels with the row as its tag, so the one shared itemClickListener can find
		// the clicked record without knowing the position.
		layout.setTag(item);
		layout.setOnClickListener(itemClickListener);
		return convertView;
	}

	/**
	 * Runs only when records is non-null. It empties the in-memory list, removes the stored
	 * "history" type and switches to the empty state. The view argument is not used and arrives as
	 * null from dismissAndRun.
	 */
	private void clearHistory(View v) {
		if (records != null) {
			records.clear();
			HFRecordManager.removeRecordsByType(getBaseContext(), "history");
			adapter.setItems(records);
			adapter.notifyDataSetChanged();
			deleteButton.setVisibility(View.INVISIBLE);
			noContentLayout.setVisibility(View.VISIBLE);
		}
	}

	private void onDeleteClick(View view) {
		showConfirmDialog(R.string.hf_clear_hint_history, (v) -> clearHistory(v));
	}

	private View.OnClickListener itemClickListener = (view) -> onItemClick(view);

	private static void onItemClick(View view) {
		((HFRecordContent) view.getTag()).open(view.getContext());
	}

	private void focusGrid() {
		gridView.requestFocus();
	}

	private void onBackClick(View v) {
		// Started with from_main true, it hands a to_main flag back to the caller and finishes;
		// otherwise it starts MainActivity with a to_main extra and does not finish this activity.
		if (fromMain) {
			Intent i = new Intent();
			i.putExtra("to_main", true);
			setResult(RESULT_OK, i);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("to_main", 100);
			intent.setClass(HistoryActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Positive-button action: the dialog closes first, then the listener runs with a null view;
	 * with a null listener the dialog just closes.
	 */
	private static void dismissAndRun(View.OnClickListener listener, DialogInterface dialog, final int which) {
		dialog.dismiss();
		if (listener != null)
			listener.onClick(null);
	}

	private void loadRecords() {
		records = HFRecordManager.getRecords(getBaseContext(), "history", "");
        // A null or empty result hides the delete button and shows the no-content layout; the
        // adapter still receives the list, so rows from an earlier load go away.
        if (records == null || records.isEmpty()) {
			deleteButton.setVisibility(View.INVISIBLE);
			noContentLayout.setVisibility(View.VISIBLE);
			adapter.setItems(records);
			adapter.notifyDataSetChanged();
            return;
        }

		deleteButton.setVisibility(View.VISIBLE);
		noContentLayout.setVisibility(View.INVISIBLE);
		adapter.setItems(records);
		adapter.notifyDataSetChanged();

		// Focus is posted to the grid 200 ms after the adapter is notified, and only when there
		// are rows to focus.
		gridView.postDelayed(() -> focusGrid(), 200);
	}

	private void initViews() {
		noContentLayout = (RelativeLayout) findViewById(R.id.history_no_content);
		gridView = (FocusGridView) findViewById(R.id.history_content);

		View backBtn = (Button) findViewById(R.id.btn_hf_clear);
		// Read once here; onBackClick uses it to choose between returning a result and starting
		// MainActivity.
		fromMain = getIntent().getBooleanExtra("from_main", false);
		backBtn.setOnClickListener(
				v -> onBackClick(v));

		initAdapter();
		initDeleteButton();
	}

	private void showConfirmDialog(int hintMsgResID, View.OnClickListener listener) {
		// No dialog is shown once the activity is finishing.
		if (HistoryActivity.this.isFinishing()) {
			return;
		}

		new CustomDialog.Builder(HistoryActivity.this).setLayoutResId(R.layout.normal_view_dialog)
				.setFocusDrawableResId(0)
				.setCustomView(View.inflate(this, R.layout.view_dialog, null))
				.setMessage(getResources().getString(hintMsgResID))
				.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
				.setPositiveButton(R.string.ok, (dialog, which) -> dismissAndRun(listener, dialog, which))
				.create()
				.show();
	}

	@Override
	protected String getPageName2() {
		return "HistoryActivity";
	}

	@Override
	public void onProtocolSucceed(IProtocol p) {
		// Only GetContentTVPlayUrl replies are handled. A null model shows the error toast.
		// Otherwise PlayUrlParcer gets the first try with the play URL, and OtherTools.playVideo
		// runs only when that returns false, using the record kept on the request.
		if (p instanceof GetContentTVPlayUrl) {
			GetContentTVPlayUrlData data = (GetContentTVPlayUrlData) p.getModel();
			if (data == null) {
				Toast.makeText(getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
				return;
			}
			ContentBase item = (HFRecordContent) ((GetContentTVPlayUrl) p).getContent();
			if (!PlayUrlParcer.startFromPlayUrl(getBaseContext(), data.getPlayInfo().getPlayUrl().toString())) {
				OtherTools.playVideo(getBaseContext(), item.getContentId(), String.valueOf(item.getContentType()),
						item.getContentName(), data.getPlayInfo().getPlayUrl().toString());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading here rather than in onCreate refreshes the grid each time the screen comes back
		// into view.
		loadRecords();
	}

	@Override
	public void onProtocolFailed(IProtocol cmd) {
		Toast.makeText(getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onHttpFailed(IProtocol cmd) {
		Toast.makeText(getBaseContext(), R.string.data_error_tips, Toast.LENGTH_LONG).show();
	}

}
