/*
 * Horizontal RecyclerView carousel that keeps focus on its items, auto-scrolls every five seconds
 * while unfocused and fully on screen, and loads or releases item images as page and activity
 * state change. D-pad left/right handling scrolls one item when focus sits at the visible edge
 * with more data beyond, or posts EventBus edge and page events at the data ends; a scroll-idle
 * listener then moves focus to the target item. The focus frame is drawn by a GlobalFocusHelp
 * taken from the parent container, and a global focus listener records the focused slot so focus
 * returns to it. Image work goes through a handler, so rapid state changes collapse into one
 * delayed load or release.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.adapter.MainGalleryAdapter;
import com.zalveno.qdguanghan.page.IPageStateObserver;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.utils.EventEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarouselView extends RecyclerView
    implements ViewTreeObserver.OnGlobalFocusChangeListener, IActivityObserver, IPageStateObserver,
        IWin8PageItem {

  private FocusLinearLayoutManager layoutManager;
  /**
   * Null until ensureFocusHelper copies it from the parent container.
   */
  private GlobalFocusHelp focusHelper;
  /**
   * True while global focus sits in a descendant of this view; only onGlobalFocusChanged updates
   * it, to detect focus entering or leaving.
   */
  private boolean hasFocusInside = false;
  /**
   * Item that held focus when focus left the carousel, or the item refreshFocusView picked when no
   * focus request was pending.
   */
  private View savedFocusView = null;
  /**
   * Adapter position a key-driven scroll heads for; -1 otherwise, and refreshFocusView falls back
   * to other views when nothing is laid out there.
   */
  private int targetPosition = -1;
  /**
   * Set when a scroll should end by moving focus; refreshFocusView resets it to false once focus
   * is moved.
   */
  private boolean pendingFocusRequest = false;
  private CarouselAdapter carouselAdapter = null;
  private boolean keyScrolled = false;
  /**
   * Distance of the focused item from the first visible position when focus left, or -1;
   * getLastFocusView uses it to refocus the same slot.
   */
  private int focusOffset = -1;
  /**
   * Makes the first smoothScrollToPosition jump without animation; cleared by that call or by any
   * left/right key.
   */
  private boolean initialScroll = true;
  /**
   * Set by loadVisibleImages and cleared by releaseImageViews; image scheduling checks it to avoid
   * loading or releasing twice.
   */
  private boolean imagesLoaded = false;
  /**
   * Value reported through IWin8PageItem; stays -1 until setItemPosition.
   */
  private int itemPosition = -1;
  /**
   * Reused by isFullyVisible so each auto-scroll tick does not allocate a Rect.
   */
  private Rect visibleRect = new Rect();

  @SuppressLint("HandlerLeak")
  private Handler autoScrollHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Message 1 re-posts itself after each auto-scroll, so the loop runs until it is removed on
      // detach or activity destroy.
      if (msg.what == 1) {
        autoScroll();
        autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
      }
    }
  };

  /**
   * @param context 上下文
   */
  public CarouselView(Context context) {
    super(context);
    initView(context);
  }

  /**
   * On first use, takes the helper from a Win8FocusRecycleView parent, or from the grandparent
   * (cast to Win8FocusScrollView) when the parent is a LinearLayout; with any other parent it
   * stays null.
   */
  private void ensureFocusHelper() {
    if (focusHelper == null) {
      if (getParent() instanceof Win8FocusRecycleView) {
        focusHelper = ((Win8FocusRecycleView) getParent()).getFocusHelper();
      } else if (getParent() instanceof android.widget.LinearLayout) {
        focusHelper = ((Win8FocusScrollView) getParent().getParent()).getFocusHelper();
      }
    }
  }

  /**
   * Configures a horizontal layout that recycles children on detach and passes focus to items
   * instead of the list; the scroll listener added here finishes key-driven scrolls.
   */
  private void initView(Context context) {
    layoutManager = new FocusLinearLayoutManager(context);
    layoutManager.setOrientation(HORIZONTAL);
    layoutManager.setRecycleChildrenOnDetach(true);
    setLayoutManager(layoutManager);

    // setFixedSize参数设置为true可提升列表性能
    setHasFixedSize(true);

    setChildrenDrawingOrderEnabled(true);

    // Skips this view's own onDraw; children are still drawn through dispatchDraw.
    setWillNotDraw(true);
    setOverScrollMode(OVER_SCROLL_NEVER);
    // 设置RecyclerView自身不获取焦点
    // 焦点由内置的Items去获取
    setFocusable(false);
    setFocusableInTouchMode(false);
    // 设置RecyclerView子元素优先获取焦点
    setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

    // 列表滚动监听，滚动停止后刷新焦点
    addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Only a scroll that left a focus request pending, with focus still inside, moves focus;
          // the frame hidden during the scroll is shown again and the parent item redrawn so it
          // repaints the frame.
          if (pendingFocusRequest && hasFocus()) {
            refreshFocusView();
            // focusHelper is set here because refreshFocusView, called while the request was still
            // pending, ran ensureFocusHelper.
            focusHelper.setDrawFocus(true);
            View pageItem = (View) getParent();
            if (pageItem != null) {
              pageItem.invalidate();
            }
          }
        }
      }
    });
  }

  /** Registers with the window and the activity while attached, so a recycled carousel is let go. */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // 注册全局焦点变化监听器
    getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    // 注册监听器
    if (getContext() instanceof ActivityBase) {
      ((ActivityBase) getContext()).addObserver(this);
    }
    // 发送自动滚动消息
    autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Undoes each registration from onAttachedToWindow and stops the auto-scroll loop, so a
    // detached carousel neither scrolls nor gets activity callbacks.
    getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    if (getContext() instanceof ActivityBase) {
      ((ActivityBase) getContext()).removeObserver(this);
    }
    autoScrollHandler.removeMessages(1);
    super.onDetachedFromWindow();
  }

  // --------------------------------- 自动滚动 ----------------------------------

  private boolean isFullyVisible() {
    // Places a rect of the visible size at the view's window position and checks it lies inside
    // the screen; a view scrolled 200 px past the left edge has location x = -200, so left is
    // negative and it counts as not fully visible.
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    // 获取在当前窗口内的绝对坐标
    int location[] = new int[2];
    getLocationInWindow(location);
    getGlobalVisibleRect(visibleRect);
    final int width = visibleRect.width();
    final int height = visibleRect.height();
    visibleRect.set(location[0], location[1], location[0] + width, location[1] + height);
    return visibleRect.left >= 0
        && visibleRect.top >= 0
        && visibleRect.right <= dm.widthPixels
        && visibleRect.bottom <= dm.heightPixels;
  }

  // --------------------------------- 延迟加载图片 ----------------------------------

  @SuppressLint("HandlerLeak")
  private Handler imageHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 1000:
              loadVisibleImages();
              break;
            case 1001:
              releaseImageViews();
              break;
          }
        }
      };

  /**
   * Calls loadImage on each laid-out item from the first to the last visible position, skipping
   * positions without a view; the cast requires every item view to be a CarouselItemView. With no
   * items both positions are -1, so only -1 is checked and no view is found.
   */
  private void loadVisibleImages() {
    imagesLoaded = true;

    final int start = layoutManager.findFirstVisibleItemPosition();
    final int end = layoutManager.findLastVisibleItemPosition();
    for (int i = start; i <= end; i++) {
      final View view = layoutManager.findViewByPosition(i);
      if (view != null) {
        ((CarouselItemView) view).loadImage();
      }
    }
  }

  /**
   * Picks the view to focus: the one at targetPosition, else the focused CarouselItemView, else
   * the view at the adapter's current position. With a request pending it marks that view selected
   * in the focus helper, focuses it and clears the request; otherwise it only stores it in
   * savedFocusView.
   */
  private void refreshFocusView() {
    Log.d("CarouselView", "refreshFocusView...");
    final View view;
    view = layoutManager.findViewByPosition(targetPosition);
    View temp = view;
    if (temp == null) {
      Log.d(
          "CarouselView",
          "refreshFocusView...null..."
              + carouselAdapter.getCurrentPosition()
              + " "
              + layoutManager.findFirstVisibleItemPosition()
              + " "
              + layoutManager.findLastVisibleItemPosition());
      // 先获取焦点
      temp = findFocus();
      // A focused descendant that is not an item, or no focus at all, falls back to the adapter's
      // current position.
      if (!(temp instanceof CarouselItemView)) {
        // 目标焦点赋值 (当前的子元素)
        final int position = carouselAdapter.getCurrentPosition();
        temp = layoutManager.findViewByPosition(position);
      }
    }

    // 设置焦点元素
    if (pendingFocusRequest) {
      ensureFocusHelper();
      focusHelper.setSelectedView(temp, true);
      temp.requestFocus();
      pendingFocusRequest = false;
    } else {
      savedFocusView = temp;
    }
  }

  /**
   * Marks images unloaded first, so the next resume or state change reloads them, then clears
   * Glide requests on every child that is a RecyclingNetworkImageView and empties Glide's memory
   * cache; a failure there is only printed.
   */
  private void releaseImageViews() {
    Log.d("CarouselView", "releaseImageView...");

    imagesLoaded = false;

    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      if (child instanceof RecyclingNetworkImageView) {
        final RecyclingNetworkImageView imageView = (RecyclingNetworkImageView) child;
        GlideApp.with(getContext()).clear(imageView);
      }
    }

    try {
      GlideApp.get(getContext()).clearMemory();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adapter position of the child holding or containing focus, or -1 when no child has focus.
   */
  private int getFocusPosition() {
    int position = -1;
    View focus = layoutManager.getFocusedChild();
    if (focus != null) {
      position = getChildAdapterPosition(focus);
    }
    return position;
  }

  /**
   * autoScroll and key handling both scroll through this override, so whichever runs first makes
   * the instant jump.
   */
  @Override
  public void smoothScrollToPosition(int position) {
    if (initialScroll) {
      // 首次滚动禁用动画效果
      super.scrollToPosition(position);
      initialScroll = false;
    } else {
      // 平滑滚动
      super.smoothScrollToPosition(position);
    }
  }

  /**
   * Maps the first visible position into the range 0 to visibleCount-1 and asks the adapter for
   * that view; e.g. first visible 7 with 3 visible slots gives slot 1. The adapter must be a
   * MainGalleryAdapter, and a visible count of zero throws ArithmeticException.
   */
  public View getCurrentItemView() {
    final int count;
    final int pos;
    count = carouselAdapter.getVisibleCount();
    pos = (layoutManager.findFirstVisibleItemPosition()) % count;
    return (CarouselItemView) ((MainGalleryAdapter) carouselAdapter).getViewAt(pos);
  }

  // -------------------------  监听器方法 ----------------------------

  @Override
  public void onActivityCreated(Activity activity) {}

  /**
   * Schedules a load 300 ms later only if images are not loaded and the carousel is on screen;
   * removing both pending codes first stops a queued release from undoing it.
   */
  @Override
  public void onActivityResumed(Activity activity) {
    // 发送延时消息加载图片
    if (!imagesLoaded && UIUtils.isOnScreen(getContext(), this)) {
      imageHandler.removeMessages(1000);
      imageHandler.removeMessages(1001);
      imageHandler.sendEmptyMessageDelayed(1000, 300);
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {}

  /**
   * Releases images at once instead of going through the delayed handler.
   */
  @Override
  public void onActivityStopped(Activity activity) {
    releaseImageViews();
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Stops the auto-scroll loop; detach also stops it, so whichever comes first ends it.
    autoScrollHandler.removeMessages(1);
  }

  @Override
  public void onActivityStarted(Activity activity) {}

  /** 自动滚动处理函数 */
  public void autoScroll() {

    // Nothing moves when all data fits in the visible slots.
    if (carouselAdapter != null) {
      if (carouselAdapter.getDataCount() <= carouselAdapter.getVisibleCount()) {
        // 控件显示的元素个数大于等于Adapter中数据元素个数(不滚动)
        return;
      }
    }
    // Item不包含焦点 && 当前控件完全可见
    if (!hasFocus() && isFullyVisible()) {
      if (carouselAdapter != null
          && carouselAdapter.getDataCount() > 0
          && getChildCount() != 0) {
        // Scrolls one step past the last visible item so the next one slides in; e.g. with items 4
        // to 6 visible it targets 7. At least two positions must be laid out (last >= 1).
        final int last = layoutManager.findLastVisibleItemPosition();
        Log.d("", "MSG_CHANGE_POSITION..." + targetPosition + " last pos:" + last);
        if (last >= 1) {
          int position = last + 1;
          if (position > 0) {
            // 自动滚动
            smoothScrollToPosition(position);
            if (hasFocus()) {
              pendingFocusRequest = true;
            }
          } else {
            if (hasFocus()) {
              pendingFocusRequest = true;
              refreshFocusView();
            }
          }
        }
      }
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
  }

  /**
   * Sends ACTION_DOWN keys through onKeyDown first, so the D-pad logic runs although this view is
   * not focusable itself; a consumed key never reaches the focused child.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (onKeyDown(event.getKeyCode(), event)) return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Turns page states into image work: 2 schedules a release, 1 schedules a load, 5 loads or
   * releases by on-screen state, and any other state is ignored.
   */
  @Override
  public void onStateChanged(int state) {
    switch (state) {
      case 2:
        // 延时释放图片资源
        imageHandler.removeMessages(1000);
        imageHandler.removeMessages(1001);
        imageHandler.sendEmptyMessageDelayed(1001, 300);
        break;
      // With images not yet loaded, this case falls through into case 1 and schedules a load;
      // otherwise it does nothing.
      case 3: {
        if (imagesLoaded) {
          break;
        }
      }
      case 1: {
        imageHandler.removeMessages(1000);
        imageHandler.removeMessages(1001);
        imageHandler.sendEmptyMessageDelayed(1000, 300);
      }
      break;
      // On screen it loads after only 100 ms; off screen it cancels pending work and releases at
      // once.
      case 5:
        if (UIUtils.isOnScreen(getContext(), this)) {
          if (!imagesLoaded) {
            imageHandler.removeMessages(1000);
            imageHandler.removeMessages(1001);
            imageHandler.sendEmptyMessageDelayed(1000, 100);
          }
        } else {
          if (imagesLoaded) {
            // 释放图片资源
            imageHandler.removeMessages(1000);
            imageHandler.removeMessages(1001);
            releaseImageViews();
          }
        }
        break;
    }
  }

  @Override
  public int getItemPosition() {
    return itemPosition;
  }

  /**
   * Returns the item focusOffset slots after the first visible position, e.g. offset 2 with first
   * visible 10 gives the view at 12; with no saved offset or no view there it falls back to the
   * first visible item, and returns null when nothing is laid out.
   */
  public View getLastFocusView() {
    View focusView = null;
    final int count =
        Math.max(carouselAdapter.getDataCount(), carouselAdapter.getVisibleCount());
    if (focusOffset >= 0 && focusOffset < count) {
      final int position = focusOffset + layoutManager.findFirstVisibleItemPosition();
      if (position >= 0) {
        focusView = layoutManager.findViewByPosition(position);
      }
    }
    if (focusView == null) {
      final int position = layoutManager.findFirstVisibleItemPosition();
      focusView = layoutManager.findViewByPosition(position);
    }
    return focusView;
  }

  /**
   * Parses the string into an EventEnum; EVENT_SCROLL_IDLE is matched but nothing is done for it.
   */
  @Subscribe
  public void onEvent(String event) {
    EventEnum eventEnum = EventEnum.parse(event);
    switch (eventEnum) {
      case EVENT_SCROLL_IDLE:
        break;
    }
  }

  /**
   * On focus entry it redraws the frame when returning to a saved item from outside the parent,
   * restarts the five-second auto-scroll delay and clears the saved offset. On exit it stores the
   * last focused item and its offset from the first visible position for requestFocus to restore.
   */
  @Override
  public void onGlobalFocusChanged(View oldFocus, View newFocus) {

    // Holds whether the previous focus lies within the parent view; the frame is restored only
    // when it does not.
    boolean focusOutside = UIUtils.isDescendantOf((View) getParent(), oldFocus);
    if (UIUtils.isDescendantOf(this, newFocus)) {
      if (!hasFocusInside && savedFocusView != null && !focusOutside) {
        // 恢复焦点视图(重绘焦点框)
        ensureFocusHelper();
        if (!focusHelper.isDrawFocus()) {
          focusHelper.setDrawFocus(true);
          View pageItem = (View) getParent();
          pageItem.invalidate();
        }
      }
      if (!hasFocusInside) {
        autoScrollHandler.removeMessages(1);
        autoScrollHandler.sendEmptyMessageDelayed(1, 5000L);
      }
      hasFocusInside = true;
      focusOffset = -1;
    } else {
      if (hasFocusInside) {
        // A null old focus is replaced by the helper's selected view so the exit can still be
        // recorded.
        if (oldFocus == null) {
          ensureFocusHelper();
          oldFocus = focusHelper.getSelectedView();
        }
        if (UIUtils.isDescendantOf(this, oldFocus)) {
          // 从内部focus移到外部
          savedFocusView = oldFocus;
          int pos = carouselAdapter.getCurrentPosition();
          int count =
              Math.max(
                  carouselAdapter.getDataCount(), carouselAdapter.getVisibleCount());
          // Offset of the current position from the first visible one, wrapped by the larger of
          // the data and visible counts; e.g. current 12, first visible 10, count 5 gives 2.
          focusOffset = (pos - layoutManager.findFirstVisibleItemPosition()) % count;
        }
        hasFocusInside = false;
      }
    }
  }

  /**
   * Handles D-pad left/right before default focus search. At the visible edge with more data
   * beyond, it scrolls one item, hides the focus frame and leaves a focus request for the idle
   * listener, consuming the key. At the data ends it posts an edge event from the second item from
   * the end and a page event from the end item, consuming the key only for page events.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      // With no focused child focusPosition is -1, and Java's remainder keeps position at -1
      // rather than wrapping it.
      initialScroll = false;
      // 获取Recycle中视图的个数
      final int count = carouselAdapter.getDataCount();
      // 获取焦点子元素位置
      final int focusPosition = getFocusPosition();
      // 获取焦点子元素(Recycle中子元素)位置(重复子元素)
      final int position = focusPosition % count;
      // 获取Recycle可见视图个数
      final int visible = carouselAdapter.getVisibleCount();
      // 重置目标焦点位置
      targetPosition = -1;
      ensureFocusHelper();
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        {
          // With fewer data items than visible slots, focus is wrapped by the visible count
          // instead; e.g. visible 4 and focus at 5 gives slot 1.
          if (visible > count) {
            final int visiblePosition = focusPosition % visible;
            int first = layoutManager.findFirstVisibleItemPosition();
            first = first % visible;
            if (visiblePosition == 1 && first == 0) {
              EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
            }
            if (visiblePosition == 0 && first == 0) {
              EventBus.getDefault().post(EventEnum.EVENT_PAGE_LEFT);
              return true;
            }
          } else {
            int first = layoutManager.findFirstVisibleItemPosition();
            first = first % count;
            // Focus on the first visible item with earlier items off screen scrolls back one; e.g.
            // count 10, first visible 3 and focus at 3 target 2. Focus moves once the scroll
            // settles.
            if (position == first && first > 0) {
              // 左移时需要更新上个元素获得焦点
              targetPosition = focusPosition - 1;
              // 滚动到目标焦点位置
              smoothScrollToPosition(targetPosition);

              pendingFocusRequest = true;
              // 滚动期间不绘制焦点框
              focusHelper.setDrawFocusWithLockedRect(false, null);
              keyScrolled = true;
              return true;
            } else if (position == 1 && first == 0) {
              EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
            }
            if (position == 0 && first == 0) {
              EventBus.getDefault().post(EventEnum.EVENT_PAGE_LEFT);
              return true;
            }
          }
        }
        break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        {
          if (visible > count) {
            int last = layoutManager.findLastVisibleItemPosition();
            last = last % visible;
            // Right edge event fires when focus is on the second-to-last data item and the last
            // slot is visible.
            if (position == count - 2 && last == visible - 1) {
              EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);
            }
            if (position == visible - 1 && last == position) {
              EventBus.getDefault().post(EventEnum.EVENT_PAGE_RIGHT);
              return true;
            }
          } else {
            int last = layoutManager.findLastVisibleItemPosition();
            last = last % count;
            // Focus on the last visible item with at least two more data items after it scrolls
            // forward one; e.g. count 10 with focus at 5 as the last visible targets 6.
            if (position < count - 2 && position == last) {
              // 右移时需要更新下个元素获得焦点
              targetPosition = focusPosition + 1;
              // 滚动到目标焦点位置
              smoothScrollToPosition(targetPosition);

              pendingFocusRequest = true;
              // 滚动期间不绘制焦点框
              focusHelper.setDrawFocusWithLockedRect(false, null);
              keyScrolled = true;
              return true;

            } else if (position == count - 2 && (last == count - 1 || last == position)) {
              EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);
            }
            // Consuming the key after the page event stops default focus search from moving focus
            // out of the carousel.
            if (position == count - 1 && last == position) {
              EventBus.getDefault().post(EventEnum.EVENT_PAGE_RIGHT);
              return true;
            }
          }
        }
        break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Sends focus to the remembered slot via getLastFocusView; the RecyclerView's own request runs
   * only when no item view exists.
   */
  @Override
  public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    View focusView = getLastFocusView();
    if (focusView != null) {
      focusView.requestFocus();
      return true;
    }
    return super.requestFocus(direction, previouslyFocusedRect);
  }

  /**
   * Keeps a typed reference for the count queries; an adapter that is not a CarouselAdapter makes
   * the cast throw.
   */
  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
    carouselAdapter = (CarouselAdapter) adapter;
  }

  public void setItemPosition(int position) {
    itemPosition = position;
  }

  /**
   * 设置recyclerview样式
   *
   * @param orientation 布局方向
   */
  public void setOrientation(int orientation) {
    layoutManager.setOrientation(orientation);
  }

  /**
   * getDataCount is the modulus for wrapping focus positions and, compared with getVisibleCount,
   * decides whether auto-scroll runs; getCurrentPosition is the fallback focus target and feeds
   * the saved offset.
   */
  public abstract static class CarouselAdapter<T extends ViewHolder> extends Adapter<T> {

    public abstract int getVisibleCount();

    public abstract int getDataCount();

    public abstract int getCurrentPosition();
  }
}
