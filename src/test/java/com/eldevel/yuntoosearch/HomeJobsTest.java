/*
 * Drives the home tab of MainActivity under Robolectric against the seeded backend and checks what
 * the recommend feed, the channel pages and the banner show, and which screen each tap starts.
 * Each test gets a new AppHost in setUp, which starts MainActivity, and tearDown closes it. Cards
 * are reached through card(), which scrolls the list and waits before it takes the view holder.
 * Every tap is checked by opened(), which takes the next started-activity intent from the
 * application's shadow, so taps must be checked in the order they were made.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.ImageDetailActivity_revise;
import com.eldevel.yuntoosearch.activity.MainActivity;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.activity.adapter.ChoiceRecommentListAdapter;
import com.eldevel.yuntoosearch.activity.fragment.choicefragment.ChoiceFragment;
import com.eldevel.yuntoosearch.activity.fragment.mainfragment.FragmentFactory;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.HeadViewPager;
import com.eldevel.yuntoosearch.view.ItemVideoView;
import com.eldevel.yuntoosearch.view.LoopViewPager;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Home tab (精选): the recommend feed, the hot, topic and other channels, the banner. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
    /**
     * Made anew for each test; it starts the activities the tests drive and is closed in tearDown.
     */
    private AppHost host;
    /**
     * The main screen started in setUp; tests reach the tab buttons and the content frame through
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // startUntil returns the running MainActivity, so every test begins on it.
        main = host.startUntil(MainActivity.class);
    }

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the host is closed either way.
        host.close();
    }

    /** Feed of channel 1 (seed: 10 stories, a topic card at 3 and a topic list at 7; pages of 10). */
    private RecyclerView feed() throws Exception {
        // Fragment 0 from FragmentFactory holds the recommend feed of channel 1.
        RecyclerView rv = FragmentFactory.getFragment(0).getRecyclerView();
        // A count of 14 is reached only once the second page is in, so the positions up to 12 that
        // the tests read all exist.
        assertTrue("second page", host.waitFor(() -> rv.getAdapter().getItemCount() == 14, 10000));
        return rv;
    }

    @Test
    public void recommendFeedShowsEveryCardKindAndLoadsTheNextPage() throws Exception {
        RecyclerView rv = feed();
        StringBuilder all = new StringBuilder();
        // Positions 1 to 12 are read one at a time because a RecyclerView keeps views only for
        // what is laid out, and card() scrolls each position into view first.
        for (int p = 1; p <= 12; p++) all.append(texts(card(rv, p))).append('\n');
        // story, gif story, gallery, topic, video with its length, topic list, a story of page 2
        for (String t : new String[]{"莫奈的睡莲", "会动的插画", "城市的清晨", "- 专题 -, 印象派的光", "0’3”, 三秒的光影",
                "城市漫步, 用脚步丈量城市。", "手作时光", "梵高的星空"}) {
            // Each expected text is searched for in the joined card texts, so card order does not
            // matter; the whole dump goes into the failure message.
            assertTrue(t + " in\n" + all, all.toString().contains(t));
        }
    }

    @Test
    public void feedCardsOpenStoryWebPageSearchAuthorAndTopics() throws Exception {
        RecyclerView rv = feed();
        View story = card(rv, 1);
        // The click on a story card starts the detail screen; opened() takes that intent off the
        // queue, so each later check reads the next start.
        story.performClick();
        Intent detail = opened(DetailActivity_revise.class);
        assertEquals("1", detail.getStringExtra("storyId"));
        assertEquals("topic and topic-list cards left out", "1,2,3,4,5,6,7,8,9,10,", detail.getStringExtra("storyIdList"));
        // The tag and the gallery-name area inside the same card have their own listeners, which
        // start the search screen and the author's account home instead of the detail.
        story.findViewById(R.id.homeItemStoryTag).performClick();
        assertEquals("印象派", opened(SearchActivity.class).getStringExtra("key"));
        story.findViewById(R.id.homeItemGalleryNameLayout).performClick();
        assertEquals("2", opened(AccountHomeActivity_reverse.class).getStringExtra("id"));
        // Card 9 starts the web page of event 7; only the end of the address is checked because
        // the base comes from the test setup.
        card(rv, 9).performClick();
        assertTrue(opened(WebViewActivity.class).getAction().endsWith("/page/event/7"));
        card(rv, 4).performClick();
        assertEquals("印象派的光", opened(TopicActivity.class).getStringExtra("title"));
        ((ViewGroup) card(rv, 8).findViewById(R.id.ll_topic)).getChildAt(1).performClick();
        Intent topic = opened(TopicActivity.class);
        assertEquals("3", topic.getStringExtra("id"));
        assertTrue(topic.getStringExtra("loadUrl").endsWith("/page/subject/3"));
    }

    @Test
    public void feedIsKeptForTheNextStartAndAPullReloadsIt() throws Exception {
        feed();
        // A new adapter for channel 1, built apart from any screen, starts with 10 items, which
        // shows that the first page was stored for the next start.
        assertEquals("next start begins with the kept page", 10, new ChoiceRecommentListAdapter("1", null).getDataCount());
        host.pass(1000);
        // The stored list is removed first, so the check below passes only if the pull-down reload
        // writes it again.
        UserManager.getPreferences().edit().remove("CACHE_HOME_LIST").commit();
        RefreshLayout2 refresh = FragmentFactory.getFragment(0).getView().findViewById(R.id.refreshLayout);
        host.pullDown(refresh);
        // Both conditions are needed: the spinner stopping alone would pass even if nothing were
        // stored again.
        assertTrue("reloaded", host.waitFor(() -> !refresh.isRefreshing()
                && UserManager.getPreferences().getString("CACHE_HOME_LIST", "").contains("莫奈的睡莲"), 5000));
    }

    @Test
    public void feedVideoPlaysInPlaceAndStopsWhenTheTabIsLeft() throws Exception {
        // Card 5 is the feed's video card.
        ItemVideoView video = card(feed(), 5).findViewById(R.id.home_itemVideoView);
        video.findViewById(R.id.home_rl_item_playerButton).performClick();
        // The wait gives the player time to start before isPlaying is read.
        host.pass(1000);
        assertTrue(video.getVideoPlayerView().getMediaPlayer().isPlaying());
        assertFalse(video.getCover().isShown());
        // rl_rb_find moves to another tab; leaving the home tab must stop the player and show the
        // cover again.
        main.findViewById(R.id.rl_rb_find).performClick();
        host.pass(500);
        assertFalse(video.isPlay());
        assertTrue(video.getCover().getVisibility() == View.VISIBLE);
    }

    @Test
    public void hotChannelShowsPickedPicturesAndRankedStories() throws Exception {
        // Channel "2" is the hot channel; show() swaps it into the content frame.
        show(ChoiceFragment.newInstance("2"));
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("晨雾中的湖", "1/4", "本周热门故事", "周木")));
        main.findViewById(R.id.top1ClickLayout).performClick();
        Intent top = opened(DetailActivity_revise.class);
        assertEquals("4", top.getStringExtra("storyId"));
        assertEquals("周木", top.getStringExtra("userNickname"));
        // The loop pager keeps several pages as children, so shownPage picks the one at the
        // current item; tapping its image opens the image viewer at index 0.
        shownPage(main.findViewById(R.id.loopViewPager)).findViewById(R.id.home_rl_item_iv).performClick();
        assertEquals(0, opened(ImageDetailActivity_revise.class).getIntExtra("imageIndex", -1));
    }

    @Test
    public void topicChannelListsTopicsAndOpensOne() throws Exception {
        // The "topic" channel lists topics rather than stories.
        RecyclerView rv = show(ChoiceFragment.newInstance("topic")).getRecyclerView();
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("印象派的光", "从莫奈到雷诺阿。")));
        // Card 2 holds the seed topic that is checked by title below.
        card(rv, 2).performClick();
        assertEquals("城市漫步", opened(TopicActivity.class).getStringExtra("title"));
    }

    @Test
    public void otherChannelShowsOnlyItsStoriesAndAnEmptyOneSaysSo() throws Exception {
        show(ChoiceFragment.newInstance("5"));
        List<String> texts = AppHost.visibleTexts(main);
        // Channel "5" must show its own stories and none of channel 1's.
        assertTrue(texts.toString(), texts.contains("城市的清晨") && texts.contains("延时摄影：云") && !texts.contains("莫奈的睡莲"));
        // Channel "12" has no stories in the seed, so the empty-state text appears instead.
        show(ChoiceFragment.newInstance("12"));
        assertTrue(AppHost.visibleTexts(main).contains("暂无内容"));
    }

    @Test
    public void bannersOpenTheirStoryOrTopic() throws Exception {
        // The banner is built on its own and added to the content frame; the wait after adding
        // gives its data time to arrive before the texts are read.
        LoopViewPager banner = new LoopViewPager(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(banner);
        host.pass(1000);
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("本周精选", "莫奈的睡莲")));
        // The pages sit in the HeadViewPager inside the banner, and that is the view shownPage
        // needs.
        HeadViewPager pager = banner.findViewById(R.id.loopViewPager);
        shownPage(pager).findViewById(R.id.home_rl_item_iv).performClick();
        assertEquals("1", opened(DetailActivity_revise.class).getStringExtra("storyId"));
        // Item 1 is the second banner, a topic, so the same tap now starts TopicActivity.
        banner.setCurrentItem(1);
        host.pass(1000);
        assertTrue(AppHost.visibleTexts(main).contains("城市漫步"));
        shownPage(pager).findViewById(R.id.home_rl_item_iv).performClick();
        assertTrue(opened(TopicActivity.class).getStringExtra("loadUrl").endsWith("/page/subject/2"));
    }

    /** Nothing in the app hosts the channel pages yet (ChoiceViewPagerAdapter is never built): shown as its page would be. */
    private BaseFragment show(BaseFragment page) throws Exception {
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.GONE);
        // The content frame's first child is hidden so the old view neither shows nor takes taps;
        // commitNow applies the replace at once, so the page's view exists when this returns.
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        // The wait lets the page load before callers read its texts.
        host.pass(1500);
        return page;
    }

    private static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page counts as shown when its left edge equals currentItem times the pager width;
            // for example item 2 in a pager 1080 wide sits at left 2160, which holds only while
            // pages are laid out side by side at full width.
            if (pager.getChildAt(i).getLeft() == ((HeadViewPager) pager).getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        // Reached when no child sits at that offset, for example before the pager has laid out.
        throw new AssertionError("no page shown");
    }

    private View card(RecyclerView rv, int position) throws Exception {
        // Scrolling and then waiting lets the list bind this position; without it the holder for
        // an off-screen card is null and itemView throws.
        rv.scrollToPosition(position);
        host.pass(300);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent opened(Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // start.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent is compared as null with the expected class name, so the test fails with
        // an assertion rather than a NullPointerException.
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView t : AppHost.find(v, TextView.class)) {
            // Only shown, non-empty texts count, so hidden views left in a card's layout do not
            // match.
            if (t.isShown() && t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }
}
