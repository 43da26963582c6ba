/*
 * Exercises the "my" tab of MainActivity and the screens it opens, as seeded members against the
 * stub backend. Tests sign in through AppHost where they need a member, then open the tab with
 * myTab(), which also sets the rows field that row() and count() read, so myTab() must run before
 * either. Expected numbers are read from the API with AppHost.api and compared with the screen,
 * and changes made in the app are checked again against the API. Sub-screens are awaited with
 * host.startUntil(null, …) and left with host.back(), which returns to the screen below.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVSMS;
import com.eldevel.yuntoosearch.activity.*;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.utils.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The "my" tab and the screens it opens, as seeded members against the stub backend. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobsTest {
    private AppHost host;
    /**
     * The tab's list, set by myTab(): the header is at position 0 and the rows follow from 1.
     */
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        // No screen is started here, because some tests must sign in before the main screen
        // starts.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void myTabShowsProfileCountsAndBadgeAndOpensItsRows() throws Exception {
        // Signing in before myTab() means the tab fills from the profile the first time it shows.
        host.signIn("13800000002", "123456");
        // Expected numbers come from the profile as the API returns it, so the test does not
        // hard-code the seed.
        JSONObject p = AppHost.api("api/profile/").getJSONObject("data");
        MainActivity main = myTab();
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(main).contains("周木"), 5000));
        assertEquals(rows.getWidth(), row(0).getWidth()); // the header, inflated with no parent, spans the list
        int unread = p.getInt("new_message_count");
        TextView badge = main.findViewById(R.id.my_head_messageCount);
        // The badge shows the unread count capped at 99, and no text when the count is 0 or the
        // badge is hidden; for example 120 unread must read "99".
        assertEquals(unread > 0 ? "" + Math.min(unread, 99) : "", badge.isShown() ? badge.getText().toString() : "");
        assertEquals("" + p.getInt("inspired_count"), ((TextView) main.findViewById(R.id.my_head_count)).getText().toString());
        // The rows are subscriptions, collections (stories plus pictures) and publications, at
        // positions 1, 2 and 3.
        int[] counts = {p.getInt("my_subscribe_count"), p.getInt("my_collect_story") + p.getInt("my_collect_picture"),
                p.getJSONObject("my_post_story").getInt("post_story_count")};
        Class<?>[] screens = {SubscribeListActivity.class, MyCollectActivity_revise.class, PublishActivity.class};
        for (int i = 0; i < 3; i++) {
            // Each row shows its count in parentheses, opens its screen and passes the same text
            // on as the extra itemCount; back() returns to the tab for the next row.
            assertEquals("(" + counts[i] + ")", count(i + 1));
            row(i + 1).performClick();
            // Waiting for any Activity, not a given class, lets the class check below catch a
            // wrong target.
            Activity a = host.startUntil(null, Activity.class);
            assertEquals(screens[i], a.getClass());
            assertEquals("(" + counts[i] + ")", a.getIntent().getStringExtra("itemCount"));
            host.back();
        }
        main.findViewById(R.id.setting).performClick();
        assertEquals("周木", host.startUntil(null, SettingActivity.class).getIntent().getStringExtra("userNickname"));
        // The tab also stores the profile in preferences under CACHE_MYINFO.
        assertTrue(UserManager.getPrefs().getString("CACHE_MYINFO", "").contains("周木"));
    }

    @Test
    public void loggedOutEntriesOpenLoginAndSigningInThereFillsTheTab() throws Exception {
        MainActivity main = myTab();
        // The header holding the name is found through the list's parent.
        TextView name = ((View) rows.getParent()).findViewById(R.id.titleName);
        assertEquals("点击登录", name.getText().toString());
        // Both the message entry and the collections row must send a signed-out user to login,
        // which back() closes each time.
        for (View v : new View[]{main.findViewById(R.id.my_head_message), row(2)}) {
            v.performClick();
            host.startUntil(null, LoginActivity.class);
            host.back();
        }
        // The name opens login as well; the rest of the test signs in there with an SMS code.
        name.performClick();
        LoginActivity login = host.startUntil(null, LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginEmail)).setText("13800000001");
        // checkButton asks for the code, and the wait lets the request reach the SMS stub before
        // AVSMS returns the code for the number with its +86 prefix.
        login.findViewById(R.id.checkButton).performClick();
        host.pass(500);
        ((EditText) login.findViewById(R.id.et_login_yzm)).setText(AVSMS.getCode("+8613800000001"));
        login.findViewById(R.id.login).performClick();
        assertTrue(host.waitFor(login::isFinishing, 5000));
        // The login screen finishing and the tab's name changing show that the tab refills by
        // itself on return.
        assertTrue(host.waitFor(() -> name.getText().toString().equals("林夏"), 5000));
    }

    @Test
    public void messagesShowEachKindOpenTheirPagesAndReadingClearsTheBadge() throws Exception {
        host.signIn("13800000001", "123456");
        MainActivity main = myTab();
        TextView badge = main.findViewById(R.id.my_head_messageCount);
        // The badge appears once the profile is loaded.
        assertTrue(host.waitFor(badge::isShown, 5000));
        main.findViewById(R.id.my_head_message).performClick();
        MyMessageActivity messages = host.startUntil(null, MyMessageActivity.class);
        View list = messages.findViewById(R.id.messageList);
        // The follow message appearing marks the list as loaded.
        assertTrue(host.waitFor(() -> AppHost.text(list, " 关注了你") != null, 5000));
        // rowOf climbs from the matched text to the list item, so clicks and the selected state
        // are read on the whole row.
        View liked = rowOf(AppHost.text(list, "点亮了你的故事《城市的清晨》 ")), reply = rowOf(AppHost.text(list, "回复了你在《莫奈的睡莲》的感想： 谢谢喜欢！"));
        // The like message groups two members into one row, and the liked row's selected state
        // differs from the reply row's.
        assertTrue(AppHost.text(liked, "周木、 陈一 等2人") != null && liked.isSelected() && !reply.isSelected());
        rowOf(AppHost.text(list, " 关注了你")).performClick();
        assertEquals("2", host.startUntil(null, AccountHomeActivity_reverse.class).getIntent().getStringExtra("id"));
        host.back();
        reply.performClick();
        assertEquals("3", host.startUntil(null, CommentActivity.class).getIntent().getStringExtra("storyCommentId"));
        host.back();
        // The first back leaves the comment screen and the second the message list; once the
        // messages have been read, the tab must hide the badge.
        host.back();
        assertTrue(host.waitFor(() -> !badge.isShown(), 5000));
    }

    @Test
    public void publicationIsDeletedOnlyWhenConfirmed() throws Exception {
        host.signIn("13800000001", "123456");
        myTab();
        // n is the number of publications before the delete, taken from the API.
        int n = AppHost.api("api/member/story/").getJSONArray("data").length();
        row(3).performClick();
        PublishActivity publish = host.startUntil(null, PublishActivity.class);
        View list = publish.findViewById(R.id.publishList);
        assertTrue(host.waitFor(() -> AppHost.text(list, "海报设计的节奏") != null, 5000));
        assertTrue(AppHost.text(list, "海报设计的节奏").getLineCount() <= 2); // a card fits its half-width cell
        // The first round cancels with the negative button and must keep the story; the second
        // confirms. Each round begins with a long press, which shows the delete icon on the card.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            rowOf(AppHost.text(list, "海报设计的节奏")).performLongClick();
            host.pass(100);
            rowOf(AppHost.text(list, "海报设计的节奏")).findViewById(R.id.iv_delete_collect).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            host.pass(1000);
        }
        // Only the confirmed round removes the card.
        assertNull(AppHost.text(list, "海报设计的节奏"));
        assertEquals("删除成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The title count drops by one; for example 4 publications then show "(3)".
        assertEquals("(" + (n - 1) + ")", ((TextView) publish.findViewById(R.id.titleCount)).getText().toString());
        assertFalse(AppHost.api("api/member/story/").toString().contains("海报设计的节奏"));
        host.back();
        // After back, the tab's publication row must show the new count as well.
        assertTrue(host.waitFor(() -> count(3).equals("(" + (n - 1) + ")"), 5000));
    }

    @Test
    public void collectionsUncollectPicturesThenStoriesAndOpenOnTheKindLeft() throws Exception {
        host.signIn("13800000002", "123456");
        myTab();
        // Pictures are emptied on the first pass and stories on the second, each checked against
        // its own API list.
        String[] lists = {"api/member/picture/collected/", "api/member/story/collected/"};
        for (int page = 0; page < 2; page++) {
            row(2).performClick();
            MyCollectActivity_revise collect = host.startUntil(null, MyCollectActivity_revise.class);
            // The collect screen opens on the kind still left: page 0 while pictures remain, page
            // 1 once they are gone.
            assertEquals(page, ((ViewPager) collect.findViewById(R.id.fragmentViewPager)).getCurrentItem());
            host.pass(2000);
            // The cell at position 1 of the shown list holds the item to remove.
            View cell = AppHost.shown(collect, RecyclerView.class).get(0).findViewHolderForAdapterPosition(1).itemView;
            assertTrue(AppHost.visibleTexts(collect).contains(page == 0 ? "#建筑 " : "莫奈的睡莲"));
            (page == 0 ? cell.findViewById(R.id.clickView) : cell).performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The empty-state text means the only item of that kind is gone.
            assertTrue(host.waitFor(() -> AppHost.visibleTexts(collect).contains("暂无内容"), 5000));
            assertEquals(0, AppHost.api(lists[page]).getJSONArray("data").length());
            host.back();
            host.pass(1000);
        }
        // With both kinds emptied, the collections row reads "(0)".
        assertEquals("(0)", count(2));
    }

    @Test
    public void subscriptionIsDroppedOnConfirmAndRowsOpenTheAccount() throws Exception {
        host.signIn("13800000003", "123456");
        myTab();
        row(1).performClick();
        SubscribeListActivity subs = host.startUntil(null, SubscribeListActivity.class);
        View root = subs.getWindow().getDecorView();
        // The header count "(2)" and both followed members with their stories must show before the
        // drop.
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(subs).containsAll(Arrays.asList("(2)", "林夏", "城市的清晨", "周木", "莫奈的睡莲")), 5000));
        rowOf(AppHost.text(root, "林夏")).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the row; the header then reads "(1)" and the API list no longer holds
        // the member.
        assertTrue(host.waitFor(() -> AppHost.text(root, "林夏") == null, 5000));
        assertTrue(AppHost.visibleTexts(subs).contains("(1)"));
        assertFalse(AppHost.api("api/member/3/subscribe_info/").toString().contains("林夏"));
        // The remaining row opens that member's account home with id 2.
        rowOf(AppHost.text(root, "周木")).performClick();
        assertEquals("2", host.startUntil(null, AccountHomeActivity_reverse.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void tagSubscribedInAllTagsShowsInMyTagsWhichSearchesByIt() throws Exception {
        host.signIn("13800000002", "123456");
        // AllTagsActivity is started straight from an intent, with no main screen behind it.
        AllTagsActivity all = host.startUntil(new Intent(RuntimeEnvironment.getApplication(), AllTagsActivity.class), AllTagsActivity.class);
        View root = all.getWindow().getDecorView();
        assertTrue(host.waitFor(() -> AppHost.text(root, "油画") != null, 5000));
        View oil = rowOf(AppHost.text(root, "油画")), button = oil.findViewById(R.id.subscribeButton);
        // A tag the member already follows shows its button as selected.
        assertTrue(rowOf(AppHost.text(root, "风景")).findViewById(R.id.subscribeButton).isSelected());
        // The first pass subscribes and the second unsubscribes; after each tap the test waits for
        // the button to be enabled again and then checks both the button and the API.
        for (boolean on : new boolean[]{true, false}) {
            assertEquals(!on, button.isSelected());
            oil.performClick();
            assertTrue(host.waitFor(button::isEnabled, 5000));
            assertEquals(on, button.isSelected());
            assertEquals(on, AppHost.api("api/member/2/picture_tags/").toString().contains("油画"));
            // The second pass ends after its checks and does not open the my-tags screen.
            if (!on) break;
            // rightButton opens my tags, which must list the new tag beside the old one; tapping a
            // tag opens search with it as key.
            all.findViewById(R.id.rightButton).performClick();
            MySubscribeTagsActivity mine = host.startUntil(null, MySubscribeTagsActivity.class);
            assertTrue(host.waitFor(() -> AppHost.visibleTexts(mine).containsAll(Arrays.asList("油画", "风景")), 5000));
            rowOf(AppHost.text(mine.getWindow().getDecorView(), "油画")).performClick();
            assertEquals("油画", host.startUntil(null, SearchActivity.class).getIntent().getStringExtra("key"));
            host.back();
            // Two backs return to all tags for the unsubscribe pass.
            host.back();
        }
    }

    private MainActivity myTab() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        // A DialogActivity starts with the main screen and is closed first so the tab can be
        // tapped.
        host.startUntil(null, DialogActivity.class);
        host.back();
        main.findViewById(R.id.rl_rb_my).performClick();
        // The wait lets the tab load before rows are read.
        host.pass(2000);
        // rows is set only here, so row() and count() are valid only after myTab().
        rows = main.findViewById(R.id.my_head_recyclerView);
        return main;
    }

    private View row(int i) {
        // Position i counts the header at 0; the holder is null for a position that is not bound.
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    private String count(int i) {
        // The count keeps its parentheses, for example "(3)".
        return ((TextView) row(i).findViewById(R.id.simpleAdapterItem_count)).getText().toString();
    }

    /**
     * Climbs parents from v until the parent is a RecyclerView and returns that child, the item
     * view; v must sit inside a list.
     */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
