/*
 * Tests the video tab of a running MainActivity. setUp opens the tab through its bar button and
 * waits until the list taken from FragmentFactory slot 1 has five adapter items. Each test reaches
 * a row's ItemVideoView through video(), which scrolls a row into view when it has no holder yet.
 * playing() judges playback by the view's media player. The tests cover the play button and the
 * controls, full screen and back, one video playing across rows and tabs, and the toast shown when
 * there is no network.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldevel.yuntoosearch.activity.MainActivity;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.FragmentFactory;
import com.eldevel.yuntoosearch.view.ItemVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Video tab (视频): the video channel, one video playing at a time, its controls and full screen. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest {
    private AppHost host;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        main = host.startUntil(MainActivity.class);
        main.findViewById(R.id.rl_rb_find).performClick();
        // The list is taken from slot 1 right after the tab click, and every test works on it.
        list = FragmentFactory.getFragment(1).getRecyclerView();
        // seed: three video stories
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10000));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void videoPlaysWithControlsAndFullScreen() throws Exception {
        // The row texts include the title and a duration label written as 0’3”.
        assertTrue(HomeJobsTest.texts(list).containsAll(java.util.List.of("三秒的光影", "0’3”")));
        ItemVideoView video = video(1);
        View frame = (View) video.getParent();
        // The one-second pass gives the player time to start before it is checked.
        video.findViewById(R.id.home_rl_item_playerButton).performClick();
        host.pass(1000);
        assertTrue(playing(video));
        assertFalse(video.getCover().isShown());
        // Tapping the player surface brings up the controls. Their time label, 00:03, matches the
        // three-second clip.
        video.getVideoPlayerView().performClick();
        assertTrue(HomeJobsTest.texts(video).contains("00:03"));
        // Pausing must bring the large play button back, and tapping that button resumes playback.
        video.findViewById(R.id.button_play).performClick();
        assertFalse(playing(video));
        assertTrue(video.findViewById(R.id.home_rl_item_playerButton).isShown());
        video.findViewById(R.id.home_rl_item_playerButton).performClick();
        assertTrue(playing(video));

        video.findViewById(R.id.videoViewFull_button).performClick();
        host.pass(500);
        // In full screen the video's parent sits directly in the activity's content view, instead
        // of in the row frame saved earlier.
        assertSame(main.findViewById(android.R.id.content), video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The video spans the whole decor width in landscape and keeps playing through the move.
        assertEquals(main.getWindow().getDecorView().getWidth(), video.getWidth());
        assertTrue(playing(video));
        // Back leaves full screen: the video returns to its saved row frame, in portrait, still
        // playing.
        host.back();
        host.pass(500);
        assertSame(frame, video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue(playing(video));
        // 3.5 s is longer than what is left of the three-second clip. The video should end on its
        // own and show its cover again.
        host.pass(3500);
        assertFalse("played to its end", video.isPlay());
        assertTrue(video.getCover().isShown());
    }

    @Test
    public void startingAnotherVideoStopsTheFirstAndLeavingTheTabStopsIt() throws Exception {
        ItemVideoView first = video(1);
        first.findViewById(R.id.home_rl_item_playerButton).performClick();
        host.pass(1000);
        // A 200 px scroll lays out the second video row while the first row stays attached.
        list.scrollBy(0, 200);
        host.pass(100);
        ItemVideoView second = video(2);
        assertNotSame(first, second);
        // The first row is still attached, so its stop must come from starting the second video,
        // not from the row being recycled.
        assertTrue(first.isAttachedToWindow());
        second.findViewById(R.id.home_rl_item_playerButton).performClick();
        host.pass(1000);
        assertFalse(first.isPlay());
        assertTrue(playing(second));
        // Switching to the home tab must stop the video that is playing.
        main.findViewById(R.id.rl_rb_home).performClick();
        host.pass(500);
        assertFalse(second.isPlay());
    }

    @Test
    public void withoutNetworkAVideoDoesNotStart() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ItemVideoView video = video(1);
        video.findViewById(R.id.home_rl_item_playerButton).performClick();
        host.pass(1000);
        // The toast text is compared as written.
        assertEquals("无法连接网络", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(video.isPlay());
        assertTrue(video.getCover().isShown());
    }

    /**
     * If the row has no holder, the list scrolls to it and waits 300 ms before looking again. A
     * holder that is still null then throws.
     */
    private ItemVideoView video(int position) throws Exception {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            host.pass(300);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView.findViewById(R.id.home_itemVideoView);
    }

    private static boolean playing(ItemVideoView video) {
        // A view with no media player counts as not playing.
        return video.getVideoPlayerView().getMediaPlayer() != null && video.getVideoPlayerView().getMediaPlayer().isPlaying();
    }
}
