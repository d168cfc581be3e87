/*
 * Static helpers for views on a focus-driven UI: converting dp to pixels, finding focused or
 * focusable views, testing ancestry, containment and on-screen visibility, measuring a child's box
 * relative to a parent, classifying remote keys and building a shake animation.
 * computeRelativeRect and getChildIndex both rely on isDescendantOf, which walks the parent chain
 * upward, and getInsetRect goes through computeRelativeRect. Geometry is done in window
 * coordinates from getLocationInWindow, and isOnScreen shares one static Rect across calls.
 */
package com.zalveno.tvui.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class UIUtils
{
   /**
    * Reused by every isOnScreen call instead of being allocated each time, so concurrent callers
    * would share and overwrite it.
    */
   private static Rect screenRect;

   static 
   {
      UIUtils.screenRect = new Rect();
   }

   /**
    * Throwing even here blocks instances made by reflection, leaving the class purely static.
    */
   private UIUtils()
   {
      super();
      throw new IllegalStateException("UIUtils class");
   }

   /**
    * Returns a fresh Rect; when child is null or not under parent it comes back as (0, 0, 0, 0)
    * because computeRelativeRect leaves it untouched.
    */
   public static Rect getInsetRect(final View parent, final View child, final int inset)
   {
      final Rect rect = new Rect();
      computeRelativeRect(parent, child, inset, rect);
      return rect;
   }

   public static int dpToPx(final Context context, float dp)
   {
      // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.33 gives
      // 13.3 + 0.5 = 13.8, which truncates to 13; 10 dp at density 1.5 gives 15.
      return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
   }

   /**
    * Returns the focused view in a visible subtree, or null. It only descends into child groups that are not themselves focusable.
    */
   public static View findFocusedView(final ViewGroup parent)
   {
      // An invisible or gone group hides its whole subtree, so nothing below it counts as focused.
      if (parent.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (parent.isFocused()) {
         return parent;
      }
      View view = null;
      for (int i = 0; i < parent.getChildCount(); ++i) {
         final View child = parent.getChildAt(i);
         if (child.getVisibility() == View.VISIBLE) {
            if (child.isFocused()) {
               return child;
            }
            // A subtree that yields null does not end the loop; later siblings are still searched.
            if (!child.isFocusable() && child instanceof ViewGroup) {
               view = findFocusedView((ViewGroup)child);
               if (view != null) {
                  return view;
               }
            }
         }
      }
      return view;
   }

   /**
    * Returns the group itself when it is focusable, else the first focusable view of its visible
    * subtree, or null.
    */
   public static View findFocusableView(final ViewGroup parent)
   {
      if (parent.isFocusable()) {
         return parent;
      }
      for (int i = 0; i < parent.getChildCount(); ++i) {
         final View child = parent.getChildAt(i);
         if (child.getVisibility() == View.VISIBLE) {
            // Recursing on a child group returns that group at once when it is focusable, so a
            // focusable container wins over anything inside it.
            final View focusable = child instanceof ViewGroup ? findFocusableView((ViewGroup)child)
                  : (child.isFocusable() ? child : null);
            if (focusable != null) {
               return focusable;
            }
         }
      }
      return null;
   }

   /**
    * A negative selectedIndex returns position. If position is below childCount - 1 and
    * selectedIndex equals position, the result is childCount - 1. If position is at or past
    * childCount - 1 and selectedIndex is below childCount, the result is selectedIndex. Otherwise
    * position is kept. For example, (5, 2, 2) gives 4 and (5, 4, 1) gives 1.
    */
   public static int resolveFocusIndex(final int childCount, final int position, final int selectedIndex)
   {
      if (selectedIndex < 0) {
         return position;
      }
      int drawIndex = position;
      if (position < childCount - 1) {
         if (selectedIndex == position) {
            drawIndex = childCount - 1;
         }
      }
      else if (selectedIndex < childCount) {
         return selectedIndex;
      }
      // Also reached when position is at or past the last index and selectedIndex is out of range,
      // e.g. (5, 4, 7) keeps 4, or when position is below the last index but not selected, e.g.
      // (5, 1, 3) keeps 1.
      return drawIndex;
   }

   /**
    * Looks up a dimen named "d_<dp>dp", so dp = 20 looks for d_20dp. If no such resource exists, dp
    * is returned unchanged as a pixel count.
    */
   public static int dpResToPx(final Context context, final int dp)
   {
      final Resources resources = context.getResources();
      final int identifier = resources.getIdentifier("d_" + dp + "dp", "dimen", context.getPackageName());
      // getIdentifier returns 0 when no resource of that name and type exists in the app's
      // package.
      if (identifier != 0) {
         return resources.getDimensionPixelSize(identifier);
      }
      return dp;
   }

   /**
    * Writes child's bounds relative to parent into rect, inset by inset pixels on every side. If
    * child is null or not a strict descendant of parent, rect is left untouched.
    */
   public static void computeRelativeRect(final View parent, final View child, final int inset, final Rect rect)
   {
      if (child == null || !isDescendantOf(parent, child)) {
         return;
      }
      // rect first serves as scratch space for the child's visible area, then is overwritten with
      // the result.
      rect.set(0, 0, 0, 0);
      final int[] parentLocation = new int[2];
      parent.getLocationInWindow(parentLocation);
      final int[] childLocation = new int[2];
      child.getLocationInWindow(childLocation);
      // Only the width and height of this visible area are used below; its position is ignored in
      // favour of the window locations read above.
      child.getGlobalVisibleRect(rect, new Point(0, 0));
      final int left = childLocation[0] - parentLocation[0];
      final int top = childLocation[1] - parentLocation[1];
      final int width = child.getWidth();
      final int height = child.getHeight();
      final int visibleWidth = rect.width();
      final int visibleHeight = rect.height();
      final float widthRatio = visibleWidth / (float)width;
      final float heightRatio = visibleHeight / (float)height;
      int scaledWidth;
      int scaledHeight;
      // The less clipped axis sets the scale and the other follows the child's aspect ratio. For a
      // 200x100 child shown as 150x80, ratios are 0.75 and 0.8, so the else branch gives 160x80;
      // shown as 100x100, ratios 0.5 and 1.0 give 200x100, the full size.
      if (widthRatio > heightRatio) {
         scaledWidth = visibleWidth;
         scaledHeight = (int)(height * widthRatio);
      }
      else {
         scaledWidth = (int)(width * heightRatio);
         scaledHeight = visibleHeight;
      }
      final int right = scaledWidth + left;
      final int bottom = scaledHeight + top;
      // Each side moves inward by inset: left 10, top 20, size 160x80 and inset 4 give left 14,
      // top 24, right 166, bottom 96. A negative inset grows the box.
      rect.top = top + inset;
      rect.left = left + inset;
      rect.bottom = bottom - inset;
      rect.right = right - inset;
   }

   public static int getChildIndex(final ViewGroup viewGroup, View view)
   {
      int indexOfChild;
      if (null == view) {
         indexOfChild = -1;
      }
      else if (!isDescendantOf(viewGroup, view)) {
         indexOfChild = -1;
      }
      else {
         // Walks up from view until it meets the direct child of viewGroup on its path and returns
         // that child's index; a view nested two levels inside the child at index 2 gives 2.
         while (view.getParent() != null && view.getParent() instanceof View) {
            if (viewGroup == view.getParent()) {
               return viewGroup.indexOfChild(view);
            }
            view = (android.view.View)view.getParent();
         }
         indexOfChild = -1;
      }
      return indexOfChild;
   }

   /**
    * True only when container's measured box in window coordinates fully contains child's.
    * Measured sizes are used, not laid-out sizes.
    */
   public static boolean isContainedIn(final View container, final View child)
   {
      boolean contains;
      if (container != null) {
         if (child != null) {
            final int[] childLocation = new int[2];
            child.getLocationInWindow(childLocation);
            final int childLeft = childLocation[0];
            final int childTop = childLocation[1];
            final Rect childRect = new Rect();
            childRect.set(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            final int[] containerLocation = new int[2];
            container.getLocationInWindow(containerLocation);
            final int containerLeft = containerLocation[0];
            final int containerTop = containerLocation[1];
            final Rect containerRect = new Rect();
            containerRect.set(containerLeft, containerTop, containerLeft + container.getMeasuredWidth(), containerTop + container.getMeasuredHeight());
            // Rect.contains counts an equal box as contained, and an empty container box contains
            // nothing.
            contains = containerRect.contains(childRect);
         }
         else {
            contains = false;
         }
      }
      else {
         contains = false;
      }
      return contains;
   }

   /**
    * The keys that confirm: DPAD_CENTER, ENTER and BUTTON_A.
    */
   public static boolean isEnterKey(final int keyCode)
   {
      return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_ENTER;
   }

   /**
    * The enter keys and the volume keys, which a view that swallows keys still lets through.
    */
   public static boolean isPassThroughKey(final int keyCode)
   {
      return isEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
   }

   public static boolean isDescendantOf(final View ancestor, View view)
   {
      if (ancestor != null) {
         if (view != null) {
            // Starts from the parent, so a view is never its own descendant; the walk stops at the
            // first parent that is not a View, such as the view root.
            while (view.getParent() != null && view.getParent() instanceof View) {
               view = (android.view.View)view.getParent();
               if (view == ancestor) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   public static boolean isOnScreen(final Context context, final View view)
   {
      if (view != null) {
         final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
         final Rect rect = new Rect();
         final int[] location = new int[2];
         view.getLocationInWindow(location);
         view.getGlobalVisibleRect(rect);
         final int width = view.getWidth();
         final int height = view.getHeight();
         final int left = location[0];
         final int top = location[1];
         // The visible rect just fetched is replaced by the view's full laid-out box in window
         // coordinates.
         rect.set(left, top, left + width, top + height);
         UIUtils.screenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
         // intersect returns true on any overlap with the display bounds and narrows the shared
         // screenRect to that overlap.
         return UIUtils.screenRect.intersect(rect);
      }
      return false;
   }

   public static boolean isVisibleInWindow(final View view)
   {
      boolean visible = false;
      if (view != null) {
         final Rect rect = new Rect();
         // getGlobalVisibleRect returns false when no part of the view is visible.
         visible = view.getGlobalVisibleRect(rect);
         if (visible) {
            // The check passes unless the visible area exceeds the measured size in both width and
            // height.
            visible = (rect.width() <= view.getMeasuredWidth() || rect.height() <= view.getMeasuredHeight());
         }
      }
      return visible;
   }

   public static ObjectAnimator createShakeAnimator(final Object target) {
      final int amplitude = 10;
      // Eight keyframes hold 0 at both ends and swing between -10 and +10 pixels about every 16
      // percent of the run, which over 500 ms is roughly 80 ms per swing.
      final Keyframe[] keyframes = { Keyframe.ofFloat(0.0f, 0), Keyframe.ofFloat(0.1f, -amplitude), Keyframe.ofFloat(0.26f, amplitude), Keyframe.ofFloat(0.42f, -amplitude), Keyframe.ofFloat(0.58f, amplitude), Keyframe.ofFloat(0.74f, -amplitude), Keyframe.ofFloat(0.9f, amplitude), Keyframe.ofFloat(1.0f, 0) };
      final PropertyValuesHolder translationHolder = PropertyValuesHolder.ofKeyframe("translationY", keyframes);
      // The animator drives translationY by reflection, so target needs a matching setter such as
      // View's; it is returned unstarted.
      return ObjectAnimator.ofPropertyValuesHolder(target, new PropertyValuesHolder[] { translationHolder }).setDuration(500L);
   }
}
