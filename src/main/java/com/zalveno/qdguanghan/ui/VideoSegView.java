/*
 * Shows one subtitle line as a list row and ties it to a player. bind stores the subtitle, play
 * view and play info, registers the row as a play observer, and sets up the text click. Of the
 * observer callbacks only onPlayerEvent acts, by toggling the mark; the others are empty, and
 * onError and onInfo return false. Clicking the text either seeks the running player or starts
 * playback at the subtitle's start, then records an analytics event.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.playerbase.utils.SubRipParser;
import com.zalveno.utils.TongJi;

/**
 * Row for one subtitle entry whose mark is visible only while the player event state lies in
 * subtitle.startTime..subtitle.endTime inclusive.
 */
public class VideoSegView extends LinearLayout implements IPlayObserver {
    private ImageView markView;
    private TextView textView;

    private SubRipParser.Subtitle subtitle;
    private PlayViewBase playView;
    private IPlayInfo playInfo;

    /**
     * Records whether the mark was last made visible, so the hide step in onPlayerEvent runs once
     * each time the state leaves the range.
     */
    private boolean subtitleActive = false;

    public VideoSegView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.setFocusable(false);
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflating with this row as root attaches the layout's views directly under it, which is
        // why findViewById on the row finds mark and text.
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_seg, this);
        markView = (ImageView) findViewById(R.id.mark);
        textView = (TextView) findViewById(R.id.text);

    }

    @Override
    public void onInfoChanged(Object dataSource) {
    }

    @Override
    public void onStart(IExtMediaPlayer mp) {

    }

    @Override
    public void onPrepare(IExtMediaPlayer mp) {

    }

    @Override
    public void onStop(IExtMediaPlayer mp, int percent) {

    }

    @Override
    public void onProgress(IExtMediaPlayer mp, int percent) {

    }

    @Override
    public void onPlayerEvent(int state, int framerate, int bitrate) {
        // subtitle is read without a null check, so bind must set it before events arrive. Example
        // with startTime 1000 and endTime 3000: state 2000 sets the flag and shows the mark, a
        // later 3500 clears the flag and hides it, and 500 with the flag already false changes
        // nothing.
        if(subtitleActive){
            if(state<subtitle.startTime || subtitle.endTime<state) {
                subtitleActive = false;
                markView.setVisibility(View.INVISIBLE);
            }
        }
        if(subtitle.startTime<=state && state<=subtitle.endTime){
            subtitleActive = true;
            markView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean isPlaying) {

    }

    @Override
    public void onPlaying(IExtMediaPlayer mp) {

    }

    @Override
    public void onResume(IExtMediaPlayer mp) {

    }

    @Override
    public boolean onError(IExtMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(IExtMediaPlayer mp, int width, int height) {

    }

    @Override
    public boolean onInfo(IExtMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPause(IExtMediaPlayer mp) {

    }

    @Override
    public void onRelease(IExtMediaPlayer mp) {

    }

    @Override
    public void onReset() {

    }

    public void bind(SubRipParser.Subtitle subtitle, PlayViewBase playView, IPlayInfo playInfo) {
        this.subtitle = subtitle;
        this.playView = playView;
        this.playInfo = playInfo;
        // The fields are assigned before the row registers as an observer, so any player event
        // delivered after this line finds subtitle set.
        playView.getPlayController().addPlayObserver(this);

        // Newlines are removed with no space put in their place, so "ab\ncd" is displayed as
        // "abcd".
        textView.setText(subtitle.text.replace("\n", ""));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IPlayController controller = VideoSegView.this.playView.getPlayController();
                // With no controller the click does nothing at all, including the analytics event
                // below.
                if (controller != null) {
                    // When playing, the click seeks. Otherwise it stores subtitle.startTime through
                    // setStartPosition and starts playback.
                    if(controller.isPlaying()) {
                        controller.seekTo((int) VideoSegView.this.subtitle.startTime);
                    }else{
                        VideoSegView.this.playInfo.setStartPosition((int) VideoSegView.this.subtitle.startTime);
                        VideoSegView.this.playView.post(new Runnable(){
                            @Override
                            public void run() {
                                // startPlay is retried every 100 ms on the play view's queue for
                                // as long as it returns false. Once it succeeds, pause2 and then
                                // turnScreenOn2 are called.
                                if(!VideoSegView.this.playView.startPlay(VideoSegView.this.playInfo)){
                                    VideoSegView.this.playView.postDelayed(this, 100);
                                }else{
                                    VideoSegView.this.playView.pause2();
                                    VideoSegView.this.playView.turnScreenOn2();
                                }
                            }
                        });
                    }
                    // The event value joins title, play URL and subtitle text with underscores.
                    // For example, title "News", URL "u" and text "Hi" give "News_u_Hi". This text
                    // still has the newlines that were removed only for display.
                    if(VideoSegView.this.playInfo!=null && VideoSegView.this.subtitle!=null){
                        TongJi.onEvent(VideoSegView.this.getContext(), "playPoint",
                                VideoSegView.this.playInfo.getTitle() +"_" + VideoSegView.this.playInfo.getPlayUrl() +"_"+VideoSegView.this.subtitle.text);
                    }
                }
            }
        });
    }

    /**
     * Replaces the text set by bind, while the click handler and the mark logic keep using the
     * bound subtitle.
     */
    public void setTitle(String title){
        textView.setText(title);
    }
}
