package net.wellenia.part;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.zalveno.bylshop.R;

import net.wellenia.tools.OtherTools;

/**
 * List that zooms the selected child to 110% and relays selection and focus changes to a
 * CustomOnItemSelectListener.
 */
public class CustomExpandableListView extends ExpandableListView implements
		AdapterView.OnItemSelectedListener {

	private CustomOnItemSelectListener listener;

	private int selectedPosition;// 选中项下标

	protected CustomExpandableListView() {
		super(null);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
	}

	public interface CustomOnItemSelectListener {

		/**
		 * Callback method to be invoked when an item in this AdapterView has been
		 * selected.
		 * 
		 * @param parent
		 *            The AdapterView where the selection happened
		 * @param view
		 *            The view within the AdapterView that was selected
		 * @param position
		 *            The position of the view in the adapter
		 * @param id
		 *            The row id of the item that is selected
		 */
		void onItemSelected2(AdapterView<?> parent, View view, int position,
				long id);

		/**
		 * Callback method to be invoked when the selection disappears from this
		 * view.
		 * 
		 * @param parent
		 *            The AdapterView that now contains no selected item.
		 */
		void onNothingSelected2(AdapterView<?> parent);

		void onChildFocusGained(View view);

		void onChildFocusLost(View view);
	}

	/**
	 * Scales every visible child tagged "1" back from 1.1 to 1.0 over 200 ms and retags it "0", so
	 * only the next selection stays enlarged.
	 */
	private void resetZoomedItems() {
		for (int i = 0; i < this.getChildCount(); i++) {
			View linLayout = this.getChildAt(i);
			String zoomed = (String) linLayout.getTag(R.id.key_zoomed);
			if (zoomed != null && zoomed.equals("1")) {
				Animation animation = OtherTools.createScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, 200);
				// Keep the end scale; without fill-after the view would jump back to its zoomed
				// size when the animation ends.
				animation.setFillAfter(true);
				linLayout.startAnimation(animation);
				linLayout.setTag(R.id.key_zoomed, "0");
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
								  Rect previouslyFocusedRect) {
		// On gaining focus, focus passes to the child at selectedPosition and super is skipped;
		// super runs only if no such child exists.
		if (gainFocus) {
			View ch = this.getChildAt(selectedPosition);
			if (ch != null) {
				ch.requestFocus();
				if (listener != null) {
					listener.onChildFocusGained(ch);
				}
				return;
			}
		} else {
			View ch = this.getChildAt(selectedPosition);
			// On losing focus, super is skipped only when both the child and a listener are
			// present.
			if (ch != null && listener != null) {
				listener.onChildFocusLost(ch);
				return;
			}
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Reset first so that at most one child carries the zoom tag.
		this.resetZoomedItems();
		View newSelectedChild = this.getChildAt(position - this.getFirstVisiblePosition());
		if (newSelectedChild != null) {
			Animation animation = OtherTools.createScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 200);
			animation.setFillAfter(true);
			newSelectedChild.startAnimation(animation);
			newSelectedChild.setTag(R.id.key_zoomed, "1");
			// selectedPosition changes only when a child view exists at this index.
			selectedPosition = position - this.getFirstVisiblePosition();
		}
		if (listener != null) {
			listener.onItemSelected2(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		this.resetZoomedItems();
		if (listener != null) {
			listener.onNothingSelected2(parent);
		}
	}

	public void setCustomOnItemSelectListener(CustomOnItemSelectListener l) {
		listener = l;
	}

}
