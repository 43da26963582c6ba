/*
 * Robolectric tests of the discover tab. discover() starts MainActivity, closes the DialogActivity
 * it opens and switches to the discover tab. topics() moves to the topics page and returns its
 * list from TopicFragmentFactory's fragment 1, while fragment 0 holds the category list. The first
 * test taps categories, story strips, the hot-topic carousel and a topic row, and checks the
 * extras of each screen that opens. The second test stores a hot-topic response in the preferences
 * cache first, and then checks that the carousel header stays when the topics load.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eldevel.yuntoosearch.activity.*;
import com.eldevel.yuntoosearch.activity.fragment.topicFragment.TopicFragmentFactory;
import com.eldevel.yuntoosearch.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The discover tab: channel categories with their story strips, and topics under a carousel of hot topics. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverJobsTest {
    /**
     * Built anew in setUp for each test and closed in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void categoriesAndTopicsOpenChannelsStoriesAndTopics() throws Exception {
        MainActivity main = discover();
        RecyclerView cats = TopicFragmentFactory.getFragment(0).getRecyclerView();
        main.findViewById(R.id.ll_v1).performClick();
        // Reading the started screen's title extra shows which channel the category opened.
        assertEquals("绘画", host.startUntil(null, StoryActivity.class).getIntent().getStringExtra("title"));
        host.back();
        cats.scrollToPosition(2);
        assertTrue(host.waitFor(() -> AppHost.text(cats, "梵高的星空") != null, 5000));
        // A row inflated with no parent must still span the full width of the list.
        assertEquals(cats.getWidth(), cats.findViewHolderForAdapterPosition(2).itemView.getWidth()); // a row inflated with no parent spans the list
        ((View) AppHost.text(cats, "梵高的星空").getParent()).performClick();
        // A story in a strip opens with the strip's full id list.
        assertEquals("1,10,", host.startUntil(null, DetailActivity_revise.class).getIntent().getStringExtra("storyIdList"));
        host.back();

        RecyclerView topics = topics(main);
        ViewPager hot = topics.findViewById(R.id.vp);
        // There is one indicator dot per hot topic, three in all.
        assertEquals(3, ((ViewGroup) topics.findViewById(R.id.ll_point)).getChildCount());
        int first = hot.getCurrentItem();
        // The carousel advances by itself, so the test waits up to eight seconds for the next
        // page.
        assertTrue(host.waitFor(() -> hot.getCurrentItem() == first + 1, 8000));
        // The pager's children are its page views, so only the page showing "城市漫步" is clicked.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (AppHost.text(hot.getChildAt(i), "城市漫步") != null) hot.getChildAt(i).performClick();
        }
        assertEquals("2", host.startUntil(null, TopicActivity.class).getIntent().getStringExtra("id"));
        host.back();
        // Adapter position 2 lies below the header and opens topic 1.
        topics.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("1", host.startUntil(null, TopicActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void hotTopicsCachedByAnEarlierRunStayAboveTheTopicsOnceTheyArrive() throws Exception {
        // Stores the hot-topic API response under the cache key before the screen starts, as an
        // earlier run would have left it.
        UserManager.getPrefs().edit().putString("CACHE_NEWFIND_HEAD", AppHost.api("api/recommend_subject/getItems/").toString()).commit();
        MainActivity main = discover();
        RecyclerView topics = topics(main);
        // Eight items means the cached header and the topics have both arrived.
        assertTrue(host.waitFor(() -> topics.getAdapter().getItemCount() == 8, 5000));
        host.pass(500);
        assertTrue(topics.findViewById(R.id.ll_all).isShown());
        assertEquals(3, ((ViewGroup) topics.findViewById(R.id.ll_point)).getChildCount());
    }

    private MainActivity discover() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        // Starting MainActivity also opens a DialogActivity, and back closes it before the tab
        // switch.
        host.startUntil(null, DialogActivity.class);
        host.back();
        main.findViewById(R.id.rl_rb_eldevel).performClick();
        host.pass(1000);
        return main;
    }

    /** The topics page, slid in as the screen draws its frames. */
    private RecyclerView topics(MainActivity main) throws Exception {
        main.findViewById(R.id.ll_2).performClick();
        // The page slides in over several frames, so time passes before its texts are checked.
        host.pass(800);
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(main).containsAll(Arrays.asList("印象派的光", "城市漫步")), 5000));
        return TopicFragmentFactory.getFragment(1).getRecyclerView();
    }
}
