/*
 * Checks the search screen and what it leads to: results and history, the home search bar,
 * following accounts, account home, a channel's stories, exhibitions and topics. Most tests start
 * their screen straight from an Intent through AppHost.startUntil, wait for texts with see(), and
 * read the activities the app starts from the application's shadow, through tap() or directly.
 * Search history is read from the preferences key history_search. Follows are checked on the
 * server through zhouMuFollows, which reads the API over HTTP from the base address in the system
 * property api.base_url.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.ExhibitListActivity;
import com.eldevel.yuntoosearch.activity.MainActivity;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.StoryActivity;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.activity.TopicListActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Search with history, account home, a channel's stories, exhibitions and topics. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {
    /**
     * The Robolectric application, used to build intents and to reach its shadow's queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens the search page as a story's tag does: extra "key", and "pagerIndex" where given. */
    private SearchActivity search(String key, String page) throws Exception {
        // page may be null; the extra is then still set, with a null value.
        return host.startUntil(new Intent(app, SearchActivity.class).putExtra("key", key).putExtra("pagerIndex", page), SearchActivity.class);
    }

    private boolean shows(Activity a, String... texts) {
        // Each text must equal a whole shown TextView, not a part of one.
        return AppHost.visibleTexts(a).containsAll(Arrays.asList(texts));
    }

    private void see(Activity a, String... texts) throws Exception {
        // The wait's result is not used; the assertion checks again and prints the shown texts on
        // failure.
        host.waitFor(() -> shows(a, texts), 10000);
        assertTrue(AppHost.visibleTexts(a).toString(), shows(a, texts));
    }

    /** Whether the server has 周木 (member 2) following the named member. */
    private static boolean zhouMuFollows(String name) {
        // The reply is read as raw text, and the name is matched inside quotes, so it must be a
        // whole JSON string.
        try (InputStream in = new URL(System.getProperty("api.base_url") + "api/member/2/subscribe_info/").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + name + "\"");
        } catch (Exception e) {
            // A failed read is wrapped as unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /** Taps the text (or the row holding it); returns what the app starts. */
    private Intent tap(Activity a, String text) throws Exception {
        // get() throws when no shown TextView has exactly this text; the walk up then stops at the
        // first view with a click listener, so a text inside a clickable row taps the row.
        View v = AppHost.shown(a, TextView.class).stream().filter(t -> t.getText().toString().equals(text)).findFirst().get();
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // The short wait lets the click start its screen before the intent is read; null means
        // nothing was started.
        host.pass(20);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void imeSearch(SearchActivity s, String text) {
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key, with no soft
        // keyboard needed.
        EditText box = s.findViewById(R.id.searchText);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void tab(SearchActivity s, String title) throws Exception {
        // Tabs are found by their title text.
        tap(s, title);
        host.pass(1000);
        AppHost.screenshot(s, "search-" + title); // drawing the screen moves the pager on
    }

    @Test
    public void searchFindsStoriesImagesAndAccounts() throws Exception {
        SearchActivity s = search("手工", null);
        see(s, "纸艺小品");
        // Results are filtered by the key.
        assertFalse(shows(s, "莫奈的睡莲"));
        tab(s, "图片");
        see(s, "#手工 ");
        assertFalse(shows(s, "#摄影 "));
        // A word searched from the box is added to history, while the key the screen opened with
        // is not, so history holds only this word.
        imeSearch(s, "苏禾");
        tab(s, "用户");
        see(s, "苏禾", "+ 订阅");
        assertEquals("[\"苏禾\"]", UserManager.getPreferences().getString("history_search", ""));
    }

    @Test
    public void theHomeSearchBarClosesOnAnEmptyWordAndAWordThatFindsNothingSaysSoOnEachTab() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        host.pass(1000);
        shadowOf(app).clearNextStartedActivities(); // the picked-pictures dialog that opens at start
        // backButton on the main screen opens the search bar as a dialog.
        main.findViewById(R.id.backButton).performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        EditText word = AppHost.find(bar.getWindow().getDecorView(), EditText.class).get(0);
        // An empty word closes the bar and starts nothing.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(bar.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The bar is opened again and its EditText is looked up anew in the latest dialog.
        main.findViewById(R.id.backButton).performClick();
        word = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0);
        word.setText("恐龙化石");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity s = host.next(SearchActivity.class);
        // A word that matches nothing shows the empty-state text on each of the three tabs.
        see(s, "暂无内容");
        tab(s, "图片");
        see(s, "暂无内容");
        tab(s, "用户");
        see(s, "暂无内容");
    }

    @Test
    public void historyKeepsTheLastTenDistinctTheTabBarFollowsTheListAndCancelCloses() throws Exception {
        SearchActivity s = search("手工", null);
        TextView button = s.findViewById(R.id.searchButton);
        // A word of only spaces is not stored.
        imeSearch(s, "   ");
        assertEquals("", UserManager.getPreferences().getString("history_search", ""));
        // k0 to k10 are eleven words, so the oldest, k0, drops out at the cap of ten; k5 again is
        // already present, so it is neither added twice nor moved, which leaves k1 to k10 in
        // order.
        for (int i = 0; i <= 10; i++) imeSearch(s, "k" + i);
        imeSearch(s, "k5");
        host.pass(1000); // a user waits for the answers before the next search
        assertEquals("[\"k1\",\"k2\",\"k3\",\"k4\",\"k5\",\"k6\",\"k7\",\"k8\",\"k9\",\"k10\"]",
                UserManager.getPreferences().getString("history_search", ""));
        ((EditText) s.findViewById(R.id.searchText)).setText("纸艺");
        // While the box holds an edited word the button reads 搜索 and searches; after a search it
        // reads 取消.
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        see(s, "纸艺小品");
        assertEquals("取消", button.getText().toString());
        // A one-character word matches many stories, enough to fill the list and scroll it.
        imeSearch(s, "的");
        RecyclerView stories = AppHost.shown(s, RecyclerView.class).get(0);
        host.waitFor(() -> stories.getChildCount() > 4, 10000);
        View bar = s.findViewById(R.id.searchViewPagerTab);
        stories.scrollBy(0, 300);
        // Scrolling the results up by 300 hides the tab bar through a negative top margin equal to
        // its height.
        assertEquals(-bar.getHeight(), ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);
        tab(s, "用户");
        // Switching tabs brings the bar back with a margin of 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);
        // In its 取消 state the button closes the screen.
        button.performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void followNeedsSignInIsStoredAndTheAccountHomeKeepsSearchInStep() throws Exception {
        // Page index "2" opens the screen on its third tab.
        SearchActivity s = search("苏禾", "2");
        see(s, "苏禾", "+ 订阅");
        TextView follow = AppHost.find(s.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getId() == R.id.subscribeButton && t.isShown()).findFirst().get();
        follow.performClick();
        // Following while signed out starts login instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        host.signIn("13800000002", "123456");
        follow.performClick();
        // The text is read only after the button is enabled again.
        host.waitFor(follow::isEnabled, 10000);
        assertEquals("已订阅", follow.getText().toString());
        assertTrue(zhouMuFollows("苏禾"));

        ((View) follow.getParent().getParent()).performClick();
        // The tap two levels up from the button opened the account's home, which must already show
        // the follow.
        AccountHomeActivity_reverse home = host.startUntil(null, AccountHomeActivity_reverse.class);
        see(home, "苏禾", "做纸艺。", "已订阅", "全部文章（1）");
        AppHost.find(home.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getId() == R.id.subscribeButton).findFirst().get().performClick();
        see(home, "+ 订阅");
        // The server is polled because the unfollow reaches it after the button has changed.
        assertTrue(host.waitFor(() -> !zhouMuFollows("苏禾"), 10000));
        host.pass(1000); // the reply reaches the page
        host.back();
        // Back on search, the button must show the unfollow made on the account home, keeping both
        // screens in step.
        assertEquals("+ 订阅", follow.getText().toString());
    }

    @Test
    public void accountHomeShowsProfileAndStoriesSharesAndReplacesAnOlderOne() throws Exception {
        // Started with the id, name and cover extras the screen reads.
        AccountHomeActivity_reverse home = host.startUntil(new Intent(app, AccountHomeActivity_reverse.class).putExtra("id", "4")
                .putExtra("name", "苏禾").putExtra("cover", System.getProperty("api.base_url") + "img/ffb74d/200x200.png"), AccountHomeActivity_reverse.class);
        see(home, "苏禾", "做纸艺。", "+ 订阅", "全部文章（1）");
        ((RecyclerView) home.findViewById(R.id.recycler_accounthome)).scrollBy(0, 400);
        // Scrolling by 400 brings the story card into view.
        see(home, "纸艺小品");
        AppHost.screenshot(home, "account-home");
        Intent detail = tap(home, "纸艺小品");
        assertEquals(DetailActivity_revise.class.getName(), detail.getComponent().getClassName());
        // With only one story, the id list is "8," — one id with a trailing comma.
        assertEquals("8 8,", detail.getStringExtra("storyId") + " " + detail.getStringExtra("storyIdList"));
        // rightButton opens the share sheet as a PopupWindow.
        home.findViewById(R.id.rightButton).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // shareMore starts a chooser, and the shared text is the EXTRA_TEXT of the intent wrapped
        // in it.
        sheet.getContentView().findViewById(R.id.shareMore).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我 向你分享 「苏禾」 的个人主页 http://www.studio.example/#/otherUser?id=4", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Starting a second account home must finish the first.
        host.startUntil(new Intent(app, AccountHomeActivity_reverse.class).putExtra("id", "3"), AccountHomeActivity_reverse.class);
        assertTrue("one account home at a time", home.isFinishing());
    }

    @Test
    public void discoverCategoryOpensTheChannelsStories() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        // rl_rb_eldevel switches tabs; ll_v1 is awaited until it exists and has a listener, since
        // the categories load later.
        main.findViewById(R.id.rl_rb_eldevel).performClick();
        host.waitFor(() -> main.findViewById(R.id.ll_v1) != null && main.findViewById(R.id.ll_v1).hasOnClickListeners(), 10000);
        main.findViewById(R.id.ll_v1).performClick();
        StoryActivity list = host.startUntil(null, StoryActivity.class);
        see(list, "绘画");
        assertTrue(host.waitFor(() -> shows(list, "莫奈的睡莲") || shows(list, "梵高的星空"), 10000)); // its stories (a test signed in as their author may delete one)
        AppHost.screenshot(list, "channel");
        // A story of another channel must not appear.
        assertFalse(shows(list, "城市的清晨"));
    }

    @Test
    public void exhibitionsAndTopicsOpenTheirStoryAndTopic() throws Exception {
        ExhibitListActivity ex = host.startUntil(new Intent(app, ExhibitListActivity.class), ExhibitListActivity.class);
        see(ex, "展览", "光的印象", "海边美术馆", "海边美术馆一层 | May 1, 2024 - Aug 31, 2024");
        AppHost.screenshot(ex, "exhibitions");
        // The venue name must fit on one line.
        assertEquals(1, AppHost.text(ex.getWindow().getDecorView(), "海边美术馆").getLineCount());
        Intent detail = tap(ex, "光的印象");
        assertEquals(DetailActivity_revise.class.getName(), detail.getComponent().getClassName());
        // storyId is the tapped exhibition's story and storyIdList holds the listed ones in order,
        // for example "1,3,8,".
        assertEquals("1 1,3,8,", detail.getStringExtra("storyId") + " " + detail.getStringExtra("storyIdList"));
        TopicListActivity topics = host.startUntil(new Intent(app, TopicListActivity.class), TopicListActivity.class);
        see(topics, "专题", "印象派的光", "从莫奈到雷诺阿。", "2024-05-20");
        AppHost.screenshot(topics, "topics");
        Intent topic = tap(topics, "印象派的光");
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The topic's id and its page address under the API base are checked together.
        assertEquals("1 " + System.getProperty("api.base_url") + "page/subject/1", topic.getStringExtra("id") + " " + topic.getStringExtra("loadUrl"));
    }
}
