package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.AdActivity;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.DialogActivity;
import com.eldevel.yuntoosearch.activity.DragExampleActivity;
import com.eldevel.yuntoosearch.activity.MainActivity;
import com.eldevel.yuntoosearch.activity.MyMessageActivity;
import com.eldevel.yuntoosearch.activity.SplashActivity;
import com.eldevel.yuntoosearch.activity.SplishActivity2;
import com.eldevel.yuntoosearch.activity.StartYtSplashActivity;
import com.eldevel.yuntoosearch.activity.VersionUpdateService;
import com.eldevel.yuntoosearch.utils.CacheUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** The shell jobs: splash and ad, the four tabs, the picked-pictures dialog, push routing, update check, entry screens. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {
    private static final long HOUR = 3600_000L;
    /** The colour of the server's start mark image (v2/image_mark in seed.json). */
    private static final int AD_COLOUR = 0xff264653;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Splash, a later run: the splash shows the server's ad with a skip button for its seconds, then MainActivity. */
    @Test
    public void laterRunSplashShowsTheServerAdThenMain() throws Exception {
        afterEarlierRun(System.currentTimeMillis() - HOUR);
        SplashActivity splash = host.startUntil(SplashActivity.class);
        assertTrue("skip shown", host.waitFor(() -> splash.findViewById(R.id.tv_tg).isShown(), 3000));
        assertTrue("ad image drawn", host.waitFor(() -> looksLike(splash.findViewById(R.id.iv), AD_COLOUR), 3000));
        host.startUntil(null, MainActivity.class);
    }

    /** Splash rules: a day after the last video the video plays again; the next run shows the ad; skipping it opens MainActivity once. */
    @Test
    public void aDayLaterTheVideoAgainThenTheAdWhoseSkipOpensMainOnce() throws Exception {
        afterEarlierRun(System.currentTimeMillis() - 25 * HOUR);
        host.startUntil(SplishActivity2.class);
        long stored = UserManager.getPreferences().getLong("SkipSplashActivity_time", 0);
        assertTrue("time refreshed", System.currentTimeMillis() - stored < HOUR);
        SplashActivity splash = host.startUntil(SplashActivity.class);
        assertTrue(host.waitFor(() -> splash.findViewById(R.id.tv_tg).isShown(), 3000));
        splash.findViewById(R.id.tv_tg).performClick();
        assertMainStarted();
        host.pass(4000);
        assertNull("a second MainActivity", started());
    }

    /** Splash rules, first run: the ad follows the video in its place; skipping it opens MainActivity once. */
    @Test
    public void firstRunTheAdFollowsTheVideo() throws Exception {
        SplishActivity2 splash = host.startUntil(SplishActivity2.class);
        assertTrue("ad after the video", host.waitFor(() -> looksLike(splash.findViewById(R.id.iv), AD_COLOUR), 8000));
        assertFalse(splash.findViewById(R.id.video_view).isShown());
        splash.findViewById(R.id.ll_tg).performClick();
        assertMainStarted();
        host.pass(4000);
        assertNull("a second MainActivity", started());
    }

    /** Splash rule: leaving the ad with the home key and coming back before its time opens MainActivity once. */
    @Test
    public void homeKeyDuringTheAdThenBackOpensMainOnce() throws Exception {
        SplishActivity2 splash = host.startUntil(SplishActivity2.class);
        assertTrue("ad after the video", host.waitFor(() -> splash.findViewById(R.id.iv).isShown(), 8000));
        host.homeAndBack();
        assertMainStarted();
        host.pass(4000);
        assertNull("a second MainActivity", started());
    }

    /** the four tabs switch, the chosen one marked; tapping the current tab again brings its list back to the top. */
    @Test
    public void tabsSwitchAndReTapScrollsToTop() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        RecyclerView home = (RecyclerView) AppHost.shown(main, RefreshLayout2.class).get(0).findViewById(R.id.recommend_list_rl);
        assertTrue(host.waitFor(() -> home.getChildCount() > 0, 10000));
        int top = firstShown(home);
        home.scrollToPosition(6);
        assertTrue("scrolled", host.waitFor(() -> firstShown(home) > top, 3000));
        main.findViewById(R.id.rl_rb_home).performClick();
        host.pass(200);
        assertEquals(top, firstShown(home));
        int[] tabs = {R.id.rl_rb_find, R.id.rl_rb_eldevel, R.id.rl_rb_my, R.id.rl_rb_home};
        int[] texts = {R.id.tv_rb_find, R.id.tv_rb_eldevel, R.id.tv_rb_my, R.id.tv_rb_home};
        String[] page = {"三秒的光影", "专题", "点击登录", "莫奈的睡莲"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.pass(300);
            for (int t : texts) assertEquals(t == texts[i], main.findViewById(t).isSelected());
            assertTrue(page[i], AppHost.visibleTexts(main).contains(page[i]));
        }
    }

    /** Tab rule: tapping the current tab while its list is at the top reloads it, the spinner on until the reload ends. */
    @Test
    public void reTapAtTheTopReloads() throws Exception {
        MainActivity main = host.startUntil(MainActivity.class);
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(main).contains("莫奈的睡莲"), 10000));
        RefreshLayout2 spinner = AppHost.shown(main, RefreshLayout2.class).get(0);
        main.findViewById(R.id.rl_rb_home).performClick();
        assertTrue(spinner.isRefreshing());
        assertTrue(host.waitFor(() -> !spinner.isRefreshing() && AppHost.visibleTexts(main).contains("莫奈的睡莲"), 5000));
    }

    private static int firstShown(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** at start the server's picked pictures open as a card stack; the texts are edited and the card shared as an image. */
    @Test
    public void pickedPicturesDialogEditsAndSharesTheCardAsImage() throws Exception {
        afterEarlierRun(System.currentTimeMillis() - HOUR);
        DialogActivity dialog = host.startUntil(DialogActivity.class);
        host.pass(1000);
        List<String> texts = AppHost.visibleTexts(dialog);
        assertTrue(texts.toString(), texts.contains("#林夏 摄") && texts.contains("晨雾中的湖"));
        ((EditText) dialog.findViewById(R.id.tv_title)).setText("#晨湖");
        assertEquals("#晨湖", ((TextView) dialog.findViewById(R.id.tv_title2)).getText().toString());
        ((EditText) dialog.findViewById(R.id.tv_content)).setText("湖上晨雾");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.iv_share).performClick();
        ClipboardManager cm = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#风景，#摄影：湖上晨雾", cm.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechatShare).performClick();
        host.pass(200);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        String shared = logs.get(logs.size() - 1).msg;
        assertTrue(shared, shared.startsWith("shared to Wechat (type 2)")); // as an image
        File image = new File(shared.substring(shared.lastIndexOf(' ') + 1));
        assertNotNull("card saved as image", ImageIO.read(image));
    }

    /** Picked pictures rules: flipping shows the next picture's texts (a "#" before its title); each card keeps its own edits. */
    @Test
    public void eachCardKeepsItsOwnEdits() throws Exception {
        afterEarlierRun(System.currentTimeMillis() - HOUR);
        DialogActivity dialog = host.startUntil(DialogActivity.class);
        FlippableStackView stack = dialog.findViewById(R.id.flippable_stack_view);
        EditText title = dialog.findViewById(R.id.tv_title), intro = dialog.findViewById(R.id.tv_content);
        int first = stack.getCurrentItem();
        intro.setText("湖上晨雾");
        stack.setCurrentItem(first - 1);
        host.pass(300);
        assertEquals("#|街角的面包店", title.getText() + "|" + intro.getText());
        stack.setCurrentItem(first);
        host.pass(300);
        assertEquals("#林夏 摄|湖上晨雾", title.getText() + "|" + intro.getText());
    }

    /** a push for a story opens MainActivity, which goes on to the story. */
    @Test
    public void storyPushOpensTheStory() throws Exception {
        DetailActivity_revise detail = host.startUntil(push("story", "1", null), DetailActivity_revise.class);
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(detail).contains("莫奈的睡莲"), 10000));
    }

    /** Push rules: a user push with a story id opens the story, without one the account; a message push the messages. */
    @Test
    public void userAndMessagePushesRoute() throws Exception {
        DetailActivity_revise detail = host.startUntil(push("user", "3", "4"), DetailActivity_revise.class);
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(detail).contains("三秒的光影"), 10000));
        AccountHomeActivity_reverse account = host.startUntil(push("user", "3", null), AccountHomeActivity_reverse.class);
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(account).contains("陈一"), 10000));
        MyMessageActivity messages = host.startUntil(push("message", null, null), MyMessageActivity.class);
        assertTrue(AppHost.visibleTexts(messages).contains("消息"));
    }

    private static Intent push(String type, String content, String storyId) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("openpagetype", type).putExtra("pushcontent", content).putExtra("story_id", storyId);
    }

    /** the start runs the update check in the background service, which stops when done. */
    @Test
    public void updateCheckRunsAtStart() throws Exception {
        host.startUntil(MainActivity.class);
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VersionUpdateService.class.getName(), check.getComponent().getClassName());
        ShadowLog.clear();
        VersionUpdateService service = Robolectric.buildService(VersionUpdateService.class, check).create().startCommand(0, 1).get();
        assertEquals(1, ShadowLog.getLogsForTag("UmengUpdate").size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Draws the view as the screen shows it. */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertMainStarted() {
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Entry screens nothing in the app starts run when started: the start mark, the ad, the drag example. */
    @Test
    public void entryScreensRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the start mark screen reads the marks the launcher's splash cached; its first start caches the image
        host.startUntil(MainActivity.class);
        Intent mark = new Intent(app, StartYtSplashActivity.class);
        host.startUntil(mark, MainActivity.class);
        assertTrue(host.waitFor(() -> CacheUtils.isCached(ApiConfig.BASE_URL + "img/264653/720x1280.png"), 3000));
        StartYtSplashActivity splash = host.startUntil(mark, StartYtSplashActivity.class);
        assertTrue(host.waitFor(() -> AppHost.visibleTexts(splash).contains("睡莲 — 莫奈"), 3000));
        ((ViewGroup) splash.findViewById(R.id.startViewPager)).getChildAt(0).performClick();
        assertMainStarted();

        AdActivity ad = host.startUntil(new Intent(app, AdActivity.class).putExtra("imageUrl", ApiConfig.BASE_URL + "img/264653/720x1280.png"), AdActivity.class);
        assertTrue("ad drawn", host.waitFor(() -> looksLike(ad.getWindow().getDecorView(), AD_COLOUR), 5000));
        assertTrue("ad closes", host.waitFor(ad::isFinishing, 4000));

        File picture = new File(app.getCacheDir(), "drag.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DragExampleActivity drag = host.startUntil(new Intent(app, DragExampleActivity.class).putExtra("path", picture.getPath())
                .putExtra("storyTitle", "莫奈的睡莲").putExtra("storyId", "1").putExtra("user_nickname", "周木"), DragExampleActivity.class);
        drag.findViewById(R.id.iv_ok).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.closeShare).performClick();
    }

    /** Written as the splash writes them after a run. */
    private static void afterEarlierRun(long at) {
        UserManager.getPreferences().edit().putBoolean("isFirstEntrying", false).putLong("SkipSplashActivity_time", at).apply();
    }

    /** The view's centre shows the colour (within 16-bit decoding's rounding). */
    private static boolean looksLike(View v, int colour) {
        if (v.getWidth() == 0) return false;
        int c = draw(v).getPixel(v.getWidth() / 2, v.getHeight() / 2);
        for (int s = 0; s < 24; s += 8) if (Math.abs((c >> s & 255) - (colour >> s & 255)) > 8) return false;
        return true;
    }
}
