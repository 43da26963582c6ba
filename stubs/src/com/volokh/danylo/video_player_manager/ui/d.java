// Stand-in for video-player-manager's MainThreadMediaPlayerListener (not served; named as ItemVideoView imports it).
package com.volokh.danylo.video_player_manager.ui;

public interface d {
    void onVideoSizeChangedMainThread(int width, int height);

    void onVideoPreparedMainThread();

    void onVideoCompletionMainThread();

    void onErrorMainThread(int what, int extra);

    void onBufferingUpdateMainThread(int percent);

    void onVideoStoppedMainThread();
}
