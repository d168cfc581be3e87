package com.zalveno.qdguanghan.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.SeriesAdapter;
import com.zalveno.tvui.widget.FocusGridView;

/**
 * Shows a grid of episode numbers, one cell per series entry of the first content in the given
 * detail. Clicking a cell records its zero-based position and dismisses the dialog. The cancel
 * button dismisses without recording anything. Callers read getSelectedIndex after dismissal, and
 * the value stays -1 unless a cell was clicked.
 */
public class SeriesDialog extends Dialog {

    private final String tag = "SeriesDialog";
    private FocusGridView gridView;
    private SeriesAdapter adapter;
    private int focusPosition;
    int selectedIndex = -1; //选中的

    public SeriesDialog(Context context, GetContentDetailData detail) {
        super(context, R.style.SeriesDialogStyle);

        // A null detail leaves the count at 0, so the grid is shown empty.
        int gridCount = 0;
        if (detail != null) {
            GetContentDetailData.Content content = (GetContentDetailData.Content) detail.getContentList().get(0);
            gridCount = content.getSeriesCount();
        }
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        adapter = new SeriesAdapter();
        adapter.setCount(gridCount);

        adapter.setViewFactory(new SeriesAdapter.ViewInterface() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Holder pattern: a new cell is inflated only when no recycled view is passed in,
                // and recycled views carry their TextView in the tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.layout_item_series_dialog_gridview, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.series_dialog_gv_item_tv);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Labels are one-based: position 0 shows "1".
                holder.textView.setText(String.valueOf(position + 1));
                holder.textView.setFocusable(true);
                // The listener is set again on every bind, so a recycled cell reports its current
                // position and not the one it was first created for.
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        dismiss();
                    }
                });
                return convertView;
            }
        });
        focusPosition = 0;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_series_dialog);
        if (adapter != null) {
            gridView = (FocusGridView) this.findViewById(R.id.series_dialog_gridv);
            gridView.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
            gridView.setFocusShadowDrawable(R.drawable.newui_focus_shadow);
            gridView.setFocusMovingDuration(100);
            gridView.setAdapter(adapter);
        }
        // 取消按钮
        findViewById(R.id.series_dialog_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        // 显示默认焦点
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                if (gridView != null) {
                    gridView.setSelection(focusPosition);
                }
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    final class ViewHolder {
        TextView textView;
    }
}
