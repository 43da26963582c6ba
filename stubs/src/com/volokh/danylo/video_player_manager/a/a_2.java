// Stand-in for video-player-manager's PlayerItemChangeListener (not served; named as ItemVideoView imports it).
package com.volokh.danylo.video_player_manager.a;

public interface a_2 {
    void onPlayerItemChanged(com.volokh.danylo.video_player_manager.b.a_2 metaData);
}
