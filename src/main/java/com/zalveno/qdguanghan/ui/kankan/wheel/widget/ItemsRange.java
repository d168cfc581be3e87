/*
 * An immutable pair of a first index and a count that WheelView uses to decide which item views to
 * keep.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

/**
 * Range of wheel items: the indexes from first to first + count - 1.
 */
public class ItemsRange {
	// First item number
	private int first;

	// Items count
	private int count;

	/**
	 * Constructor
	 *
	 * @param first the number of first item
	 * @param count the count of items
	 */
	public ItemsRange(int first, int count) {
		this.first = first;
		this.count = count;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		// e.g. first 3 and count 7 give 3 to 9. With count 0 the last index is first - 1, so
		// contains is false for every index.
		return first + count - 1;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Tests whether item is contained by range
	 *
	 * @param index the item number
	 * @return true if item is contained
	 */
	public boolean contains(int index) {
		return index >= getFirst() && index <= getLast();
	}
}
