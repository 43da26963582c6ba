// Stand-in for video-player-manager's MediaPlayerWrapper (not served): only its MainThreadMediaPlayerListener, which ItemVideoView implements.
package com.volokh.danylo.video_player_manager.ui;

public abstract class MediaPlayerWrapper {

    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();
    }
}
