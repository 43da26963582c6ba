// Stand-in for video-player-manager's MetaData (not served; named as ItemVideoView imports it): data of the item being played.
package com.volokh.danylo.video_player_manager.b;

public interface a_2 {
}
