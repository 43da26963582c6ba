// Stand-in for video-player-manager's SingleVideoPlayerManager (not served; members as ItemVideoView calls them): one video plays at a time.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {
    private final PlayerItemChangeListener listener;
    private VideoPlayerView current;

    public SingleVideoPlayerManager(PlayerItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView videoPlayerView, String videoUrl) {
        stopAnyPlayback();
        current = videoPlayerView;
        listener.onPlayerItemChanged(metaData);
        videoPlayerView.open(videoUrl);
    }

    @Override
    public void stopAnyPlayback() {
        // cleared first: the stopped view's listener may call back into stopAnyPlayback()
        VideoPlayerView playing = current;
        current = null;
        if (playing != null) {
            playing.stop();
        }
    }
}
