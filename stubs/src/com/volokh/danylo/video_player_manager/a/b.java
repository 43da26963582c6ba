// Stand-in for video-player-manager's SingleVideoPlayerManager (not served; named as ItemVideoView imports it): one video plays at a time.
package com.volokh.danylo.video_player_manager.a;

import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class b implements c<com.volokh.danylo.video_player_manager.b.a_2> {
    private final a_2 listener;
    private VideoPlayerView current;

    public b(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(com.volokh.danylo.video_player_manager.b.a_2 metaData, VideoPlayerView videoPlayerView, String videoUrl) {
        a();
        current = videoPlayerView;
        listener.onPlayerItemChanged(metaData);
        videoPlayerView.open(videoUrl);
    }

    @Override
    public void a() {
        // cleared first: the stopped view's listener may call back into a()
        VideoPlayerView playing = current;
        current = null;
        if (playing != null) {
            playing.stop();
        }
    }
}
