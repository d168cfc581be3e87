/*
 * Drives a three-column live TV menu of groups, channels and programs, all built from the play
 * controller's root IPlayInfoArray. Moving through the group column fills the channel column, and
 * a group whose channel list is still empty has its channels loaded asynchronously. Moving through
 * channels fills the program column after a 300 ms pause, and clicking a channel prepares it and
 * then asks the controller to play. A position in the channel column is one more than the matching
 * index in the group, so every +1 and -1 conversion here must stay in step. setPlayController and
 * setMaskChild must be called before the menus receive input.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.LiveChannelRecyclerAdapter;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.ui.LiveChannelRecyclerView;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.AppUtils;

import java.util.List;

public class LiveChannelContainer extends ConstraintLayout {

    /**
     * Delivers message 1, which selects, and optionally focuses, the playing channel 100 ms after
     * the channel list is filled; queued messages are dropped on each group refresh and on detach.
     */
    private final Handler handler;
    /**
     * Posted on this view's own queue rather than on handler, with a 300 ms delay; removing it
     * before each repost means rapid scrolling registers a callback only for the channel the user
     * stops on.
     */
    private final Runnable requestProgramsTask;
    /**
     * Receives the name of the last played group and the alias of its channel, under the keys
     * groupId and seriesId.
     */
    private SharedPreferences historyPrefs;
    /**
     * Its hide timer is restarted after each group change, channel click and program click, so it
     * must be set before the menus are used.
     */
    private PlayMaskChildBase maskChild;
    private TextView promptText;
    private IPlayController playController;
    private LiveChannelRecyclerView programMenu;
    private LiveChannelRecyclerView channelMenu;
    private LiveChannelRecyclerView channelMenuGroup;
    private View line2;
    private View line1;

    private LiveChannelRecyclerAdapter groupAdapter;
    private LiveChannelRecyclerAdapter programAdapter;
    private LiveChannelRecyclerAdapter channelAdapter;

    /**
     * Index in groupAdapter of the highlighted group; it stays -1 until a group is chosen or
     * restored.
     */
    private int selectedGroupIndex = -1;
    /**
     * Position in channelMenu of the highlighted channel, which is one more than the matching
     * index inside the group.
     */
    private int selectedChannelIndex = -1;
    /**
     * Channel position whose program list was requested; a load result is applied only while it
     * still equals selectedChannelIndex.
     */
    private int pendingChannelIndex = -1;
    /**
     * Name of the highlighted group; it is compared with playingGroupId to tell whether the
     * highlighted group is the one playing.
     */
    private String selectedGroupId;
    private String playingGroupId;
    /**
     * Column that last took focus through focusSearch or a forced channel selection; up/down moves
     * and restored focus return to it.
     */
    private LiveChannelRecyclerView focusedMenu;
    /**
     * Channel that was active when a channel was clicked, kept so it can be marked inactive once
     * the new one starts.
     */
    private IPlayInfo playingInfo;
    /**
     * Set by setLiveEnabled; setVisibility refreshes the group list only while it is true.
     */
    private boolean liveEnabled;

    @SuppressLint("HandlerLeak")
    public LiveChannelContainer(final Context context, AttributeSet attrs) {
        super(context, attrs);

        requestProgramsTask = this::requestPendingPrograms;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        // arg1 holds the group's current index, and adding one turns it into a
                        // channel column position, e.g. index 4 becomes position 5; an arg2 of 0
                        // asks for focus.
                        int play_pos = msg.arg1 + 1;
                        setChannelIndex(play_pos, msg.arg2 == 0);
                        refreshPrograms();
                        break;
                    }
                }
            }
        };
        initViews(context);
    }

    /**
     * Fills the group column from the controller's root play info, which is cast to
     * IPlayInfoArray; a null root leaves the group list as it was, while every column still
     * receives the controller.
     */
    public void setPlayController(IPlayController playController) {
        this.playController = playController;
        this.channelMenuGroup.setPlayController(playController);
        IPlayInfoArray playInfoArray = (IPlayInfoArray) playController.getPlayInfo();
        if (playInfoArray != null) {
            groupAdapter.setItems(playInfoArray.getPlayInfos());
            groupAdapter.notifyDataSetChanged();
        }
        channelMenu.setPlayController(playController);
        programMenu.setPlayController(playController);
    }

    /**
     * Only when live is enabled while this container is not visible is the group column shown and
     * rebound; disabling just records the flag.
     */
    public void setLiveEnabled(boolean enabled) {
        this.liveEnabled = enabled;

        if (enabled == true) {
            if (channelMenuGroup.getAdapter() != null && this.getVisibility() != VISIBLE) {
                channelMenuGroup.setVisibility(VISIBLE);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the program column for selectedChannelIndex. The column starts hidden and is shown
     * only for a channel whose canSkipAhead is true, either filled with its cached sub-infos or,
     * when that list is empty, with the prompt visible while a delayed request is scheduled. An
     * index at or past the channel count leaves the column empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshPrograms() {
        clearProgramMenu();
        if (selectedChannelIndex >= channelAdapter.getItemCount()) {
            return;
        }
        final IPlayInfo playInfo = channelAdapter.getItemAt(selectedChannelIndex);
        if (playInfo != null) {
            if (playInfo.canSkipAhead()) {
                promptText.setVisibility(View.VISIBLE);
                programMenu.setVisibility(View.VISIBLE);

                List<IPlayInfo> programList = playInfo.getSubInfos();
                // An empty list means the programs are not there yet; the prompt stays up until
                // onChannelInfoLoaded hides it.
                if (programList.isEmpty()) {
                    removeCallbacks(requestProgramsTask);
                    pendingChannelIndex = selectedChannelIndex;
                    postDelayed(requestProgramsTask, 300);
                } else {
                    promptText.setVisibility(View.GONE);
                    programAdapter.setItems(programList);
                    programAdapter.notifyDataSetChanged();
                    updateChannelProgram();
                }

            }
        }
    }

    /**
     * A click and a plain change of selection both reload the channel column, so moving the
     * highlight is enough to switch groups; line1 follows the group column's visibility.
     */
    private void bindGroupMenu() {
        channelMenuGroup.setOnItemListener(new LiveChannelRecyclerView.OnItemListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                onGroupSelected(position);
            }

            @Override
            public void onEdgeReached(int direction) {
            }

            @Override
            public void onItemSelected(RecyclerView parent, View itemView, int position) {
                onGroupSelected(position);
            }
        });
        channelMenuGroup.setVisibilityListener(LiveChannelContainer.this::setLine1Visible);
    }

    /**
     * Reaching the top or bottom edge of the channel list moves to the neighbouring group through
     * onGroupKeyMove.
     */
    private void bindChannelMenu() {
        channelMenu.setOnItemListener(new LiveChannelRecyclerView.OnItemListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                onChannelSelected(position);
            }

            @Override
            public void onEdgeReached(int direction) {
                onGroupKeyMove(direction);
            }

            @Override
            public void onItemSelected(RecyclerView parent, View itemView, int position) {
                // On a phone a selection acts as a click and plays the channel; elsewhere it only
                // previews that channel's programs, and selecting the same position again does
                // nothing.
                if (AppUtils.isPhone(getContext())) {
                    onChannelSelected(position);
                } else {
                    if (selectedChannelIndex != position) {
                        selectedChannelIndex = position;
                        refreshPrograms();
                    }
                }
            }
        });
        channelMenu.setVisibilityListener(LiveChannelContainer.this::setLine2Visible);
    }

    /**
     * The program column has edgeToNext off, so reaching its end shakes the selected row instead
     * of leaving the list; its visibility drives the loading prompt through setPromptVisible.
     */
    private void bindProgramMenu() {
        programMenu.setOnItemListener(new LiveChannelRecyclerView.OnItemListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                final IPlayInfo playInfo = programAdapter.getItemAt(position);
                if (playInfo != null) {
                    openVideoDetail(playInfo);
                }
                maskChild.restartHideTimer();
            }

            @Override
            public void onEdgeReached(int direction) {
                UIUtils.createShakeAnimator(programMenu.getSelectedView()).start();
            }

            @Override
            public void onItemSelected(RecyclerView parent, View itemView, int position) {
            }
        });
        programMenu.setVisibilityListener(LiveChannelContainer.this::setPromptVisible);
    }

    /**
     * The three columns are looked up before initAdapters and bindListeners, which attach adapters
     * and listeners to them.
     */
    private void initViews(final Context context) {
        // The container itself never takes focus, and FOCUS_AFTER_DESCENDANTS lets a column take
        // it first.
        setFocusable(false);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        LayoutInflater.from(context).inflate(R.layout.layout_menu_live_container, this);
        channelMenuGroup = findViewById(R.id.channelMenuGroup);
        channelMenuGroup.setKeepFocus(true);
        channelMenuGroup.setLockDirection(12);
        channelMenu = findViewById(R.id.channelMenu);
        channelMenu.setKeepFocus(true);
        channelMenu.setLockDirection(12);
        programMenu = findViewById(R.id.programMenu);
        programMenu.setKeepFocus(true);
        programMenu.setEdgeToNext(false);
        programMenu.setLockDirection(12);

        channelMenuGroup.setLogTag("group");
        channelMenu.setLogTag("channel");
        programMenu.setLogTag("program");

        promptText = findViewById(R.id.tvPrompt);
        line2 = findViewById(R.id.line_2);
        line1 = findViewById(R.id.line_1);

        // 关闭动画
        channelMenu.setItemAnimator(null);
        channelMenuGroup.setItemAnimator(null);
        programMenu.setItemAnimator(null);

        historyPrefs = getContext().getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
        initAdapters();
        bindListeners();
    }

    private void setLine1Visible(boolean visible) {
        if (visible) {
            line1.setVisibility(View.VISIBLE);
        } else {
            line1.setVisibility(View.GONE);
        }
    }

    private void setLine2Visible(boolean visible) {
        if (visible) {
            line2.setVisibility(View.VISIBLE);
        } else {
            line2.setVisibility(View.GONE);
        }
    }

    /**
     * Works as the inverse of the program column: while programs are hidden the prompt shows the
     * loading text, and it disappears once they are visible.
     */
    private void setPromptVisible(boolean visible) {
        if (!visible) {
            promptText.setText(R.string.start_loading_tips);
            promptText.setVisibility(View.VISIBLE);
        } else {
            promptText.setVisibility(View.GONE);
        }
    }

    private static BaseItem createGroupItem(ViewGroup parent, int viewType) {
        MenuChannelGroupItem item = new MenuChannelGroupItem(parent.getContext());
        return item;
    }

    private static BaseItem createChannelItem(ViewGroup parent, int viewType) {
        MenuChannelItem item = new MenuChannelItem(parent.getContext());
        return item;
    }

    private static BaseItem createProgramItem(ViewGroup parent, int viewType) {
        MenuProgramItem item = new MenuProgramItem(parent.getContext());
        return item;
    }

    /**
     * Ignores results for a channel the user has moved away from, and otherwise shows the
     * sub-infos now held by that channel; the subInfo, eof, error and msg arguments are not read.
     */
    private void onChannelInfoLoaded(final IPlayInfo self, IPlayInfo subInfo, boolean eof,
                                     ErrorType error, String msg) {
        if (pendingChannelIndex == selectedChannelIndex) {
            promptText.setVisibility(View.GONE);
            programAdapter.setItems(self.getSubInfos());
            programAdapter.notifyDataSetChanged();
            updateChannelProgram();
        }
    }

    /**
     * Runs 300 ms after refreshPrograms and registers onChannelInfoLoaded as the extra callback of
     * the channel at pendingChannelIndex; a null item registers nothing.
     */
    private void requestPendingPrograms() {
        final IPlayInfo self = channelAdapter.getItemAt(pendingChannelIndex);
        if (self != null) {
            self.setExtraCallback((subInfo, eof, error, msg) ->
                    onChannelInfoLoaded(self, subInfo, eof, error, msg));
        }
    }

    /**
     * Acts only when preparation reports start: it marks the old active channel inactive, sets the
     * group index to pos - 1 to undo the column offset, and starts playback. Any other outcome is
     * ignored.
     */
    private void onPlayResult(final IPlayInfo playingGroup, final int pos,
                              IPlayInfo info, boolean start, ErrorType error, String msg) {
        if (start) {
            if (playingInfo != null) {
                playingInfo.setActive(false);
            }
            playingGroup.selectIndex(pos - 1);
            playController.prepareAndPlay(false);
        }
    }

    /**
     * Completion of the asynchronous load started in refreshChannelsForGroup; it mirrors that
     * method's non-empty branch, including the delayed focus message for the playing group.
     */
    private void onGroupChannelsLoaded(IPlayInfoArray channels, final IPlayInfo playingGroup,
                                       final boolean forceFocus,
                                       IPlayInfo info, boolean eof, ErrorType error, String msg) {
        // The identity check drops results for a group that is no longer highlighted, for example
        // when the user moved on while the load ran.
        if (groupAdapter.getItemAt(selectedGroupIndex) != playingGroup) {
            return;
        }
        channelAdapter.setItems(channels.getPlayInfos());
        channelAdapter.notifyDataSetChanged();
        if (selectedGroupId.equals(playingGroupId)) {
            Message handlerMsg = handler.obtainMessage(1);
            // 直接传递播放索引
            handlerMsg.arg1 = playingGroup.getCurrentIndex();
            handlerMsg.arg2 = forceFocus ? 0 : 1;
            handler.sendMessageDelayed(handlerMsg, 100);
        }
    }

    /**
     * Posted variant used while the channel column is computing layout, because RecyclerView
     * rejects adapter change notifications at that moment.
     */
    private void applyGroupChannels(IPlayInfoArray channels) {
        channelAdapter.setItems(channels.getPlayInfos());
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Moves to the neighbouring group with wraparound: with three groups, DOWN from index 2 goes
     * to 0, and UP from 0 goes to 3 and then to 2. block_pos is the channel position to land on, 1
     * after moving down and the group's channel count, its last position, after moving up. Any
     * other direction keeps the group and uses position 0.
     */
    private void onGroupKeyMove(int direction) {
        int block_pos = 0;
        if (direction == View.FOCUS_DOWN) {
            if (selectedGroupIndex >= groupAdapter.getItemCount() - 1) {
                selectedGroupIndex = 0;
            } else {
                selectedGroupIndex++;
            }
            block_pos = 1;
        } else if (direction == View.FOCUS_UP) {
            if (selectedGroupIndex == 0) {
                selectedGroupIndex = groupAdapter.getItemCount();
            }
            selectedGroupIndex--;
            IPlayInfo playInfo = groupAdapter.getItemAt(selectedGroupIndex);
            if (playInfo instanceof PlayInfoArrayBase) {
                IPlayInfoArray playInfoArray = (IPlayInfoArray) playInfo;
                block_pos = playInfoArray.getPlayInfos().size();
            }
        }

        // The group column moves without taking focus, so focus stays in the channel column.
        selectGroup(selectedGroupIndex, false);
        final IPlayInfo playInfo = groupAdapter.getItemAt(selectedGroupIndex);
        if (playInfo != null) {
            selectedGroupId = playInfo.getName();
        }
        refreshChannelMenu(block_pos);
    }

    /**
     * Repeated events for the same position are ignored, so a click that follows a selection does
     * not reload.
     */
    private void onGroupSelected(int position) {
        if (selectedGroupIndex != position) {
            selectedGroupIndex = position;
            refreshChannelsForGroup(false);
            maskChild.restartHideTimer();
        }
    }

    /**
     * Plays the clicked channel unless it already plays in the same group. curGroup.getCurrent()
     * is read after the highlighted group index is selected on the root, and its current index
     * plus one is compared with the position; e.g. position 5 with current index 4 plays nothing.
     * This relies on selectedGroupId having been set by an earlier group refresh.
     */
    private void onChannelSelected(int position) {
        IPlayInfoArray infoArray = (IPlayInfoArray) playController.getPlayInfo();
        playingInfo = infoArray.getActivePlayInfo();

        final IPlayInfo group = playController.getPlayInfo();
        group.selectIndex(selectedGroupIndex);
        // Computed before playingGroupId is overwritten, so switching group forces playback even
        // at the same position.
        boolean changed = !selectedGroupId.equals(playingGroupId);
        playingGroupId = selectedGroupId;

        if (group instanceof IPlayInfoArray) {
            final IPlayInfoArray curGroup = (IPlayInfoArray) group;
            final IPlayInfo channelInfo = curGroup.getCurrent();
            if (channelInfo != null) {
                if (changed || channelInfo.getCurrentIndex() != position - 1) {
                    playChannel(position, playingGroupId, channelInfo);
                }
            }
        }
        maskChild.restartHideTimer();
    }

    // 跳转到视频详情页
    private void openVideoDetail(final IPlayInfo playInfo) {

        // Only the channel constant handled below opens a detail screen, passing the program's
        // name as videoId; for any other channel a program click does nothing. A failure to start
        // the activity is printed and swallowed.
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_IQIYI:
                try {
                    Intent intent = new Intent("com.skyworthdigital.skyallmedia.VideoDetail");
                    intent.putExtra("videoId", playInfo.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);


                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the group name and the channel alias in history before preparing, and onPlayResult
     * then completes the switch; a position with no item does nothing.
     */
    private void playChannel(int pos, String groupId, final IPlayInfo playingGroup) {
        final IPlayInfo channelInfo = channelAdapter.getItemAt(pos);
        if (channelInfo != null) {
            historyPrefs.edit().putString("groupId", groupId).apply();
            historyPrefs.edit().putString("seriesId", channelInfo.getAlias()).apply();
            Log.d("LiveChannelContainer", "do play...click..." + channelInfo.getPlayUrl());
            channelInfo.prepare((info, start, error, msg) ->
                    onPlayResult(playingGroup, pos, info, start, error, msg), false);
        }
    }

    /**
     * Leaves the program column and the prompt INVISIBLE rather than GONE, so they keep their
     * space in the layout.
     */
    private void clearProgramMenu() {
        programAdapter.clear();
        programMenu.clearSelection();
        programMenu.setVisibility(View.INVISIBLE);
        promptText.setVisibility(View.INVISIBLE);
    }

    private void selectGroup(int position, boolean forceFocus) {
        channelMenuGroup.setSelectPosition(position, forceFocus);
    }

    /**
     * Without forceFocus only the index is stored and the column's highlight is not moved.
     */
    private void setChannelIndex(int index, boolean forceFocus) {
        selectedChannelIndex = index;
        if (forceFocus) {
            channelMenu.setSelectPosition(index, true);
            focusedMenu = channelMenu;
        }
    }

    /**
     * Refills the channel column after a group change made by keys, with its descendant focus
     * blocked and its selection reset first; for the playing group the playing channel is
     * highlighted, then the column scrolls to block_pos and selects it. Unlike
     * refreshChannelsForGroup it neither loads an empty group nor clears the program column.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshChannelMenu(int block_pos) {
        channelMenu.blockDescendantFocus();
        channelMenu.resetSelection();
        IPlayInfo item = groupAdapter.getItemAt(selectedGroupIndex);
        if (item instanceof IPlayInfoArray) {
            channelMenu.clearSelection();

            IPlayInfoArray iPlayInfoArray = (IPlayInfoArray) item;
            List<IPlayInfo> playInfoList = iPlayInfoArray.getPlayInfos();
            channelAdapter.setItems(playInfoList);
            channelAdapter.notifyDataSetChanged();
            if (selectedGroupId.equals(playingGroupId)) {
                int playingIndex = item.getCurrentIndex() + 1;
                channelMenu.setSelectPosition(playingIndex, false);
            }
            channelMenu.postScrollThenSelect(block_pos, false);
        }
    }

    /**
     * Calls onAttach on the selected channel, then shows its play id as the subtitle of the
     * highlighted row; a null item or a selected view of another type changes no row.
     */
    private void updateChannelProgram() {
        IPlayInfo playInfo = channelAdapter.getItemAt(selectedChannelIndex);
        if (playInfo == null)
            return;

        playInfo.onAttach();
        View selectedView = channelMenu.getSelectedView();
        if (selectedView instanceof MenuChannelItem) {
            ((MenuChannelItem) selectedView).setProgram(playInfo.getPlayId());
        }
    }

    /**
     * Group switch used by selection and by restoreSelection: it clears the program column,
     * cancels any pending focus message, stores the group's name and fills the channel column. An
     * empty group is cleared and loaded asynchronously, while a filled one is shown at once; for
     * the playing group, message 1 then follows 100 ms later to move to the playing channel.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshChannelsForGroup(boolean forceFocus) {
        channelMenu.resetSelection();
        clearProgramMenu();
        // Keeps a message queued for the previous group from selecting a channel in this one.
        handler.removeMessages(1);
        IPlayInfo item = groupAdapter.getItemAt(selectedGroupIndex);
        selectedGroupId = item.getName();
        if (item instanceof IPlayInfoArray) {
            channelMenu.clearSelection();
            final IPlayInfoArray group = (IPlayInfoArray) item;
            List<IPlayInfo> channels = group.getPlayInfos();
            if (channels.isEmpty()) {
                channelAdapter.clear();
                item.prepare((info, eof, error, msg) ->
                        onGroupChannelsLoaded(group, item, forceFocus, info, eof, error, msg), false);
            } else {
                if (channelMenu.isComputingLayout()) {
                    channelMenu.post(() -> applyGroupChannels(group));
                } else {
                    channelAdapter.setItems(channels);
                    channelAdapter.notifyDataSetChanged();
                }
                if (selectedGroupId.equals(playingGroupId)) {
                    Message handlerMsg = handler.obtainMessage(1);
                    // 直接传递播放索引
                    handlerMsg.arg1 = item.getCurrentIndex();
                    handlerMsg.arg2 = forceFocus ? 0 : 1;
                    handler.sendMessageDelayed(handlerMsg, 100);
                }
            }
        }
    }

    /**
     * Must run after initViews has found the columns; each adapter builds its rows through its own
     * factory.
     */
    public void initAdapters() {
        groupAdapter = new LiveChannelRecyclerAdapter(getContext());
        groupAdapter.setViewFactory((parent, viewType) -> createGroupItem(parent, viewType));

        channelAdapter = new LiveChannelRecyclerAdapter(getContext(), 1);
        channelAdapter.setViewFactory((parent, viewType) -> createChannelItem(parent, viewType));

        programAdapter = new LiveChannelRecyclerAdapter(getContext());
        programAdapter.setViewFactory((parent, viewType) -> createProgramItem(parent, viewType));

        // Stable ids are set before the adapters are attached, because RecyclerView forbids
        // changing them once an adapter has observers.
        channelAdapter.setHasStableIds(true);
        programAdapter.setHasStableIds(true);
        groupAdapter.setHasStableIds(true);

        channelMenuGroup.setAdapter(groupAdapter);
        channelMenu.setAdapter(channelAdapter);
        programMenu.setAdapter(programAdapter);
    }

    public void bindListeners() {
        bindGroupMenu();
        bindChannelMenu();
        bindProgramMenu();
    }

    /**
     * Moves left and right between neighbouring columns, and keeps up and down in the last
     * recorded column; moving right into programs works only while that column is visible. When no
     * column is chosen, including up/down before any column was recorded, the normal search
     * decides.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View target = null;
        LiveChannelRecyclerView menu = null;
        switch (direction) {
            case View.FOCUS_LEFT:
                if (channelMenu.hasFocus()) {
                    target = menu = channelMenuGroup;
                } else if (programMenu.hasFocus()) {
                    target = menu = channelMenu;
                }
                break;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                // 当光标尝试从top-bottom，若之前已经的焦点已经在menu的view上面，则返回这个view，否则，由系统去找布局里面的一个view
                target = menu = focusedMenu;
                break;
            case View.FOCUS_RIGHT:
                if (channelMenuGroup.hasFocus()) {
                    // left menu
                    target = menu = channelMenu;
                } else if (channelMenu.hasFocus()) {
                    // middle menu
                    if (programMenu.getVisibility() == VISIBLE) {
                        target = menu = programMenu;
                    }
                }
                break;
            default:
                break;
        }

        // 如果从菜单转其他焦点，记录一下，方便向上/ 向下时，不需要其他view参与
        if (target != null) {
            focusedMenu = menu;
        } else {
            target = super.focusSearch(focused, direction);
        }
        return target;
    }

    public LiveChannelRecyclerView getChannelMenuGroup() {
        return channelMenuGroup;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued channel focus messages so none runs after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // When focus returns to the container, it goes back to the column that last held it.
        if (focusedMenu != null) {
            return focusedMenu.requestFocus(direction, previouslyFocusedRect);
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public void onShown() {
    }

    /**
     * Highlights the group the controller is playing and refills its channels with forced focus,
     * so when the group's name matches, the playing channel is selected and focused by the 100 ms
     * message. It returns early when there is no play info, and playingGroupId is updated only for
     * PlayInfoArrayBase roots.
     */
    public void restoreSelection() {
        final IPlayInfo playInfo = playController.getPlayInfo();
        if (playInfo == null) {
            return;
        }
        int select_pos = playInfo.getCurrentIndex();
        selectedGroupIndex = select_pos;
        if (playInfo instanceof PlayInfoArrayBase) {
            PlayInfoArrayBase infoArray = (PlayInfoArrayBase) playInfo;
            IPlayInfo targetGroup = infoArray.getPlayInfoAt(select_pos);
            if (targetGroup != null) {
                playingGroupId = targetGroup.getName();
            }
        }

        selectGroup(selectedGroupIndex, false);
        refreshChannelsForGroup(true);
    }

    public void setMaskChild(PlayMaskChildBase base) {
        maskChild = base;
    }

    /**
     * Rebinds the group column each time the container becomes visible while live is enabled.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE && getChannelMenuGroup() != null && this.liveEnabled == true) {
            groupAdapter.notifyDataSetChanged();
        }
    }
}
