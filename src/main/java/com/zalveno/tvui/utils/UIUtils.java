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
   private static Rect screenRect;

   static 
   {
      UIUtils.screenRect = new Rect();
   }

   /**
    * Holds static helpers only; constructing it always throws.
    */
   private UIUtils()
   {
      super();
      throw new IllegalStateException("UIUtils class");
   }

   public static Rect getInsetRect(final View parent, final View child, final int inset)
   {
      final Rect rect = new Rect();
      computeRelativeRect(parent, child, inset, rect);
      return rect;
   }

   /**
    * Rounds to the nearest pixel for non-negative input: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
    * Negative results truncate toward zero.
    */
   public static int dpToPx(final Context context, float n)
   {
      return (int)(n * context.getResources().getDisplayMetrics().density + 0.5f);
   }

   /**
    * Returns the focused view in a visible subtree, or null. A visibility of 0 is View.VISIBLE. It
    * only descends into child groups that are not themselves focusable.
    */
   public static View findFocusedView(final ViewGroup parent)
   {
      if (parent.getVisibility() != 0) {
         return null;
      }
      if (parent.isFocused()) {
         return (View)parent;
      }
      View view = null;
      for (int i = 0; i < parent.getChildCount(); ++i) {
         final View child = parent.getChildAt(i);
         if (child.getVisibility() == 0) {
            if (child.isFocused()) {
               return child;
            }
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
    * A negative n3 returns n2. If n2 is below n - 1 and n3 equals n2, the result is n - 1. If n2
    * is at or past n - 1 and n3 is below n, the result is n3. Otherwise n2 is kept. For example,
    * (5, 2, 2) gives 4 and (5, 4, 1) gives 1.
    */
   public static int resolveFocusIndex(final int n, final int n2, final int n3)
   {
      if (n3 < 0) {
         return n2;
      }
      int n4 = n2;
      if (n2 < n - 1) {
         if (n3 == n2) {
            n4 = n - 1;
         }
      }
      else if (n3 < n) {
         return n3;
      }
      return n4;
   }

   /**
    * Looks up a dimen named "d_<n>dp", so n = 20 looks for d_20dp. If no such resource exists, n
    * is returned unchanged as a pixel count.
    */
   public static int dpResToPx(final Context context, final int n)
   {
      final Resources resources = context.getResources();
      final int identifier = resources.getIdentifier("d_" + n + "dp", "dimen", context.getPackageName());
      if (identifier != 0) {
         return resources.getDimensionPixelSize(identifier);
      }
      return n;
   }

   /**
    * Writes view2's bounds relative to view into rect, inset by n on every side. If view2 is null
    * or not a strict descendant of view, rect is left untouched.
    */
   public static void computeRelativeRect(final View view, final View view2, final int n, final Rect rect)
   {
      if (view2 == null || !isDescendantOf(view, view2)) {
         return;
      }
      rect.set(0, 0, 0, 0);
      final int[] array = new int[2];
      view.getLocationInWindow(array);
      final int[] array2 = new int[2];
      view2.getLocationInWindow(array2);
      // Only the width and height of this visible rect are used below; its position is replaced.
      view2.getGlobalVisibleRect(rect, new Point(0, 0));
      final int n2 = array2[0] - array[0];
      final int n3 = array2[1] - array[1];
      final int width = view2.getWidth();
      final int height = view2.getHeight();
      final int width2 = rect.width();
      final int height2 = rect.height();
      final float n4 = width2 / (float)width;
      final float n5 = height2 / (float)height;
      int n6;
      int n7;
      // Scales the full size by the larger visible ratio. For a 200x100 child with a 100x100
      // visible area, the ratios are 0.5 and 1.0, which gives 200x100.
      if (n4 > n5) {
         n6 = width2;
         n7 = (int)(height * n4);
      }
      else {
         n6 = (int)(width * n5);
         n7 = height2;
      }
      final int n8 = n6 + n2;
      final int n9 = n7 + n3;
      rect.top = n3 + n;
      rect.left = n2 + n;
      rect.bottom = n9 - n;
      rect.right = n8 - n;
   }

   /**
    * Returns the index, within viewGroup, of the direct child that holds view, or -1 if view is
    * null or outside the group.
    */
   public static int getChildIndex(final ViewGroup viewGroup, View view)
   {
      int indexOfChild;
      if (null == view) {
         indexOfChild = -1;
      }
      else if (!isDescendantOf((View)viewGroup, view)) {
         indexOfChild = -1;
      }
      else {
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
    * True only when view's measured box in window coordinates fully contains view2's. Measured
    * sizes are used, not laid-out sizes.
    */
   public static boolean isContainedIn(final View view, final View view2)
   {
      boolean contains;
      if (view != null) {
         if (view2 != null) {
            final int[] array = new int[2];
            view2.getLocationInWindow(array);
            final int n = array[0];
            final int n2 = array[1];
            final Rect rect = new Rect();
            rect.set(n, n2, n + view2.getMeasuredWidth(), n2 + view2.getMeasuredHeight());
            final int[] array2 = new int[2];
            view.getLocationInWindow(array2);
            final int n3 = array2[0];
            final int n4 = array2[1];
            final Rect rect2 = new Rect();
            rect2.set(n3, n4, n3 + view.getMeasuredWidth(), n4 + view.getMeasuredHeight());
            contains = rect2.contains(rect);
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
    * Key codes 23, 66 and 96 are KeyEvent DPAD_CENTER, ENTER and BUTTON_A.
    */
   public static boolean isEnterKey(final int n)
   {
      return n == 23 || n == 96 || n == 66;
   }

   /**
    * The enter keys and the volume keys, which a view that swallows keys still lets through.
    */
   public static boolean isPassThroughKey(final int keyCode)
   {
      return isEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
   }

   /**
    * Strict ancestry check: a view is not its own descendant. The walk stops at the first parent
    * that is not a View.
    */
   public static boolean isDescendantOf(final View view, View view2)
   {
      boolean b = false;
      if (view != null) {
         if (view2 != null) {
            while (view2.getParent() != null && view2.getParent() instanceof View) {
               view2 = (android.view.View)view2.getParent();
               if (view2 == view) {
                  b = true;
                  return b;
               }
            }
         }
      }
      return b;
   }

   /**
    * Tests the view's full window box against the display size. It reuses the static screenRect,
    * which intersect() overwrites, so calls must not overlap across threads.
    */
   public static boolean isOnScreen(final Context context, final View view)
   {
      if (view != null) {
         final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
         final Rect rect = new Rect();
         final int[] array = new int[2];
         view.getLocationInWindow(array);
         view.getGlobalVisibleRect(rect);
         final int width = view.getWidth();
         final int height = view.getHeight();
         final int n = array[0];
         final int n2 = array[1];
         rect.set(n, n2, n + width, n2 + height);
         UIUtils.screenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
         return UIUtils.screenRect.intersect(rect);
      }
      return false;
   }

   public static boolean isVisibleInWindow(final View view)
   {
      boolean b = false;
      if (view != null) {
         final Rect rect = new Rect();
         b = view.getGlobalVisibleRect(rect);
         if (b) {
            b = (rect.width() <= view.getMeasuredWidth() || rect.height() <= view.getMeasuredHeight());
         }
      }
      return b;
   }

   /**
    * translationY swings between -10 and +10 pixels three times each way over 500 ms, then returns
    * to 0. The target needs a translationY property.
    */
   public static ObjectAnimator createShakeAnimator(final Object o) {
      final int dura = 10;
      final Keyframe[] array = { Keyframe.ofFloat(0.0f, 0), Keyframe.ofFloat(0.1f, -dura), Keyframe.ofFloat(0.26f, dura), Keyframe.ofFloat(0.42f, -dura), Keyframe.ofFloat(0.58f, dura), Keyframe.ofFloat(0.74f, -dura), Keyframe.ofFloat(0.9f, dura), Keyframe.ofFloat(1.0f, 0) };
      final PropertyValuesHolder ofKeyframe = PropertyValuesHolder.ofKeyframe("translationY", array);
      final ObjectAnimator setDuration = ObjectAnimator.ofPropertyValuesHolder(o, new PropertyValuesHolder[] { ofKeyframe }).setDuration(500L);
      return setDuration;
   }
}
