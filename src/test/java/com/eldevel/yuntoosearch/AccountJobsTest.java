package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVSMS;
import com.eldevel.yuntoosearch.activity.*;
import com.eldevel.yuntoosearch.activity.login_regist.*;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/** The account jobs, each from the app's start, against the stub server (seed members: stubs/server/seed.json). */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** the My tab's login prompt, phone + SMS code; the tab then shows the member. */
    @Test
    public void phoneAndSmsLogin() throws Exception {
        LoginActivity login = login();
        type(login, R.id.loginEmail, "13800000001");
        click(login, R.id.checkButton);
        type(login, R.id.et_login_yzm, sms("+8613800000001"));
        click(login, R.id.login);
        assertMember("林夏");
    }

    /** a number not registered yet is taken to the registration form, which signs the new member in. */
    @Test
    public void phoneRegistration() throws Exception {
        LoginActivity login = login();
        type(login, R.id.loginEmail, "13900000029");
        click(login, R.id.checkButton);
        await(() -> view(login, R.id.registOver) != null);
        assertEquals("该手机号尚未注册，请注册该账号", toast());
        assertEquals("13900000029", text(login, R.id.registEmail));
        click(login, R.id.checkButton_regist);
        type(login, R.id.et_regist_yzm, sms("+8613900000029"), R.id.registNickname, "周木", R.id.registPwd, "abc123");
        click(login, R.id.registOver);
        assertToast("该昵称已存在");
        type(login, R.id.registNickname, "新会员二九");
        click(login, R.id.registOver);
        assertMember("新会员二九");
    }

    /** a wrong code, a registered number on the registration form, a short password: the page stays with the reason. */
    @Test
    public void smsLoginAndRegistrationRefusals() throws Exception {
        LoginActivity login = login();
        type(login, R.id.loginEmail, "13800000002");
        click(login, R.id.checkButton);
        sms("+8613800000002");
        type(login, R.id.et_login_yzm, "000000".equals(AVSMS.getCode("+8613800000002")) ? "111111" : "000000");
        click(login, R.id.login);
        assertToast("验证码错误");
        click(login, R.id.login2Regist);
        type(login, R.id.registEmail, "13800000002");
        click(login, R.id.checkButton_regist);
        assertToast("该手机号码已存在");
        type(login, R.id.et_regist_yzm, "123456", R.id.registNickname, "某人", R.id.registPwd, "abc");
        click(login, R.id.registOver);
        assertToast(login.getString(R.string.pwdErrorTip));
        assertTrue(!UserManager.isLogin() && host.current() == login);
    }

    /** Weibo sign-in of an account bound on the server signs its member in. */
    @Test
    public void weiboSignIn() throws Exception {
        LoginActivity login = login();
        identity("SinaWeibo", "sina-1001", "林夏的微博");
        click(login, R.id.sinaLogin);
        assertMember("林夏");
    }

    /** WeChat sign-in whose name is taken asks for another nickname, then signs the new member in. */
    @Test
    public void weChatSignInWithNicknameCompletion() throws Exception {
        LoginActivity login = login();
        identity("Wechat", "wx-zhoumu", "周木");
        click(login, R.id.wechatLogin);
        OtherLoginNickname nick = host.next(OtherLoginNickname.class);
        assertEquals("登录失败:  昵称已存在", toast());
        assertEquals("周木", text(nick, R.id.updateNicknameEditText));
        type(nick, R.id.updateNicknameEditText, "周木的微信");
        click(nick, R.id.saveButton);
        await(() -> host.current() == login);
        click(login, R.id.loginViewClose);
        assertMember("周木的微信");
    }

    /** password login refuses a bad account and a wrong password (phone), then signs in by email. */
    @Test
    public void passwordLoginByPhoneOrEmail() throws Exception {
        LoginByEmailActivity pwd = passwordLogin();
        type(pwd, R.id.et_email, "zhoumu@", R.id.et_pwd, "123456");
        click(pwd, R.id.tv_login);
        assertToast("请输入正确的邮箱或手机号");
        type(pwd, R.id.et_email, "zhou.mu@example.com", R.id.et_pwd, "123456");
        click(pwd, R.id.tv_login);
        assertToast("登录失败:  账号或密码错误"); // a dot in the name is still an email: the server is asked
        type(pwd, R.id.et_email, "13800000002", R.id.et_pwd, "654321");
        click(pwd, R.id.tv_login);
        assertToast("登录失败:  账号或密码错误");
        type(pwd, R.id.et_email, "zhoumu@example.com", R.id.et_pwd, "123456");
        click(pwd, R.id.tv_login);
        assertMember("周木");
    }

    /** forgotten password by phone: SMS code, new password, then signed in automatically. */
    @Test
    public void passwordRecoveryByPhoneSignsIn() throws Exception {
        click(passwordLogin(), R.id.tv_forget_pwd);
        RetrievePasswordCheck check = host.next(RetrievePasswordCheck.class);
        type(check, R.id.loginEmail, "13800000003");
        click(check, R.id.checkButton);
        type(check, R.id.loginCheck, sms("+8613800000003"));
        click(check, R.id.finishButton);
        RetrievePassword reset = host.next(RetrievePassword.class);
        type(reset, R.id.loginPwd, "123456", R.id.checkLoginPwd, "123456");
        click(reset, R.id.finishButton);
        await(() -> reset.findViewById(R.id.successLayout).isShown() || reset.isFinishing());
        assertMember("陈一");
    }

    /** by email the code goes to the mailbox; an unknown address and a wrong code are refused. */
    @Test
    public void passwordRecoveryByEmailRefusals() throws Exception {
        click(passwordLogin(), R.id.tv_forget_pwd);
        RetrievePasswordCheck check = host.next(RetrievePasswordCheck.class);
        type(check, R.id.loginEmail, "nobody@example.com");
        click(check, R.id.checkButton);
        assertToast("该邮箱未注册");
        type(check, R.id.loginEmail, "zhoumu@example.com");
        click(check, R.id.checkButton);
        assertToast("已经把验证码发送到你的邮箱");
        type(check, R.id.loginCheck, "abcdef");
        click(check, R.id.finishButton);
        assertToast(check.getString(R.string.checkCodeErrorTip));
        assertTrue(host.current() == check);
    }

    /** a WeChat member binds Weibo and a phone (SMS code, first password) in account settings, then an email. */
    @Test
    public void weChatMemberBindsWeiboPhoneAndEmail() throws Exception {
        AccountSettingActivity acc = accountSettings(weChatMember("wx-xiaoman", "小满"));
        assertEquals("微信：小满", text(acc, R.id.tv_name) + text(acc, R.id.accountPhone));
        identity("SinaWeibo", "wb-xiaoman", "小满的微博");
        click(acc, R.id.bind_weibo);
        assertToast("绑定成功");
        assertEquals("已绑", text(acc, R.id.bind_weibo));
        click(acc, R.id.bind_phone);
        BindPhoneActivity phone = host.next(BindPhoneActivity.class);
        type(phone, R.id.et_phone, "13900000033");
        click(phone, R.id.tv_get_yzm);
        type(phone, R.id.et_yzm, sms("+8613900000033"), R.id.et_pwd, "abc123");
        click(phone, R.id.tv_bind);
        await(() -> host.current() == acc);
        assertEquals("13900000033已绑", text(acc, R.id.text_phone) + text(acc, R.id.bind_phone));
        // the third-party email page: nothing in the app opens it; the host opens it over account settings
        acc.startActivity(new Intent(acc, OtherLoginEmail.class));
        OtherLoginEmail email = host.next(OtherLoginEmail.class);
        type(email, R.id.updateEmailEditText, "xiaoman@example.com");
        click(email, R.id.saveButton);
        await(() -> host.current() == acc);
        assertEquals("xiaoman@example.com已绑", text(acc, R.id.text_email) + text(acc, R.id.bind_email));
    }

    /** a member who signs in with phone and password binds an email; the password field stays hidden. */
    @Test
    public void passwordMemberBindsEmail() throws Exception {
        AccountSettingActivity acc = accountSettings(passwordMember("13800000003", "陈一"));
        assertEquals("手机：13800000003", text(acc, R.id.tv_name) + text(acc, R.id.accountPhone));
        click(acc, R.id.bind_email);
        BindEmailActivity email = host.next(BindEmailActivity.class);
        assertEquals(null, view(email, R.id.et_pwd));
        type(email, R.id.et_email, "chenyi@example.com");
        click(email, R.id.tv_bind);
        await(() -> host.current() == acc);
        assertEquals("chenyi@example.com已绑", text(acc, R.id.text_email) + text(acc, R.id.bind_email));
    }

    /** change password: a mismatch and a wrong old password are refused; the change holds (changed back after). */
    @Test
    public void changePassword() throws Exception {
        AccountSettingActivity acc = accountSettings(passwordMember("13800000003", "陈一"));
        click(acc, R.id.accountUpdatePwd);
        PwdUpdateActivity pwd = host.next(PwdUpdateActivity.class);
        String[][] steps = {{"123456", "abc12345", "abc1234"}, {"654321", "abc12345", "abc12345"},
                {"123456", "abc12345", "abc12345"}, {"abc12345", "123456", "123456"}};
        String[] toasts = {"两次密码不一致", "修改异常", "修改成功", "修改成功"};
        for (int i = 0; i < steps.length; i++) {
            type(pwd, R.id.oldPwd, steps[i][0], R.id.newPwd, steps[i][1], R.id.rePwd, steps[i][2]);
            click(pwd, R.id.saveButton);
            assertToast(toasts[i]);
        }
    }

    /** edit profile: an avatar picked, cropped (uCrop) and uploaded; a taken nickname refused; nickname and intro saved. */
    @Test
    public void editProfile() throws Exception {
        SettingActivity settings = settings(weChatMember("wx-ahe", "阿禾"));
        click(settings, R.id.userSetting);
        UserSettingActivity edit = host.next(UserSettingActivity.class);
        assertEquals("阿禾", text(edit, R.id.userSettingName));
        shadowOf(edit.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        click(edit, R.id.my_head_image);
        File photo = new File(edit.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the gallery (another app) answers with the photo
        Intent pick = host.sent();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        UCropActivity crop = host.next(UCropActivity.class);
        await(() -> ((ImageView) crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop)).getDrawable() != null);
        crop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        await(() -> "上传成功".equals(toast()));
        type(edit, R.id.userSettingName, "周木");
        click(edit, R.id.saveButton);
        assertToast("用户名已被使用");
        type(edit, R.id.userSettingName, "阿禾二号", R.id.userSettingInfo, "做纸，也拍光。");
        click(edit, R.id.saveButton);
        assertToast("修改成功");
        click(host.current(), R.id.backButton);
        assertMember("阿禾二号");
        String avatar = UserManager.getUser().AVATAR;
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(avatar).openStream());
        assertTrue(avatar, avatar.contains("/upload/") && uploaded.getWidth() == uploaded.getHeight() && uploaded.getWidth() <= 250);
        assertEquals("做纸，也拍光。", UserManager.getUser().USER_INTRO);
    }

    /** settings: clear cache keeps the login; feedback, about and terms open; log out returns to the home tab logged out. */
    @Test
    public void settings() throws Exception {
        SettingActivity settings = settings(passwordMember("zhoumu@example.com", "周木"));
        UserManager.getPrefs().edit().putString("history_search", "莫奈").commit();
        click(settings, R.id.clearCache);
        click(ShadowDialog.getLatestDialog(), "清除缓存");
        assertToast("清理完成");
        assertTrue(UserManager.isLogin() && !UserManager.getPrefs().contains("history_search"));
        click(settings, R.id.suggestion);
        SuggestActivity suggest = host.next(SuggestActivity.class);
        assertTrue(AppHost.visibleTexts(suggest).contains("请尽量吐槽吧！！！"));
        suggest.onBackPressed();
        click(settings, R.id.eldevel);
        click(host.next(AboutActivity.class), R.id.about_termButton);
        assertEquals("服务条款", text(host.next(TermActivity.class), R.id.titleName));
        host.current().onBackPressed();
        host.current().onBackPressed();
        await(() -> host.current() == settings);
        click(settings, R.id.loginOut);
        click(ShadowDialog.getLatestDialog(), "退出");
        assertToast("已退出");
        await(() -> host.current() == main && "精选".equals(text(main, R.id.titleName)));
        click(main, R.id.rl_rb_my);
        assertEquals("点击登录", text(main, R.id.titleName));
    }

    /** the share sheet (from settings and from a story) shares to WeChat, Weibo, and to other apps through the chooser. */
    @Test
    public void shareSheet() throws Exception {
        SettingActivity settings = settings(passwordMember("zhoumu@example.com", "周木"));
        click(settings, R.id.shareApk);
        View sheet = shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("微信好友朋友圈新浪微博更多", texts(sheet));
        sheet.findViewById(R.id.wechatShare).performClick();
        assertToast("正在启动分享...");
        assertTrue(shared().startsWith("shared to Wechat (type 4): 发现·分享·创造与艺术有关的一切 / 周木  邀请你开启专属全球视觉雷达 http://a.app.qq.com/"));
        click(settings, R.id.shareApk);
        sheet.findViewById(R.id.shareMore).performClick();
        Intent chooser = host.sent();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("周木  邀请你开启专属全球视觉雷达 http://a.app.qq.com/"));
        settings.startActivity(new Intent(settings, DetailActivity_revise.class).putExtra("storyId", "1"));
        DetailActivity_revise detail = host.next(DetailActivity_revise.class);
        await(() -> AppHost.visibleTexts(detail).contains("莫奈的睡莲"));
        click(detail, R.id.detail_share);
        shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sinaShare).performClick();
        assertTrue(shared(), shared().startsWith("shared to SinaWeibo (type 4): ") && shared().contains("莫奈的睡莲"));
    }

    // ---- the app from its start

    /** The app from its start, the picked-pictures dialog it opens closed, on the My tab. */
    private MainActivity myTab() throws Exception {
        main = host.startUntil(MainActivity.class);
        host.next(DialogActivity.class).onBackPressed();
        await(() -> host.current() == main);
        click(main, R.id.rl_rb_my);
        host.pass(500);
        return main;
    }

    private LoginActivity login() throws Exception {
        click(myTab(), R.id.titleName);
        return host.next(LoginActivity.class);
    }

    private LoginByEmailActivity passwordLogin() throws Exception {
        click(login(), R.id.forgetPwd);
        return host.next(LoginByEmailActivity.class);
    }

    /** Signed in with WeChat as a new member, back on the My tab. */
    private MainActivity weChatMember(String uid, String name) throws Exception {
        LoginActivity login = login();
        identity("Wechat", uid, name);
        click(login, R.id.wechatLogin);
        assertMember(name);
        return main;
    }

    private MainActivity passwordMember(String account, String name) throws Exception {
        LoginByEmailActivity pwd = passwordLogin();
        type(pwd, R.id.et_email, account, R.id.et_pwd, "123456");
        click(pwd, R.id.tv_login);
        assertMember(name);
        return main;
    }

    private SettingActivity settings(MainActivity main) throws Exception {
        click(main, R.id.setting);
        return host.next(SettingActivity.class);
    }

    private AccountSettingActivity accountSettings(MainActivity main) throws Exception {
        click(settings(main), R.id.accountSetting);
        return host.next(AccountSettingActivity.class);
    }

    /** The account the ShareSDK stand-in signs in with. */
    private static void identity(String platform, String uid, String name) {
        PlatformDb db = ShareSDK.getPlatform(platform).getDb();
        db.put("userID", uid);
        db.put("nickname", name);
    }

    /** The code the SMS stand-in sent to this number. */
    private String sms(String phone) throws Exception {
        await(() -> AVSMS.getCode(phone) != null);
        return AVSMS.getCode(phone);
    }

    /** Back on the My tab, which shows the signed-in member. */
    private void assertMember(String nickname) throws Exception {
        await(() -> host.current() == main && nickname.equals(text(main, R.id.titleName)));
    }

    private void assertToast(String text) throws Exception {
        await(() -> text.equals(toast()));
        ShadowToast.reset();
    }

    private void await(BooleanSupplier condition) throws Exception {
        assertTrue("at " + host.current() + ", toast: " + toast(), host.waitFor(condition, 8000));
    }

    // ---- views

    /** The view with this id on screen (the tabs' pages share ids), else one further down its scrolling page, or null. */
    private static View view(Activity a, int id) {
        for (View v : AppHost.shown(a, View.class)) if (v.getId() == id) return v;
        for (View v : AppHost.find(a.getWindow().getDecorView(), View.class)) if (v.getId() == id && v.isShown()) return v;
        return null;
    }

    private void click(Activity a, int id) throws Exception {
        View v = view(a, id);
        if (v == null) throw new AssertionError("not on screen: " + a.getResources().getResourceEntryName(id));
        v.performClick();
        host.pass(100);
    }

    /** Types into fields: id, text, id, text... */
    private static void type(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) ((TextView) view(a, (Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    private static String text(Activity a, int id) {
        View v = view(a, id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** What the ShareSDK stand-in last shared. */
    private static String shared() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareSDK");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        for (TextView t : AppHost.find(v, TextView.class)) out.append(t.getText());
        return out.toString();
    }

    private static void click(Dialog d, String label) {
        for (TextView t : AppHost.find(d.getWindow().getDecorView(), TextView.class)) {
            if (label.equals(t.getText().toString())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
