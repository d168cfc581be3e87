/*
 * Hosts the overlay views (mask children) drawn over playback and decides which of them take,
 * swallow or are revealed by remote keys. attach registers the mask with a play controller and
 * rebuilds one of two child lists: the common list from initCommonChildren, or the particular list
 * from a PlayInfoBase. Each rebuilt child is added as a view, given the controller and this mask,
 * and registered as a play observer. setMaskType pushes the type to every listed child, and
 * destroyChildren undoes the registrations. The key routing methods read the live view children,
 * not the lists, so any IPlayMaskChild view takes part.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayMaskBase extends ViewAnimatorEx implements IPlayMask, IPlayObserver {
    /**
     * Children built by initCommonChildren; rebuilt only by an attach whose info is not a
     * PlayInfoBase, null included.
     */
    private List<PlayMaskChildBase> maskChildrenCommon = new ArrayList<PlayMaskChildBase>();
    /**
     * Children supplied by the current PlayInfoBase; rebuilt by each attach that carries one.
     */
    private List<PlayMaskChildBase> maskChildrenParticular = new ArrayList<PlayMaskChildBase>();
    private MaskType maskType = MaskType.MASK_TYPE_FULLSCREEN;
    /**
     * Null until attach runs; destroyChildren dereferences it, so it must come after an attach.
     */
    protected IPlayController playController = null;

    public PlayMaskBase(Context context) {
        super(context);
    }

    @Override
    public View attach(IPlayController playController, Object info) {
        this.playController = playController;
        playController.addPlayObserver(this);
        if (info instanceof PlayInfoBase) {
            // Persistent children survive a change of play info
            for (PlayMaskChildBase child : maskChildrenParticular) {
                if (child.isPersistent()) continue;
                this.playController.removePlayObserver(child);
                removeView(child);
                child.destroy();
            }
            // Clearing also drops persistent children from the list; they stay as views and
            // observers, and come back into the list only if fillChildrenFromInfo adds them again.
            maskChildrenParticular.clear();
            fillChildrenFromInfo(maskChildrenParticular, (PlayInfoBase) info);
            for (PlayMaskChildBase child : maskChildrenParticular) {
                // A persistent child that already has a mask is left where it is, so it is not
                // inserted or registered twice; with the PlayMaskChildBase default (isPersistent
                // false) every child goes through the steps below.
                if(child.isPersistent() && child.getPlayMask() != null) continue;
                // Particular children go in through insertMaskView with a last argument of 0,
                // common ones through addMaskView; in both loops a child gets its controller and
                // mask before it is registered as an observer.
                insertMaskView(child, child.getMaskGravity(), child.getMaskAnimDirection(), 0);
                child.setPlayController(playController);
                child.setPlayMask(this);
                playController.addPlayObserver(child);
            }
        }else {
            // The old common children are destroyed and dropped, so the list holds only the new ones.
            for (PlayMaskChildBase child : maskChildrenCommon) {

                this.playController.removePlayObserver(child);
                removeView(child);
                child.destroy();
            }
            maskChildrenCommon.clear();
            // initCommonChildren receives the emptied list; whatever it adds is wired by the loop
            // below.
            initCommonChildren(maskChildrenCommon);
            for (PlayMaskChildBase child : maskChildrenCommon) {
                addMaskView(child, child.getMaskGravity(), child.getMaskAnimDirection());
                child.setPlayController(playController);
                child.setPlayMask(this);
                playController.addPlayObserver(child);
            }
        }
        return this;
    }
    /**
     * Subclasses add their common children to the given list; attach calls this each time its info
     * is not a PlayInfoBase.
     */
    abstract public void initCommonChildren(List<PlayMaskChildBase> children);

    /**
     * Hands the list to the info's setMaskChildren to populate; a null info leaves it empty,
     * though attach only passes a non-null PlayInfoBase.
     */
    public void fillChildrenFromInfo(List<PlayMaskChildBase> children, PlayInfoBase info) {
        if (info != null)
            info.setMaskChildren(children);
    }
    /**
     * Returns the live list, not a copy, so a caller's changes affect later attach, setMaskType
     * and destroyChildren calls.
     */
    public List<PlayMaskChildBase> getMaskChildrenCommon() {
        return maskChildrenCommon;
    }

    public List<PlayMaskChildBase> getMaskChildrenParticular() {
        return maskChildrenParticular;
    }

    @Override
    public MaskType getMaskType() {
        return maskType;
    }

    /**
     * The observer callbacks here do nothing; subclasses override the ones they need.
     */
    @Override
    public void onStart(IExtMediaPlayer player) {

    }

    @Override
    public void onPrepare(IExtMediaPlayer player) {

    }

    @Override
    public void onInfoChanged(Object info) {

    }

    @Override
    public void onPlayerEvent(int event, int param0, int param1) {

    }

    @Override
    public void onStop(IExtMediaPlayer player, int position) {

    }

    @Override
    public void onProgress(IExtMediaPlayer player, int position) {

    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer player, boolean isBuffering) {

    }

    @Override
    public void onPlaying(IExtMediaPlayer player) {

    }

    @Override
    public void onPause(IExtMediaPlayer player) {

    }

    /**
     * Returns false; PlayObservers ignores what its observers return from onError and onInfo.
     */
    @Override
    public boolean onError(IExtMediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(IExtMediaPlayer player, int width, int height) {

    }

    @Override
    public boolean onInfo(IExtMediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onRelease(IExtMediaPlayer player) {

    }

    /**
     * Listed children get the new type before the mask stores it; children added by a later attach
     * keep their own default until the next call.
     */
    public void setMaskType(MaskType maskType) {
        for (PlayMaskChildBase child : maskChildrenCommon) {
            child.setMaskType(maskType);
        }
        for (PlayMaskChildBase child : maskChildrenParticular) {
            child.setMaskType(maskType);
        }
        this.maskType = maskType;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onResume(IExtMediaPlayer player) {

    }

    /**
     * Unregisters and destroys every child of both lists, particular first, then unregisters the
     * mask itself.
     */
    public void destroyChildren() {
        for (PlayMaskChildBase child : maskChildrenParticular) {
            playController.removePlayObserver(child);
            child.destroy();
        }
        maskChildrenParticular.clear();
        for (PlayMaskChildBase child : maskChildrenCommon) {
            playController.removePlayObserver(child);
            child.destroy();
        }
        maskChildrenCommon.clear();
        playController.removePlayObserver(this);
    }

    /**
     * Returns true when the key should stop here and false when it should go on; it makes up to
     * three passes over the view children in index order.
     */
    public boolean routeKeyToChildren(KeyEvent event) {
        final int childCount = getChildCount();
        boolean consumed = false;
        // First pass, visible mask children only: a pass-through child that takes the key via
        // handleKeyWhenShown lets it go on (false), and a child with keys blocked swallows it
        // (true); the first child to meet either case decides.
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE && child instanceof IPlayMaskChild) {
                IPlayMaskChild playMaskChild = (IPlayMaskChild) child;
                if (playMaskChild.isKeyPassThrough() && playMaskChild.handleKeyWhenShown(event)) {
                    return false;
                }
                if (playMaskChild.isKeyBlocked()) {
                    return true;
                }
            }
        }
        // Second pass gives the key to handleKey of every visible mask child, without stopping at
        // the first that consumes it.
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE && child instanceof IPlayMaskChild) {
                IPlayMaskChild playMaskChild = (IPlayMaskChild) child;
                if (playMaskChild.handleKey(event)) {
                    consumed = true;
                }
            }
        }
        // A consumed key stops here only for B, back, center and enter; any other consumed key,
        // such as a D-pad arrow, falls through to return false.
        if (consumed) {
            // Confirm and back keys handled by a child are not passed on
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return true;
            }
        } else {
            // Third pass checks every mask child, visible or not: a show-by-key child whose show
            // key this is either ends routing with false, when not pass-through, or is queued; a
            // child that is not pass-through and handles the key is queued too. A child with the
            // PlayMaskChildBase defaults (pass-through, not show-by-key) is skipped.
            ArrayList<Integer> showMyTopKeyList = new ArrayList<Integer>();
            for (int index = 0; index < childCount; index++) {
                final View child = getChildAt(index);
                if (child instanceof IPlayMaskChild) {
                    IPlayMaskChild playMaskChild = (IPlayMaskChild) child;
                    if (playMaskChild.isShowByKey() && playMaskChild.isShowKey(event)) {
                        if (!playMaskChild.isKeyPassThrough()) {
                            return false;
                        }
                    } else if (!playMaskChild.isKeyPassThrough() && playMaskChild.handleKey(event)) {
                    } else {
                        continue;
                    }
                    showMyTopKeyList.add(child.getId());
                }
            }
            // Any queued child leads to collectChildIds, then showChildren with the queued ids,
            // and the key is reported as handled.
            if (!showMyTopKeyList.isEmpty()) {
                collectChildIds();
                showChildren(showMyTopKeyList);
                return true;
            }
        }

        return false;
    }

    /**
     * Has no blocking or pass-through checks: every visible mask child gets handleKeyWhenShown,
     * and if any consumes, true is returned for the same four keys as in routeKeyToChildren.
     */
    public boolean routeKeyToShowChildren(KeyEvent event) {
        boolean consumed = false;
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE) {
                if (child instanceof IPlayMaskChild) {
                    if (((IPlayMaskChild) child).handleKeyWhenShown(event))
                        consumed = true;
                }
            }
        }
        if (consumed) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                    return true;
            }
        } else {
            // Otherwise only show-by-key children whose show key this is and whose isShown is
            // false are queued, so a key whose matching children are all already shown returns
            // false.
            ArrayList<Integer> showMyTopKeyList = new ArrayList<Integer>();
            for (int index = 0; index < childCount; index++) {
                final View child = getChildAt(index);
                if (child instanceof IPlayMaskChild) {
                    IPlayMaskChild playMaskChild = (IPlayMaskChild) child;
                    if (playMaskChild.isShowByKey() && playMaskChild.isShowKey(event) && !child.isShown())
                        showMyTopKeyList.add(child.getId());
                }
            }
            if (!showMyTopKeyList.isEmpty()) {
                collectChildIds();
                showChildren(showMyTopKeyList);
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers the ids of mask children that do not report isShowByKey and passes them to
     * hideChildrenExcept as the exceptions; views that are not IPlayMaskChild never enter the
     * list.
     */
    private void collectChildIds() {
        int childCount = getChildCount();
        List<Integer> exceptionIds = new ArrayList<Integer>();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child instanceof IPlayMaskChild) {
                IPlayMaskChild playMaskChild = (IPlayMaskChild) child;
                if (!playMaskChild.isShowByKey()) {
                    exceptionIds.add(child.getId());
                }
            }
        }
        hideChildrenExcept(exceptionIds);
    }

}
