// Stand-in for video-player-manager's MetaData (not served): data of the item being played.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
