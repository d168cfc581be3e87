/*
 * Checks that Win8LayoutManager, given positions by Win8PositionHelper, stacks full-width rows in
 * a vertical RecyclerView and scrolls them. The helper gets the row models only after the first
 * layout, so a second layout pass is needed before positions are checked. Each row should sit one
 * row height below the previous row and span the list's width.
 */
package com.zalveno.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.utils.LayoutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Win8LayoutManagerTest {

    @Test
    public void rowsAreLaidOutOneUnderAnotherAndScrollUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        Win8PositionHelper positionHelper = new Win8PositionHelper(list);
        Win8LayoutManager layoutManager = new Win8LayoutManager(LinearLayoutManager.VERTICAL, positionHelper);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(1280, 720));
        shadowOf(Looper.getMainLooper()).idle();
        // Full-width rows, as the page's banners are.
        List<IModel> rows = new ArrayList<IModel>();
        for (int i = 0; i < 20; i++) {
            MetroListData row = new MetroListData();
            row.setViewType(1001);
            rows.add(row);
        }
        // The twenty models match the adapter's twenty items. requestLayout and the idle after it
        // make the manager lay the list out again with these positions.
        positionHelper.layoutItems(rows);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        int rowHeight = LayoutUtils.getAdapterHeight(activity, 180);
        // Row 1 starts one row height down, which means row 0 fills the space from 0 to rowHeight.
        assertEquals(rowHeight, layoutManager.findViewByPosition(1).getTop());
        assertEquals(list.getWidth(), layoutManager.findViewByPosition(1).getWidth());

        // Scrolling by five row heights moves row 5 from 5 × rowHeight to the top, and row 6
        // follows one height lower. Row 0 is now wholly above the list and is no longer a child,
        // so findViewByPosition returns null for it.
        list.scrollBy(0, rowHeight * 5);
        assertEquals(0, layoutManager.findViewByPosition(5).getTop());
        assertEquals(rowHeight, layoutManager.findViewByPosition(6).getTop());
        assertNull(layoutManager.findViewByPosition(0));
    }
}
