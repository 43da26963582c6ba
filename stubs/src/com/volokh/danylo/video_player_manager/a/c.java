// Stand-in for video-player-manager's VideoPlayerManager (not served; named as ItemVideoView imports it): a(meta, view, url) plays, a() stops.
package com.volokh.danylo.video_player_manager.a;

import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public interface c<T> {
    void a(T metaData, VideoPlayerView videoPlayerView, String videoUrl);

    void a();
}
