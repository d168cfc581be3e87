/*
 * Turns wheel items into text rows. Subclasses supply getItemText and getItemsCount. getItem(int,
 * View, ViewGroup) inflates a row or reuses the given one, finds its text view and fills it. The
 * item resource must be set before the first row is inflated. The item text resource picks the
 * TextView inside the row, or is 0 when the row is itself a TextView.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelAdapter;

/**
 * Wheel adapter whose items are texts shown in a layout resource (the item resource) with a text
 * view in it (the item text resource; 0 when the whole item is the text view).
 */
public abstract class AbstractWheelTextAdapter implements WheelAdapter {
	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Returns the text of the item of the index
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public String getItem(int index) {
		CharSequence text = getItemText(index);
		// A null item text gives a null item, not the string "null".
		return text == null ? null : text.toString();
	}

	/**
	 * The view of the item of the index, made from convertView when it is given. An index out of
	 * the items gives an item with no text, which keeps the wheel's rows in place at its ends.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Only a missing row is inflated. The parent is passed for layout params but the row is
		// not attached to it, since attachToRoot is false.
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		// With a text resource of 0 the whole row is cast to TextView, so the item resource must
		// then be a TextView itself.
		TextView textView = (TextView) (itemTextResourceId == 0 ? convertView
				: convertView.findViewById(itemTextResourceId));
		// For example, index -1 or index getItemsCount() shows empty text without ever calling
		// getItemText.
		textView.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
		return convertView;
	}
}
