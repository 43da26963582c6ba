/*
 * Robolectric tests that drive the story detail, picture viewer, web page, topic, comment and
 * inspired-user screens through AppHost, which starts activities, waits on conditions, lets time
 * pass and reads the test server's API. setUp builds a new AppHost before every test and tearDown
 * closes it. A test usually opens a screen either by a real tap or by openStory's Intent, then
 * uses scrollTo to bring a text into view inside a RecyclerView. It then checks the Intent the app
 * started next with expect, or reads dialogs, popups and toasts from Robolectric's shadows. tap
 * and clickSpan fire the same click handlers a finger would reach.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevel.yuntoosearch.activity.*;
import com.eldevel.yuntoosearch.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.bean.InspireUserListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Story detail, pictures, web pages, topics, inspired users: from the taps and Intents the app itself uses. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentJobsTest {
    /**
     * Replaced in setUp before each test method, so no test sees another test's host.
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

    /** a card tap in the home feed opens the story: content, tags, copyright, recommended, author, hot comments; like. */
    @Test
    public void storyFromHomeCardShowsItsContentAndTakesALike() throws Exception {
        host.signIn("13800000002", "123456"); // its author: a like leaves no message
        MainActivity main = host.startUntil(MainActivity.class);
        // The feed loads asynchronously, so the test waits up to ten seconds for both a list and
        // the card's title before tapping.
        host.waitFor(() -> !AppHost.shown(main, RecyclerView.class).isEmpty() && text(main, "莫奈的睡莲") != null, 10000);
        tap(text(main, "莫奈的睡莲"));
        DetailActivity_revise d = host.startUntil(null, DetailActivity_revise.class);
        RecyclerView list = d.findViewById(R.id.detail_recycler);
        // Each text is searched from the top of the list, and the assertion message names the
        // first one that could not be found.
        for (String s : new String[]{"光与水的对话", "莫奈一生画了两百多幅睡莲。点这里看光之教堂。", "睡莲，1906", "三秒钟的水面",
                "#印象派", "#油画", "版权声明", "周木", "想做一个纸做的睡莲。", "查看更多评论", "你可能感兴趣的故事", "梵高的星空"}) {
            assertNotNull(s, scrollTo(d, list, s));
        }
        TextView like = d.findViewById(R.id.detail_like);
        String before = like.getText().toString();
        // Keeps only the digits of the label, so "喜欢 12" gives 12.
        int n = Integer.parseInt(before.replaceAll("\\D", ""));
        like.performClick();
        host.waitFor(() -> !before.equals(like.getText().toString()), 5000);
        // isSelected gives the direction of the tap: from 12, a like shows 13 and an unlike shows
        // 11.
        assertEquals("喜欢 " + (like.isSelected() ? n + 1 : n - 1), like.getText().toString());
        like.performClick(); // the server holds it: a second tap takes it back
        host.waitFor(() -> before.equals(like.getText().toString()), 5000);
        assertEquals(before, like.getText().toString());
        like.performClick();
        like.performClick(); // a tap while the first is sent is ignored: the screen and the server agree
        // Lets both taps and their requests settle before the server's count info is read back.
        host.pass(1500);
        // Compares the button's selected state with story_inspired from the story count endpoint,
        // so the screen and the server must agree.
        assertEquals(like.isSelected(), AppHost.api("api/story/1/story_count_info/").getJSONObject("data").getBoolean("story_inspired"));
    }

    /** Story rules: the old content format, a story the server lacks, like without a member. */
    @Test
    public void oldFormatMissingStoryAndLikeWhenSignedOut() throws Exception {
        // The second argument is the storyIdList extra, here story 5 followed by story 1.
        DetailActivity_revise d = openStory("5", "5,1,");
        assertNotNull(scrollTo(d, d.findViewById(R.id.detail_recycler), "旧格式的故事"));
        d.findViewById(R.id.detail_like).performClick();
        // With no member signed in, the like tap starts LoginActivity instead of sending a like.
        expect(LoginActivity.class);

        DetailActivity_revise missing = openStory("999", "999,");
        // Story 999 is unknown to the server: the screen toasts and then shows the reload tip.
        host.waitFor(() -> "故事不存在".equals(toast()), 5000);
        assertEquals("故事不存在", toast());
        assertTrue(AppHost.visibleTexts(missing).contains(RuntimeEnvironment.getApplication().getString(R.string.reloadTip)));
    }

    /** Story taps: tag -> search, author -> home, hot comment -> comments, copyright -> terms, story link, load more. */
    @Test
    public void detailTapsOpenTheirScreens() throws Exception {
        DetailActivity_revise d = openStory("1", "1,10,");
        RecyclerView list = d.findViewById(R.id.detail_recycler);
        // Fires the span that covers "光之教堂"; the Intent it starts must carry storyId 5.
        clickSpan(scrollTo(d, list, "莫奈一生画了两百多幅睡莲。点这里看光之教堂。"), "光之教堂");
        assertEquals("5", expect(DetailActivity_revise.class).getStringExtra("storyId"));
        tap(scrollTo(d, list, "#油画"));
        assertEquals("油画", expect(SearchActivity.class).getStringExtra("key"));
        tap(scrollTo(d, list, "周木"));
        assertEquals("2", expect(AccountHomeActivity_reverse.class).getStringExtra("id"));
        tap(scrollTo(d, list, "想做一个纸做的睡莲。"));
        assertEquals("1", expect(CommentActivity.class).getStringExtra("storyId"));
        scrollTo(d, list, "版权声明").performClick();
        Dialog copr = ShadowDialog.getLatestDialog();
        assertTrue(texts(copr.getWindow().getDecorView()).contains("图片版权归原作者及收藏机构所有。"));
        copr.findViewById(R.id.copr_term).performClick();
        expect(TermActivity.class);
        // Tapping the load-more footer brings the next recommended story into the list, and the
        // title bar follows it.
        scrollTo(d, list, "点击或上拉加载更多").performClick();
        assertNotNull(scrollTo(d, list, "梵高的星空"));
        host.waitFor(() -> "梵高的星空".equals(str(d, R.id.titleName)), 5000);
        assertEquals("梵高的星空", str(d, R.id.titleName));
    }

    /** a picture in a story opens the full-screen viewer; a picture found by its tag opens the zoomable screen. */
    @Test
    public void picturesOpenFullScreen() throws Exception {
        host.signIn("13800000001", "123456");
        DetailActivity_revise d = openStory("1", "1,");
        RecyclerView list = d.findViewById(R.id.detail_recycler);
        // Climbs to the direct child of the list so the picture search covers the whole item, not
        // only the caption.
        View row = scrollTo(d, list, "睡莲，1906");
        while (row.getParent() != list) row = (View) row.getParent();
        tap(AppHost.find(row, SimpleDraweeView.class).get(0));
        Dialog pop = ShadowDialog.getLatestDialog();
        // The counter reads index over total: the first of three pictures gives "1/3".
        assertTrue(texts(pop.getWindow().getDecorView()).containsAll(Arrays.asList("1/3", "睡莲，1906")));
        // Moving the pager to page 1 must update both the counter and the caption.
        AppHost.find(pop.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(1);
        assertTrue(texts(pop.getWindow().getDecorView()).containsAll(Arrays.asList("2/3", "局部一")));
        pop.dismiss();

        tap(scrollTo(d, list, "#油画"));
        SearchActivity search = host.startUntil(null, SearchActivity.class);
        host.waitFor(() -> text(search, "图片") != null, 5000);
        tap(text(search, "图片"));
        host.pass(1000);
        // Keeps only the visible views with the clickView id; index 1 is the second picture in the
        // search results.
        List<View> cells = AppHost.find(search.getWindow().getDecorView(), View.class);
        cells.removeIf(v -> v.getId() != R.id.clickView || !v.isShown());
        cells.get(1).performClick();
        ImageDetailActivity_revise full = host.startUntil(null, ImageDetailActivity_revise.class);
        // The zoomable screen opens at the tapped picture, the second of three, with its collect
        // button and caption.
        assertEquals(Arrays.asList("2/3", "收藏", "自画像"), AppHost.visibleTexts(full));
        full.findViewById(R.id.imageCollect).performClick();
        // The collect request is asynchronous, so the test waits for the label to change to "已收藏".
        host.waitFor(() -> text(full, "已收藏") != null, 5000);
        ((ViewPager) full.findViewById(R.id.imagePager)).setCurrentItem(2);
        assertEquals(Arrays.asList("3/3", "收藏", "星月夜"), AppHost.visibleTexts(full));
        ((ViewPager) full.findViewById(R.id.imagePager)).setCurrentItem(1);
        full.findViewById(R.id.imageCollect).performClick(); // and back, on the server too
        host.waitFor(() -> text(full, "收藏") != null, 5000);
        assertNotNull(text(full, "收藏"));
    }

    /** a card whose story is a web page opens it in the app under the story's title; a web link in a story opens its address. */
    @Test
    public void webPagesFromACardAndFromALink() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        host.waitFor(() -> !AppHost.shown(main, RecyclerView.class).isEmpty(), 10000);
        RecyclerView feed = AppHost.shown(main, RecyclerView.class).get(0);
        tap(scrollTo(main, feed, "罗丹与思想者"));
        WebViewActivity web = host.startUntil(null, WebViewActivity.class);
        assertEquals("罗丹与思想者", str(web, R.id.titleName));
        // The base address comes from the api.base_url system property, and the card's page is
        // page/event/7 under it.
        assertEquals(System.getProperty("api.base_url") + "page/event/7", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        DetailActivity_revise d = openStory("1", "1,");
        // Fires the span over "官网"; the page it opens is page/event/1.
        clickSpan(scrollTo(d, d.findViewById(R.id.detail_recycler), "更多作品见官网。"), "官网");
        WebViewActivity link = host.startUntil(null, WebViewActivity.class);
        assertEquals(System.getProperty("api.base_url") + "page/event/1", shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** a topic link in a story opens the topic: header and gallery list (an item opens its story); share carries title and link. */
    @Test
    public void topicFromAStoryLink() throws Exception {
        DetailActivity_revise d = openStory("10", "10,");
        clickSpan(scrollTo(d, d.findViewById(R.id.detail_recycler), "一张图，一段话。相关专题在这里。"), "这里");
        TopicActivity topic = host.startUntil(null, TopicActivity.class);
        host.pass(1000);
        // The header fields arrive after loading, hence the pause before the texts are read.
        assertTrue(AppHost.visibleTexts(topic).containsAll(Arrays.asList("印象派的光", "2024-05-20", "从莫奈到雷诺阿。")));
        RecyclerView list = topic.findViewById(R.id.topic_recycler);
        assertNotNull(scrollTo(topic, list, "林夏"));
        tap(scrollTo(topic, list, "周木"));
        Intent story = expect(DetailActivity_revise.class);
        assertEquals("1", story.getStringExtra("storyId"));
        // An item opened from the topic carries the topic's whole story list, "1,10,", as
        // storyIdList.
        assertEquals("1,10,", story.getStringExtra("storyIdList"));

        topic.findViewById(R.id.rightButton).performClick();
        // The share button shows a PopupWindow, which is read from the shadow application.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.shareMore).performClick();
        // shareMore starts a chooser Intent, and the share Intent itself sits in its EXTRA_INTENT.
        Intent sent = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("印象派的光 http://www.topicshare.example/#/topicDetail?1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** from a story's comment button a member writes, replies to, lights and reports comments. */
    @Test
    public void commentsWriteReplyLightAndReport() throws Exception {
        host.signIn("13800000002", "123456");
        DetailActivity_revise d = openStory("4", "4,");
        d.findViewById(R.id.detail_comment).performClick();
        CommentActivity c = host.startUntil(null, CommentActivity.class);
        RecyclerView list = c.findViewById(R.id.commentList);
        host.waitFor(() -> text(c, "三秒也很美。") != null, 5000);
        // The comment count is read before any sending, so each later check is relative to it.
        int before = Integer.parseInt(str(c, R.id.titleCount));

        c.findViewById(R.id.commentButton_open).performClick();
        send("光影很短，回味很长。");
        assertNotNull(scrollTo(c, list, "光影很短，回味很长。"));
        // The sum is made before the string concatenation: a count of 3 gives "4".
        assertEquals(before + 1 + "", str(c, R.id.titleCount));

        // Tapping an existing comment opens the editor as a reply, and the list then shows the
        // reply as "name:text".
        tap(scrollTo(c, list, "光影很短，回味很长。"));
        send("同感！");
        assertNotNull(scrollTo(c, list, "周木:同感！"));

        View row = scrollTo(c, list, "光影很短，回味很长。");
        while (row.getParent() != list) row = (View) row.getParent();
        TextView count = row.findViewById(R.id.itemComment_count);
        row.findViewById(R.id.itemCommentLight).performClick();
        // The light count starts at 0 for a new comment, so one light shows "1".
        host.waitFor(() -> "1".equals(count.getText().toString()), 5000);
        assertEquals("1", count.getText().toString());
        row.findViewById(R.id.itemCommentLight).performClick();
        // Lighting the same comment again is refused with a toast, and the count stays the same.
        assertEquals("已经点亮了", toast());

        row = scrollTo(c, list, "三秒也很美。");
        while (row.getId() != R.id.comment_rl) row = (View) row.getParent();
        // The long-press listener is on the comment_rl row, which is why the test climbs to that
        // id rather than to the list child.
        row.performLongClick();
        ReportCommentActivity report = host.startUntil(null, ReportCommentActivity.class);
        ((TextView) report.findViewById(R.id.et_report_text)).setText("广告");
        report.findViewById(R.id.tv_title_send).performClick();
        // The report screen finishes itself once the report has been sent.
        host.waitFor(report::isFinishing, 5000);
        assertEquals("举报成功", toast());
    }

    /** Comment paging: ten comments to a page, the rest when the list reaches its end; an empty one is not sent. */
    @Test
    public void commentsPageInAtTheEnd() throws Exception {
        host.signIn("13800000003", "123456"); // on its author's own story: no messages
        DetailActivity_revise d = openStory("9", "9,");
        d.findViewById(R.id.detail_comment).performClick();
        CommentActivity c = host.startUntil(null, CommentActivity.class);
        c.findViewById(R.id.commentButton_open).performClick();
        // An empty text is refused with a toast and the editor stays open, so it is dismissed by
        // hand.
        send("");
        assertEquals("请输入内容", toast());
        ShadowDialog.getLatestDialog().dismiss();
        // Eleven comments are one more than a page of ten, so the last one can only arrive by
        // paging.
        for (int i = 1; i <= 11; i++) {
            c.findViewById(R.id.commentButton_open).performClick();
            send("第" + i + "条");
        }
        assertEquals("11", str(c, R.id.titleCount));
        Set<String> seen = new HashSet<>();
        // The predicate collects the visible texts at every step and always returns false, so
        // scrollTo walks to the very end and returns false.
        assertFalse(scrollTo(c, c.findViewById(R.id.commentList), t -> seen.addAll(AppHost.visibleTexts(c)) && false));
        for (int i = 1; i <= 11; i++) assertTrue("第" + i + "条", seen.contains("第" + i + "条"));
        RecyclerView list = c.findViewById(R.id.commentList);
        list.smoothScrollBy(0, list.getHeight()); // once more at the end: the next page is empty and loading stops
        host.pass(1500);
        // When a page comes back empty, the adapter hides its loading footer.
        assertFalse(((BaseRecyclerViewAdapter) list.getAdapter()).getFootView().isShown());
    }

    /** the users inspired by a story, with their count; a row opens the user's home. */
    @Test
    public void usersInspiredByAStory() throws Exception {
        // The Intent carries an empty user list, but both users still appear, so the screen loads
        // them for storyId 3 itself.
        InspireUserListBean given = new InspireUserListBean();
        given.data = new ArrayList<>();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InspireUserActivity.class);
        InspireUserActivity a = host.startUntil(i.putExtra("inspireList", given).putExtra("storyId", "3"), InspireUserActivity.class);
        host.waitFor(() -> text(a, "林夏") != null, 5000);
        assertTrue(AppHost.visibleTexts(a).containsAll(Arrays.asList("林夏", "周木")));
        tap(text(a, "林夏"));
        assertEquals("1", expect(AccountHomeActivity_reverse.class).getStringExtra("id"));
    }

    /** Types into the open comment editor and sends. */
    private void send(String text) throws Exception {
        // The latest dialog is taken as the editor. If no "发送" view exists, get() throws
        // NoSuchElementException.
        Dialog editor = ShadowDialog.getLatestDialog();
        AppHost.find(editor.getWindow().getDecorView(), EditText.class).get(0).setText(text);
        AppHost.find(editor.getWindow().getDecorView(), TextView.class).stream().filter(t -> "发送".equals(t.getText().toString())).findFirst().get().performClick();
        // The editor closes on a successful send; the short pause after that lets the list
        // refresh.
        host.waitFor(() -> !editor.isShowing(), 5000);
        host.pass(500);
    }

    // ---- helpers

    /** The Intent the feed adapters send. */
    private DetailActivity_revise openStory(String id, String ids) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity_revise.class);
        // These extras open a single story: isStoryList is false, with a page limit of 10 and
        // style "1".
        i.putExtra("storyId", id).putExtra("isStoryList", false).putExtra("storyIdList", ids).putExtra("limit", 10).putExtra("style", "1");
        DetailActivity_revise d = host.startUntil(i, DetailActivity_revise.class);
        // Gives the story's first load time to finish before the test reads the list.
        host.pass(1500);
        return d;
    }

    private static String str(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Returns null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private Intent started() throws Exception {
        // A one-slot array lets the lambda store the Intent it polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so each call consumes one started
        // screen; the slot stays null if none comes within three seconds.
        host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);
        return next[0];
    }

    private Intent expect(Class<? extends Activity> screen) throws Exception {
        Intent i = started();
        // A missing Intent fails as a class-name mismatch against null instead of a
        // NullPointerException.
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** Scrolls the list from its top a third of a screen at a time until a view showing the text is on screen. */
    private TextView scrollTo(Activity a, RecyclerView list, String s) throws Exception {
        TextView[] found = new TextView[1];
        // The predicate stores the matching view as it tests, so the caller gets the view and not
        // only a boolean.
        return scrollTo(a, list, t -> (found[0] = text(a, s)) != null) ? found[0] : null;
    }

    private boolean scrollTo(Activity a, RecyclerView list, Predicate<Activity> shown) throws Exception {
        // Always starts from the top, so a text above the current scroll position is found too.
        list.scrollToPosition(0);
        host.pass(100);
        // At most 60 steps of a third of a screen each, which is about twenty screen heights.
        for (int i = 0; i < 60; i++) {
            if (shown.test(a)) return true;
            // At the bottom it waits up to a second for a next page to make the list scrollable
            // again, and gives up otherwise.
            if (!host.waitFor(() -> list.canScrollVertically(1), 1000)) return false; // at the end: a next page may come
            list.scrollBy(0, list.getHeight() / 3);
            host.pass(60);
        }
        return false;
    }

    private static TextView text(Activity a, String s) {
        // Needs an exact match on the whole text, among the TextViews that are actually shown.
        return AppHost.shown(a, TextView.class).stream().filter(t -> t.getText().toString().equals(s)).findFirst().orElse(null);
    }

    /** A tap on the view lands on the nearest view that takes clicks. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Clicks the first ancestor with a click listener. If no view up to the root has one, the
        // cast of a non-View parent fails.
        v.performClick();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Unlike text(), this takes every TextView under the root, shown or not.
        for (TextView t : AppHost.find(root, TextView.class)) out.add(t.getText().toString());
        return out;
    }

    private static void clickSpan(TextView t, String part) {
        Spanned s = (Spanned) t.getText();
        int at = s.toString().indexOf(part);
        // Clicks the first ClickableSpan that covers the part's first occurrence. The lookup fails
        // if no span covers it.
        s.getSpans(at, at + part.length(), ClickableSpan.class)[0].onClick(t);
    }
}
