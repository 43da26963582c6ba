// Stand-in for video-player-manager's VideoPlayerView (not served; members as ItemVideoView calls them): plays a URL with MediaPlayer on a TextureView.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;

    public VideoPlayerView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public void start() {
        playWhenReady = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Creates and prepares the MediaPlayer on the calling thread, while the library's view does
     * its player work on a background thread of its own.
     */
    public void open(String url) {
        release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        playWhenReady = true;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoPreparedMainThread();
                if (playWhenReady && player == mp) {
                    mp.start();
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                fitCenter(width, height);
                for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoSizeChangedMainThread(width, height);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onBufferingUpdateMainThread(percent);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoCompletionMainThread();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onErrorMainThread(what, extra);
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w("VideoPlayerView", "cannot open " + url, e);
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onErrorMainThread(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void stop() {
        if (player != null) {
            release();
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) l.onVideoStoppedMainThread();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void fitCenter(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) videoWidth, getHeight() / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
