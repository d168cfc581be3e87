package com.zalveno.playerbase;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Drives one playback session: its play info, its player, the display surface and the observers.
 */
public interface IPlayController {
    /**
     * 添加一个监听器
     */
    void addPlayObserver(IPlayObserver observer);

    /**
     * 移除一个监听器
     */
    void removePlayObserver(IPlayObserver observer);

    /**
     * 是否可恢复播放
     */
    boolean isPaused();

    /**
     * 设置播放信息; once it has loaded, prepareAndPlay(retry) runs.
     * @param playinfo 外层传递的参数
     * @param retry false for a first play
     **/
    void setPlayInfo(IPlayInfo playinfo, boolean retry);

    /**
     * The overrider receives the prepare-complete work as a Runnable and controls when it runs.
     */
    void setPrepareCompleteOverrider(PrepareComplateOverrider overrider);


    public static interface PrepareComplateOverrider {
        public void overridePrepareComplete(Runnable runnable);
    }

    /**
     * Opens the player on the data source of the current play info; retry is false for a first
     * play.
     */
    void prepareAndPlay(boolean retry);

    /**
     * Keeps the player across opens instead of releasing it.
     */
    void setKeepEngine(boolean keepEngine);

    /**
     * 获取外层传递过来的播放信息
     **/
    IPlayInfo getPlayInfo();

    /**
     * 获取当前播放信息: the current entry when the play info is an array
     */
    IPlayInfo getCurrentPlayInfo();

    /**
     * 是否正在播放
     **/
    boolean isPlaying();

    /**
     * 播放
     **/
    void start();

    /**
     * 暂停
     **/
    void pause();

    /**
     * 停止播放并且释放播放器所有资源
     */
    void release();

    /**
     * 停止播放但不释放播放器所有资源
     */
    void stop();

    /**
     * 跳转到指定时间位置
     */
    void seekTo(int position);

    /**
     * 获取播放比例
     **/
    int getRatio();

    /**
     * 设置播放比例
     * ratio 0:原始比例
     * 1:4:3 (正常)
     * 2:16:9 (正常)
     * 3:裁边显示 (无裁边)
     **/
    void setRatio(int ratio);

    /**
     * 设置surface
     */
    void setSurface(Surface surface);

    /**
     * 设置surface holder
     */
    void setDisplay(SurfaceHolder surfaceHolder);

    /**
     * PlayActivityBase.updateDisplayLayout treats a width or height of 0 as an unknown video size.
     */
    public int getVideoWidth();

    public int getVideoHeight();

}
