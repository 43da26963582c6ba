/*
 * A list-item video player view that shows a cover image and a play button and, on request, plays
 * a URL through one player manager shared by the whole class, with overlaid controls, a seek bar
 * and a full-screen mode. Taps on the cover button, the control play button, the player surface
 * and the full-screen button all go through one listener that switches on view id and moves
 * currentVideoState between 0, 1 and 2. The player's main-thread listener enables the controls
 * once the video is prepared, wires up the seek bar and buffering spinner, and resets the view on
 * completion, error or stop. Full screen moves this view from its FrameLayout parent into an
 * overlay on the activity root and back again, using delayed posts so that pausing, reparenting
 * and resuming happen in that order.
 */
package com.eldevel.yuntoosearch.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.base.OnPlayListener;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.http.HttpClient;

import java.util.Map;

/**
 * Every field below is assigned in initView, so that method must run before any other member is
 * used; all three constructors call it.
 */
public class ItemVideoView extends FrameLayout {

    private Context context;

    //0 是未播放， 1是暂停，2是播放中
    private int currentVideoState = 0;

    /**
     * True while the view is meant to be in the full-screen overlay. It is flipped by the
     * full-screen button and by the activity's continue callback, and cleared by resetView.
     */
    private boolean isFull = false;

    private TextView homeItemGalleryName;

    /**
     * A new overlay is inflated from popw_video each time full screen is entered, and
     * exitFullScreen removes it from the root again.
     */
    private FrameLayout fullLayout;

    private SimpleDraweeView mHomeRlItemImageView;
    private View mHomeRlItemPlayButton;
    private View videoControl;
    private VideoPlayerView mHomeRlItemVideoPlayerView;

