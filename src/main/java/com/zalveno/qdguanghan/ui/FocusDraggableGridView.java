/*
 * Lets a focus grid swap the selected item with a neighbour by D-pad while move mode is on.
 * onKeyDown picks a target index from the key and the grid shape, lets FocusGridView handle the
 * key, then plays two 100 ms translate animations. These slide the selected child and the target
 * child toward each other's places. When the selected item's animation ends, the from and to
 * indexes and views are recorded through the setters. setFromIndex turns move mode on and
 * setToIndex turns it off, so after one swap readyMove is false until it is set again.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.zalveno.qdguanghan.page.item.DragItemView;
import com.zalveno.tvui.widget.FocusGridView;

public class FocusDraggableGridView extends FocusGridView {
	private boolean readyMove = false;
	private int fromIndex = -1;
	private int toIndex = -1;
	private View fromView;
	private View toView;
	
	public FocusDraggableGridView(Context context) {
		super(context);
		init();
	}

	public FocusDraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusDraggableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		// Uses the same value, 100, as the swap animation durations below.
		super.setFocusMovingDuration(100);
	}
	
	
	public boolean isReadyMove() {
		return readyMove;
	}

	
	public int getFromIndex() {
		return fromIndex;
	}

	
	public View getFromView() {
		return fromView;
	}

	
	public int getToIndex() {
		return toIndex;
	}

	
	public View getToView() {
		return toView;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);	
		if(!readyMove)
			return;  
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		final int selectedIndex = getSelectedItemPosition();
		// This local target shadows the toIndex field; the field changes only when the animation
		// ends.
		int toIndex = -1;
		int numColumns = getNumColumns();
		if(readyMove){
			// Rows are rounded up, and the tail counts the items in the last partial row: 10
			// children in 4 columns give 3 rows and a tail of 2.
			int childCountRow = getChildCount() / numColumns + (getChildCount() % numColumns == 0 ? 0 : 1);
			int tailColumnCount = getChildCount() % numColumns;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if(selectedIndex - numColumns >= 0)
					toIndex = selectedIndex - numColumns;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Moves one row down if that index exists. Otherwise, from the row above a partial
				// last row where nothing sits below, the target is the last child: with 10
				// children and 4 columns, index 6 or 7 goes to 9.
				if(selectedIndex >= 0 && selectedIndex + numColumns < getChildCount() )
					toIndex = selectedIndex + numColumns;
				else if(childCountRow > 1 && tailColumnCount > 0 && getChildCount() - numColumns <= selectedIndex && selectedIndex < getChildCount() - tailColumnCount)
					toIndex = getChildCount() - 1;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Blocked in the first column: with 4 columns, index 4 cannot move left.
				if(selectedIndex % numColumns != 0 && selectedIndex > 0)
					toIndex = selectedIndex - 1;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Blocked in the last column and on the last child.
				if(selectedIndex % numColumns != numColumns - 1 && selectedIndex < getChildCount() - 1)
					toIndex = selectedIndex + 1;
				break;
			}
		}
		// Called before animating, so the selection has already moved when the animations start;
		// the indexes captured above are the values from before the key press.
		boolean keyDownResult =  super.onKeyDown(keyCode, event);
		//one item view animation move
		if(toIndex != -1){
			final int targetIndex = toIndex;
			// Indexes are adapter positions, mapped to child positions through the first visible
			// position.
			final View selectedItemView = getChildAt(selectedIndex - getFirstVisiblePosition());
			// Both children must be DragItemView instances, or the casts that follow throw
			// ClassCastException.
			final View toItemView = getChildAt(toIndex - getFirstVisiblePosition());
			((DragItemView)toItemView).setDragging(true);
			((DragItemView)toItemView).setDragging(false);
				
			final float fromItemX =  selectedItemView.getX();
			final float fromItemY =  selectedItemView.getY();
			
			final float toItemX =  toItemView.getX();
			final float toItemY =  toItemView.getY();
		
			int animLeft = selectedItemView.getLeft();
			int animRight = selectedItemView.getRight();
			int animTop = selectedItemView.getTop();
			int animBottom = selectedItemView.getBottom();

			int toAnimLeft = toItemView.getLeft();
			int toAnimRight = toItemView.getRight();
			int toAnimTop = toItemView.getTop();
			int toAnimBottom = toItemView.getBottom();

			// Each offset is the difference between the two views' positions, so each view slides
			// exactly onto the other's place. A view animation moves only the drawing, and without
			// fill-after each view snaps back when it ends.
			TranslateAnimation selectedAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, toItemX - fromItemX,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, toItemY - fromItemY);
			selectedAnimation.setInterpolator(new android.view.animation.LinearInterpolator());
			selectedAnimation.setDuration(100);
			selectedAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// setFromIndex turns readyMove on and setToIndex right after turns it off, so
					// the order of these calls decides the final mode.
					FocusDraggableGridView.this.setFromIndex(selectedIndex);
					FocusDraggableGridView.this.setFromView(selectedItemView);
					FocusDraggableGridView.this.setToIndex(targetIndex);
					FocusDraggableGridView.this.setToView(toItemView);
				}
			});
			
			
				selectedItemView.startAnimation(selectedAnimation);
				TranslateAnimation toItemAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, fromItemX - toItemX,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, fromItemY - toItemY);
				toItemAnimation.setInterpolator(new android.view.animation.LinearInterpolator());
				toItemAnimation.setDuration(100);
				toItemAnimation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				toItemView.startAnimation(toItemAnimation);	
		}


		return keyDownResult;
	}
	
	

	public void setFromIndex(int fromIndex) {
		setReadyMove(true);
		this.fromIndex = fromIndex;
	}

	
	public void setFromView(View fromView) {
		this.fromView = fromView;
	}

	public void setReadyMove(boolean readyMove) {
		this.readyMove = readyMove;
	}

	
	public void setToIndex(int toIndex) {
		setReadyMove(false);
		this.toIndex = toIndex;
	}

	
	public void setToView(View toView) {
		this.toView = toView;
	}
}
