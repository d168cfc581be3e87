/*
 * Scroll view that shows a single section through a SubjectAdapter and scrolls further when moving
 * up to the top child.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.SubjectAdapter;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;
import com.zalveno.widget.Win8FocusScrollView;

import java.util.ArrayList;
import java.util.List;

public class SubjectLayout extends Win8FocusScrollView {
	private SubjectAdapter adapter2;
	MetroPageLayout pageLayout;
	Context context;
	public SubjectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		adapter2 =  new SubjectAdapter();
		setAdapter(adapter2);
		setFocusHighlightDrawable(R.drawable.new_focus_highlight);
	}
	/**
	 * Direction of the last arrowScroll, read when computing the scroll delta; -1 before any arrow
	 * key.
	 */
	int scrollDirection = -1;
	@Override
	public boolean arrowScroll(int direction) {
		scrollDirection = direction;
		return super.arrowScroll(direction);
	}
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		int scrollDelta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        if (scrollDelta == 0) return 0;
        int parentTop = getPaddingTop();
        // Moving up to a child at or above the top padding scrolls a further paddingTop. Example:
        // a delta of -120 with padding 30 becomes -150.
        if(scrollDirection == View.FOCUS_UP && rect.top <= parentTop) {
            scrollDelta = scrollDelta - parentTop;
        }
        return scrollDelta;
	}
	@Override
	public void onItemViewAttached(View view) {
		if (view instanceof LinearLayout) {
			LinearLayout container = (LinearLayout) view;
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				if (child instanceof MetroPageLayout) {
					pageLayout = (MetroPageLayout) child;
					return;
				}
			}
		}
	}
	


	@Override
	public void onScrollStateChanged(int newState) {
		
	}

	public void loadData(MetroListData data) {
		// Forces view type 1004 and wraps the section in a one-item list for the adapter.
		data.setViewType(1004);
		List subjects = new ArrayList<MetroListData>();
		subjects.add(data);
        adapter2.setItems(subjects);
		adapter2.notifyDataSetChanged();
	}

}