    /**
     * Static, so every ItemVideoView uses this same SingleVideoPlayerManager for playNewVideo and
     * stopAnyPlayback. The item-change callback does nothing.
     */
    private static VideoPlayerManager<MetaData> videoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {
        @Override
        public void onPlayerItemChanged(MetaData metaData) {

        }
    });

    private SeekBar mVideoSeekBar;
    private TextView mVideoCurrentProgress;
    private TextView mVideoToteTime;
    private View mVideoTagLayout;
    private TextView mVideoTag_totalTime;
    private View videoControl_play;
    private ImageView videoViewFull_button;

    private View mProgressBar;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view. It carries the progress and control-hide runnables, and reset clears all of
     * its messages.
     */
    private Handler handler = new Handler();
    /**
     * Holds the full duration in ms once prepared, then the time remaining (duration minus
     * position) after each progress tick.
     */
    private long rawDuration;
    private boolean seekBar_StopTouch = false;
    private FrameLayout currentItemVideoViewParent;
    /**
     * True only while a finger is on the seek bar. Progress ticks then leave the thumb alone, and
     * showControl does not schedule the controls to hide.
     */
    private boolean startTouchSeekBar = false;
    /**
     * Set once the player reports it is prepared and cleared by reset. showControl does nothing
     * while it is false, and enterFullScreen pauses only when it is true.
     */
    private boolean isCanEnterFullScreen = false;

    /**
     * Set by the three-argument setVideoUrl so that reset can restore the channel label after
     * playback ends.
     */
    public boolean isShowChannel = false;
    public String channel = "";

    /**
     * Both runnables are built lazily and nulled by reset, so a fresh instance is created after
     * every reset.
     */
    private Runnable runnable_updateVideoProgress;
    private Runnable runnable_showControl;

    private String videoUrl;
    private OnPlayListener onPlayListener;
    private RotateAnimation rotateAnimation;

    public VideoPlayerView getmHomeRlItemVideoPlayerView() {
        return mHomeRlItemVideoPlayerView;
    }

    public ItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Constructor for creating the view in code with its URL already known. Without a URL,
     * setVideoUrl must be called before startPlay can play anything.
     */
    public ItemVideoView(Context context, String videoUrl) {
        super(context);
        this.videoUrl = videoUrl;
        initView(context);
    }

    /**
     * Inflates the layout into this FrameLayout, looks up the children and hooks up their clicks,
     * puts the view in the idle state, then registers the player listener that drives the rest of
     * the playback flow.
     */
    private void initView(Context context){
        this.context = context;
        View.inflate(context, R.layout.item_videoview_rl, this);

        videoControl = findViewById(R.id.videoControl);
        // Setting a listener makes the control bar clickable, so taps on it are consumed by the
        // bar and do not reach the player surface underneath.
        videoControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mHomeRlItemVideoPlayerView = (VideoPlayerView) findViewById(R.id.home_rl_item_videoPlayerView);
        setClickListener(mHomeRlItemVideoPlayerView);
        mHomeRlItemImageView = (SimpleDraweeView) findViewById(R.id.home_rl_item_imageView);
        homeItemGalleryName = (TextView) findViewById(R.id.homeItemGalleryName);
        mHomeRlItemPlayButton = findViewById(R.id.home_rl_item_playerButton);
        setClickListener(mHomeRlItemPlayButton);

        videoControl_play = findViewById(R.id.button_play);
        setClickListener(videoControl_play);
        videoViewFull_button = (ImageView) findViewById(R.id.videoViewFull_button);
        setClickListener(videoViewFull_button);
        mVideoCurrentProgress = (TextView) findViewById(R.id.video_currentProgress);
        mVideoToteTime = (TextView) findViewById(R.id.video_toteTime);
        mVideoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        mVideoTagLayout = findViewById(R.id.video_tagLayout);
        mVideoTag_totalTime = (TextView) findViewById(R.id.video_totalTime);
        mProgressBar = findViewById(R.id.home_rl_item_progressBar);

        // Brings the view to the idle look (state 0, cover and play button shown, controls hidden)
        // before any player event can arrive.
        reset();

        mHomeRlItemVideoPlayerView.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
            @Override
            public void onVideoSizeChangedMainThread(int width, int height) {

            }

            @Override
            public void onVideoPreparedMainThread() {
                // Playback has started: this enables controls and full screen, drops the spinner,
                // and hides the cover, label and play button so the video shows through.
                isCanEnterFullScreen = true;
                hideBuffering();

                mHomeRlItemImageView.setVisibility(View.GONE);
                homeItemGalleryName.setVisibility(View.GONE);
                mHomeRlItemPlayButton.setVisibility(View.GONE);

                int duration = 0;
                final MediaPlayer mediaPlayer = mHomeRlItemVideoPlayerView.getMediaPlayer();

                // If getMediaPlayer returns null or the player throws, the catch leaves duration
                // at 0, so the seek bar below is not wired up.
                try {
                    mVideoCurrentProgress.setText(UiUtils.toDisplayText(UiUtils.formatDuration(mediaPlayer.getCurrentPosition(),"ms")));
                    duration = mediaPlayer.getDuration();
                    mVideoToteTime.setText(UiUtils.toDisplayText(UiUtils.formatDuration(duration,"ms")));
                    mVideoToteTime.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The seek bar works in milliseconds, the same unit as seekTo. For a 125000 ms
                // video the max is 125000, so dragging halfway and releasing seeks to about 62500.
                if (duration > 0) {
                    rawDuration = duration;
                    mVideoSeekBar.setProgress(0);
                    mVideoSeekBar.setMax(duration);
                    mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar pseekBar, int pprogress, boolean pfromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar pseekBar) {
                            // Marking the touch as started stops progress ticks from moving the
                            // thumb under the finger, and showControl keeps the controls up
                            // without scheduling a hide.
                            seekBar_StopTouch = false;
                            startTouchSeekBar = true;
                            showControl();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar pseekBar) {
                            // On release, the player jumps to the thumb position and the controls
                            // are scheduled to hide after 3000 ms.
                            seekBar_StopTouch = true;
                            startTouchSeekBar = false;
                            if(seekBar_StopTouch) {
                                try {
                                    Logger.debug(" progress --> " + pseekBar.getProgress());
                                    mediaPlayer.seekTo(pseekBar.getProgress());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!startTouchSeekBar) {
                                try {
                                    handler.postDelayed(runnable_showControl, 3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // Starts the once-a-second progress loop for this player.
                updateCurrentProgress(mediaPlayer);


                // Buffering start and end toggle the spinner. Every other info code is only
                // logged.
                if(mediaPlayer != null)
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what){
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                Logger.info("onInfo, MEDIA_INFO_BUFFERING_END " + extra);
                                hideBuffering();
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                Logger.info("onInfo, MEDIA_INFO_BUFFERING_START " + extra);
                                showBuffering();
                                break;
                            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                                Logger.info("onInfo, MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                                break;
                            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                                Logger.info("onInfo, MEDIA_INFO_METADATA_UPDATE");
                                break;
                            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                                Logger.info("onInfo, MEDIA_INFO_BAD_INTERLEAVING");
                                break;
                            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                                Logger.info("onInfo, MEDIA_INFO_NOT_SEEKABLE");
                                break;
                            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                                Logger.info("onInfo, MEDIA_INFO_UNKNOWN");
                                break;
                            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                                Logger.info("onInfo, MEDIA_INFO_SUBTITLE_TIMED_OUT");
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                Logger.info("onInfo, MEDIA_INFO_VIDEO_RENDERING_START");
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                                Logger.info("onInfo, MEDIA_INFO_VIDEO_TRACK_LAGGING");
                                break;
                        }
                        // Returning false reports the info event as not handled.
                        return false;
                    }
                });
            }

            @Override
            public void onVideoCompletionMainThread() {
                // Completion returns the item to idle, leaves full screen if needed and stops
                // playback through the shared manager.
                resetView();
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                // resetView is posted through UiUtils.runOnUiThread here, rather than called
                // directly as the completion and stop callbacks do.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetView();
                    }
                });
            }

            @Override
            public void onBufferingUpdateMainThread(int percent) {

            }

            @Override
            public void onVideoStoppedMainThread() {
                resetView();
            }
        });
    }

    public void setOnPlayListener(OnPlayListener onPlayListener){
        this.onPlayListener = onPlayListener;

    }
    /**
     * The play button is hidden so it does not cover the spinner. hideBuffering below only hides
     * the spinner and leaves the play button as it is.
     */
    private void showBuffering(){
        mHomeRlItemPlayButton.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    private void hideBuffering(){
        mProgressBar.setVisibility(GONE);
    }

    /**
     * One listener serves all four clickable views and dispatches on the view id. The lock is the
     * class object, so clicks on different instances are also handled one at a time.
     */
    private void setClickListener(View button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (ItemVideoView.class) {
                    switch (v.getId()) {
                        // The flag is flipped right after the call, but enter and exit do their
                        // reparenting 300 ms later, so isFull changes before the move actually
                        // happens.
                        case R.id.videoViewFull_button:
                            if (isFull) {
                                exitFullScreen();
                                isFull = false;
                            } else {
                                enterFullScreen();
                                isFull = true;
                            }
                            break;
                        // In the control bar, state 0 starts playback, state 1 resumes it and
                        // state 2 pauses it.
                        case R.id.button_play:
                            if(currentVideoState == 1 || currentVideoState == 0){
                                if(currentVideoState == 1) {
                                    play();
                                }else if (currentVideoState == 0){
                                    startPlay();
                                }
                            }else {
                                try {
                                    pause();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // The cover button only starts or resumes playback. While the video is
                        // playing (state 2) a tap does nothing.
                        case R.id.home_rl_item_playerButton:
                            switch (currentVideoState){
                                case 0:
                                    startPlay();
                                    break;
                                case 1:
                                    play();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // The first tap on the video shows the controls. A tap while they are
                        // visible pauses playback, and showControl then restarts the hide timer.
                        case R.id.home_rl_item_videoPlayerView:
                            if(videoControl.getVisibility() == View.VISIBLE){
                                try {
                                    pause();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            showControl();
                            break;
                        default:
                            Logger.debug("ItemVideoView 出现异常 - 406L");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Checks the network first, then notifies the listener. The listener is notified before the
     * URL check, so it fires even when the URL is empty. After that the tags are hidden, the
     * spinner is shown, and playback is handed to the shared manager.
     */
    private void startPlay() {
        if(!HttpClient.isNetworkAvailable()){
            UiUtils.showToast("无法连接网络");
            return ;
        }

        if(onPlayListener != null){
            onPlayListener.onPlay(this);
        }
        if (TextUtils.isEmpty(videoUrl)) {
            UiUtils.showToast("播放失败: 0");
            return;
        }

        mVideoTagLayout.setVisibility(View.GONE);
        mVideoTag_totalTime.setVisibility(View.GONE);
        showBuffering();
        videoControl_play.setSelected(true);

        // The state becomes 2 only when this post runs. During the 500 ms wait it is still 0, so
        // another tap on a play button in that window calls startPlay again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                currentVideoState = 2;
                videoPlayerManager.playNewVideo(null,mHomeRlItemVideoPlayerView,videoUrl);
            }
        }, 500);
    }

    /**
     * Shows the controls only after playback has begun and the player is prepared, then schedules
     * a hide 3000 ms later. The hide runnable leaves the controls visible while paused (state 1).
     */
    private void showControl() {
        if(videoControl != null){
            if(currentVideoState != 0) {
                if (isCanEnterFullScreen) {
                    videoControl.setVisibility(View.VISIBLE);
                    if (runnable_showControl == null) {
                        runnable_showControl = new Runnable() {
                            @Override
                            public void run() {
                                if (currentVideoState != 1) {
                                    videoControl.setVisibility(View.GONE);
                                }
                            }
                        };
                    }

                    // Removing the pending hide first means repeated calls keep only one hide
                    // scheduled, counted from the latest call.
                    handler.removeCallbacks(runnable_showControl);
                    if (!startTouchSeekBar) {
                        handler.postDelayed(runnable_showControl, 3000);
                    }
                }
            }
        }
    }

    /**
     * If playing, this pauses without showing the play button. 300 ms later it adds an overlay to
     * the BaseActivity root (only a FrameLayout or CoordinatorLayout root is handled), switches to
     * landscape with system bars hidden, moves this view into the overlay, and resumes 100 ms
     * after that.
     */
    private void enterFullScreen() {

        if(currentVideoState == 2) {
            if(isCanEnterFullScreen) {
                try {
                    pause(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {

                Activity currentActivity = UiUtils.getCurrentActivity();
                if (currentActivity instanceof BaseActivity) {
                    final BaseActivity baseActivity = (BaseActivity) currentActivity;

                    fullLayout = (FrameLayout) UiUtils.inflate(R.layout.popw_video);

                    if (baseActivity.getRootLayout() instanceof FrameLayout || baseActivity.getRootLayout() instanceof CoordinatorLayout) {
                        if(baseActivity.getRootLayout() instanceof FrameLayout) {
                            FrameLayout viewGroup = (FrameLayout) baseActivity.getRootLayout();
                            viewGroup.addView(fullLayout);
                        }else {
                            CoordinatorLayout viewGroup = (CoordinatorLayout) baseActivity.getRootLayout();
                            viewGroup.addView(fullLayout);
                        }

                        // Registered on the activity, so whenever the activity invokes it, the
                        // view leaves full screen and isFull is cleared.
                        baseActivity.setContinueCallback(new ContinueCallback() {
                            @Override
                            public void continueRunnable(Map<String, String> args) {
                                exitFullScreen();
                                isFull = false;
                            }
                        });

                        try {
                            UiUtils.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            UiUtils.setFullScreen(UiUtils.getCurrentActivity());

                            videoViewFull_button.setImageResource(R.drawable.icon_videofullscreen_en);
                            if(UiUtils.isSystemBarShown()){
                                UiUtils.toggleSystemBar();
                            }

                            try {
                                // when the system bars come back, show the controls and hide the navigation again
                                UiUtils.getCurrentActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                                    @Override
                                    public void onSystemUiVisibilityChange(int visibility) {
                                        // SYSTEM_UI_FLAG_VISIBLE is 0, so this matches only when
                                        // every system UI flag has been cleared, that is, when the
                                        // bars have reappeared.
                                        if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                                            showControl();
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fullLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                                }
                                            }, 2500);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The original parent is saved so exitFullScreen can put the view back. If
                        // the parent is not a FrameLayout, the method returns at this point: the
                        // overlay and the landscape switch are already in place, but the view
                        // itself is not moved.
                        ViewParent viewParent1 = getParent();
                        if (viewParent1 instanceof FrameLayout) {
                            currentItemVideoViewParent = (FrameLayout) viewParent1;
                        }else {
                            return;
                        }
                        PageSwitchHelper.removeFromParent(ItemVideoView.this);
                        fullLayout.addView(ItemVideoView.this);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // State 1 with the play button hidden means the pause came from
                                // pause(true) during the transition and not from the user (a user
                                // pause shows the button), so only that case is resumed.
                                if(currentVideoState == 1){
                                    if(mHomeRlItemPlayButton.getVisibility() == View.GONE) {
                                        play(true);
                                    }
                                }
                            }
                        }, 100);

                    }
                }
            }
        }, 300);
    }

    /**
     * The runnable is built once and keeps the player passed on the first call until reset nulls
     * it. For example, a tick at position 30000 of 125000 shows 30000 on the bar and stores 95000
     * in rawDuration. The loop reposts itself every 1000 ms while the state is not 0.
     */
    private void updateCurrentProgress(final MediaPlayer mPlayer) {
        if(runnable_updateVideoProgress == null){
            runnable_updateVideoProgress = new Runnable() {
                @Override
                public void run() {
                    int currentPosition = 0;
                    int duration = 0;
                    try {
                        currentPosition = mPlayer.getCurrentPosition();
                        duration = mPlayer.getDuration();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mVideoCurrentProgress.setText(UiUtils.toDisplayText(UiUtils.formatDuration(currentPosition,"ms")));

                    if (!startTouchSeekBar) {
                        mVideoSeekBar.setProgress(currentPosition);
                        mVideoSeekBar.setMax(duration);
                    }

                    rawDuration = duration - currentPosition;
                    if(currentVideoState != 0) {
                        handler.removeCallbacks(runnable_updateVideoProgress);
                        handler.postDelayed(runnable_updateVideoProgress, 1000);
                    }
                }
            };
        }
        // Removing before posting keeps a single tick chain running even when this is called
        // again.
        handler.removeCallbacks(runnable_updateVideoProgress);
        handler.postDelayed(runnable_updateVideoProgress, 0);
    }


    /**
     * Returns the window to portrait with system bars, pauses if playing, and after 300 ms moves
     * the view from the overlay back to its saved parent, resuming 100 ms later under the same
     * rule as enterFullScreen.
     */
    private void exitFullScreen() {
        try {
            UiUtils.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            UiUtils.clearFullScreen(UiUtils.getCurrentActivity());
            UiUtils.getCurrentActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            videoViewFull_button.setImageResource(R.drawable.icon_videofullscreen);
            if(!UiUtils.isSystemBarShown()){
                UiUtils.toggleSystemBar();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(currentVideoState == 2) {
            try {
                pause(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without an overlay or a saved parent there is nowhere to move back to, so the
                // view stays put and only the overlay, if any, is taken down.
                if(fullLayout == null || currentItemVideoViewParent == null){
                    if(fullLayout != null){
                        PageSwitchHelper.removeFromParent(fullLayout);
                    }
                    return;
                }
                PageSwitchHelper.removeFromParent(fullLayout);
                PageSwitchHelper.removeFromParent(ItemVideoView.this);
                // addView appends at the end of the saved parent's children, so the view is placed
                // back as that parent's last child.
                currentItemVideoViewParent.addView(ItemVideoView.this);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(currentVideoState == 1){
                            if(mHomeRlItemPlayButton.getVisibility() == View.GONE) {
                                play(true);
                            }
                        }
                    }
                }, 100);
            }
        }, 300);
    }

    private void pause(){
        pause(false);
    }

    /**
     * Acts only when the play button is hidden and either playback is running or the spinner is
     * up, so a pause during the startPlay wait also lands in state 1. The parameter hides the
     * isFull field. When it is true, the play button stays hidden so that the full-screen
     * transitions can resume afterwards.
     */
    private void pause(boolean isFull){
        if(mHomeRlItemPlayButton.getVisibility() == View.GONE ){
            if(currentVideoState == 2 || mProgressBar.getVisibility() == View.VISIBLE) {
                mHomeRlItemVideoPlayerView.pause();
                currentVideoState = 1;
                videoControl_play.setSelected(false);
                if(!isFull) {
                    mHomeRlItemPlayButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Resumes with the play button hidden, then schedules the controls to hide after 3000 ms.
     */
    public void play() {
        play(false);
        try {
            handler.postDelayed(runnable_showControl, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only from the paused state (1). From state 0 or 2 it does nothing.
     */
    public void play(boolean isFullScreen) {
        if(currentVideoState == 1){
                mHomeRlItemVideoPlayerView.start();
                currentVideoState = 2;
                videoControl_play.setSelected(true);
                if(!isFullScreen) {
                    mHomeRlItemPlayButton.setVisibility(GONE);
                }
        }
    }

    public void setVideoUrl(String mVideoUrl, String image) {
        homeItemGalleryName.setVisibility(View.GONE);

        this.videoUrl = mVideoUrl;
        if (TextUtils.isEmpty(image)) {
            ImageLoader.load("res://com.eldevel.yuntoosearch/" + R.drawable.video_cover_default,mHomeRlItemImageView);
        } else {
            ImageLoader.load(image, mHomeRlItemImageView);
        }
    }

    /**
     * The channel is kept in fields so that reset can restore the label. An empty channel name
     * shows a fixed default label instead.
     */
    public void setVideoUrl(String mVideoUrl, String image, String channelName) {
        isShowChannel = true;
        channel = channelName;
        homeItemGalleryName.setVisibility(View.VISIBLE);


        if(TextUtils.isEmpty(channelName)){
            homeItemGalleryName.setText(UiUtils.toDisplayText("精选"));
        }else {
            homeItemGalleryName.setText(UiUtils.toDisplayText(channelName));
        }
        this.videoUrl = mVideoUrl;
        if (TextUtils.isEmpty(image)) {
            ImageLoader.load("res://com.eldevel.yuntoosearch/" + R.drawable.video_cover_default,mHomeRlItemImageView);
        } else {
            ImageLoader.load(image, mHomeRlItemImageView);
        }
    }

    public SimpleDraweeView getCover() {
        return mHomeRlItemImageView;
    }

    /**
     * Resets the view, leaves full screen if it is in it, then asks the shared manager to stop
     * whatever it is playing. The whole sequence runs only when the static manager is non-null.
     */
    public void resetView() {
        if(videoPlayerManager != null){
            try {
                reset();

                if(isFull){
                    exitFullScreen();
                    isFull = false;
                }
                videoPlayerManager.stopAnyPlayback();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every message on the handler and drops both runnables, then restores the idle look.
     * Runnables posted with the view's own postDelayed go through the view's queue, not this
     * handler, so they are not cancelled here.
     */
    private void reset(){
        try {
            if(handler != null) {
                runnable_updateVideoProgress = null;
                runnable_showControl = null;
                handler.removeCallbacksAndMessages(null);
            }

            seekBar_StopTouch = false;
            isCanEnterFullScreen = false;

            videoControl_play.setSelected(false);
            mVideoTag_totalTime.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(GONE);
            videoControl.setVisibility(View.GONE);
            currentVideoState = 0;
            mHomeRlItemPlayButton.setVisibility(VISIBLE);
            mHomeRlItemImageView.setVisibility(View.VISIBLE);

            if(isShowChannel){
                homeItemGalleryName.setVisibility(View.VISIBLE);

                if(TextUtils.isEmpty(channel)){
                    homeItemGalleryName.setText(UiUtils.toDisplayText("精选"));
                }else {
                    homeItemGalleryName.setText(UiUtils.toDisplayText(channel));
                }
            }else {
                homeItemGalleryName.setVisibility(GONE);
            }
            mVideoTagLayout.setVisibility(VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true for paused (1) as well as playing (2). Only the idle state 0 returns false.
     */
    public boolean isPlay() {
        return currentVideoState != 0;
    }

    public VideoPlayerView getVideoPlayerView() {
        return mHomeRlItemVideoPlayerView;
    }

    public VideoPlayerManager<MetaData> getVideoPlayerManager() {
        return videoPlayerManager;
    }


    /**
     * A null or empty tag is shown as an empty string.
     */
    public void setTimeTag(String timeTag) {
        if(mVideoTag_totalTime != null) {
            if(TextUtils.isEmpty(timeTag)){
                timeTag = "";
            }
            mVideoTag_totalTime.setText(UiUtils.toDisplayText(timeTag));
        }
    }
}
