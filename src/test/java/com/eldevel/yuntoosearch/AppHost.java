package com.eldevel.yuntoosearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.eldevel.yuntoosearch.activity.login_regist.LoginByEmailActivity;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/** The device's part around the app in tests: backend stand-in, launching, passing time, playing media, screens. */
public class AppHost {

    /** Puts SoLoader in test mode inside the sandbox before the app's own BaseApplication is created. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            sandbox.bootstrappedClass(SoLoader.class).getMethod("setInTestMode").invoke(null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** One backend for the whole test JVM, on a free port; the app's ApiConfig setting points at it. */
    private static StubServer server;

    static {
        if (System.getProperty("api.base_url") == null) {
            try {
                server = StubServer.start(0);
                System.setProperty("api.base_url", server.baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<VideoView, Long> videoEnds = new HashMap<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private Bitmap frame;
    private Activity current;

    public AppHost() throws IOException {
        if (server != null) server.reset(); // each test starts from the seed, whatever the tests before it changed
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        // The native runtime looks up its buffer classes on first use; from a decoder thread that lookup fails and aborts
        // the JVM. On a device they are ready from the start: a first use here, on the main thread, does the same.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** A MediaPlayer's data source plays for its file's length, as the device's player does. */
    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return new ShadowMediaPlayer.MediaInfo(durationMs(Uri.parse((String) f.get(source))), 0);
        } catch (Exception e) {
            throw new IllegalArgumentException("no media at " + source, e);
        }
    }

    public void close() {
        UserManager.clearUser(); // the prefs go with the test; so does the user held in memory
        Fresco.shutDown();
        SoLoader.deinitForTest();
    }

    /** Starts the manifest's launcher, then each activity started in turn, until one of the given class is up. */
    public <T extends Activity> T startUntil(Class<T> target) throws Exception {
        return startUntil(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), target);
    }

    /**
     * Starts the given intent (as another app or the system would; null: goes on from the activity that is up),
     * then each activity started in turn, until one of the class is up.
     */
    public <T extends Activity> T startUntil(Intent next, Class<T> target) throws Exception {
        boolean fresh = next != null;
        int requestCode = -1;
        for (long end = SystemClock.uptimeMillis() + 30000; ; ) {
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
                if (c.get().isFinishing()) {
                    c.destroy();
                } else {
                    ActivityController<? extends Activity> cur = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    if (cur != null) cur.pause();
                    c.start().postCreate(null).resume().visible();
                    if (cur != null) cur.stop();
                    if (cur != null && cur.get().isFinishing()) stack.remove(cur.destroy());
                    if (fresh) stack.clear(); // a page the host opens starts afresh: the ones before it are not brought back
                    fresh = false;
                    stack.add(c);
                    requestCodes.put(c.get(), requestCode);
                    current = c.get();
                    if (target.isInstance(current)) return target.cast(current);
                }
            }
            if (SystemClock.uptimeMillis() > end) throw new AssertionError("no " + target.getSimpleName() + ", still at " + current);
            pass(20);
            ShadowActivity.IntentForResult started = current == null ? null : shadowOf(current).getNextStartedActivityForResult();
            requestCode = started == null ? -1 : started.requestCode;
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Goes on from the activity that is up: each activity started in turn, until one of the class is up. */
    public <T extends Activity> T next(Class<T> target) throws Exception {
        return startUntil(null, target);
    }

    /** The next request the app sent out of itself (gallery, share chooser...), as the other app receives it. */
    public Intent sent() {
        if (current != null) shadowOf(current).getNextStartedActivityForResult();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The page in front: a finished page is closed, its result handed back, and the one under it comes back, as on a device. */
    public Activity current() {
        while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
            boolean shown = top.get() == current;
            if (shown) top.pause();
            Integer requestCode = requestCodes.remove(top.get());
            if (requestCode != null && requestCode >= 0) {
                shadowOf(under.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            if (!under.get().isFinishing()) {
                under.restart().start().resume();
                current = under.get();
            }
            if (shown) top.stop();
            top.destroy();
        }
        return current;
    }

    /** The home key, then back to the app: the page in front is paused and stopped, then started and resumed again. */
    public void homeAndBack() throws Exception {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        pass(20);
        top.restart().start().resume();
    }

    /** Signs a member in through the app's password login screen (phone or email); returns once the screen closed. */
    public void signIn(String account, String password) throws Exception {
        Activity login = startUntil(new Intent(app, LoginByEmailActivity.class), LoginByEmailActivity.class);
        ((TextView) login.findViewById(R.id.et_email)).setText(account);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        if (!waitFor(login::isFinishing, 10000)) throw new AssertionError("not signed in: " + visibleTexts(login));
    }

    /** The back key on the page in front; a page that closes goes through pause, stop and destroy, the one under comes back. */
    public void back() throws Exception {
        current.onBackPressed();
        if (stack.size() == 1 && current.isFinishing()) stack.remove(0).pause().stop().destroy();
        current();
        pass(20);
    }

    /** The backend's reply to a form POST, sent with the signed-in member's session key. */
    public static JSONObject api(String path, String... keysAndValues) throws IOException, JSONException {
        FormBody.Builder form = new FormBody.Builder();
        if (UserManager.isLogin()) form.add("session_key", UserManager.getUser().SESSION_KEY);
        for (int i = 0; i < keysAndValues.length; i += 2) form.add(keysAndValues[i], keysAndValues[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(ApiConfig.BASE_URL + path).post(form.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Lets time pass: real time for the app's threads, the clock for the main looper, the media play on and the screen draws. */
    public void pass(long ms) throws IOException, InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            current();
            playVideos();
            drawFrame();
        }
    }

    /**
     * A frame of the screen: the page in front is drawn again once a view on it asked to be, as a device does on each
     * frame. Robolectric draws no frames, and what runs only while drawn (Fresco's fade-in of a loaded picture) would stay
     * at its start: a picture that came over the network showed white in a screenshot.
     */
    private void drawFrame() {
        View decor = current == null ? null : current.getWindow().getDecorView();
        if (decor == null || !decor.isDirty() || decor.getWidth() == 0 || decor.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    /** Pulls the view's content down with a finger, then draws it frame by frame while its animations run, as a screen does. */
    public void pullDown(View v) throws Exception {
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 410; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        Method drawingTime = ShadowView.class.getDeclaredMethod("setDrawingTime", long.class);
        drawingTime.setAccessible(true);
        Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            pass(20);
            drawingTime.invoke(shadowOf(v), SystemClock.uptimeMillis());
            v.draw(frame);
        }
        ShadowView.setUseRealViewAnimations(false);
    }

    public boolean waitFor(BooleanSupplier condition, long ms) throws IOException, InterruptedException {
        for (long end = SystemClock.uptimeMillis() + ms; !condition.getAsBoolean(); pass(20)) {
            if (SystemClock.uptimeMillis() >= end) return false;
        }
        return true;
    }

    /** A started VideoView plays for its file's length, then reports completion, as the device's player does. */
    private void playVideos() throws IOException {
        if (current == null) return;
        for (VideoView v : find(current.getWindow().getDecorView(), VideoView.class)) {
            ShadowVideoView sv = shadowOf(v);
            Long end = videoEnds.get(v);
            if (sv.getCurrentVideoState() != ShadowVideoView.START) {
                videoEnds.remove(v);
            } else if (end == null) {
                sv.setDuration(durationMs(Uri.parse(sv.getVideoURIString())));
                videoEnds.put(v, SystemClock.uptimeMillis() + v.getDuration());
            } else if (SystemClock.uptimeMillis() >= end) {
                videoEnds.put(v, Long.MAX_VALUE);
                if (sv.getOnCompletionListener() != null) sv.getOnCompletionListener().onCompletion(null);
            }
        }
    }

    /** Length of an MP4 from its movie header (mvhd). */
    private int durationMs(Uri uri) throws IOException {
        try (InputStream in = uri.getScheme().startsWith("http") ? new URL(uri.toString()).openStream()
                : app.getContentResolver().openInputStream(uri)) {
            byte[] b = in.readAllBytes();
            int i = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4;
            ByteBuffer h = ByteBuffer.wrap(b);
            return b[i] == 1 ? (int) (h.getLong(i + 24) * 1000 / h.getInt(i + 20))
                    : (int) ((h.getInt(i + 16) & 0xffffffffL) * 1000 / h.getInt(i + 12));
        }
    }

    public static <V extends View> List<V> find(View v, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** Views of the type that are on screen. */
    public static <V extends View> List<V> shown(Activity a, Class<V> type) {
        List<V> out = find(a.getWindow().getDecorView(), type);
        Rect screen = new Rect(0, 0, a.getWindow().getDecorView().getWidth(), a.getWindow().getDecorView().getHeight());
        out.removeIf(v -> {
            Rect r = new Rect();
            return !v.isShown() || !v.getGlobalVisibleRect(r) || !r.intersect(screen);
        });
        return out;
    }

    /** The first TextView under v showing exactly this text, or null. */
    public static TextView text(View v, String text) {
        for (TextView t : find(v, TextView.class)) if (t.getText().toString().equals(text)) return t;
        return null;
    }

    public static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        for (TextView t : shown(a, TextView.class)) {
            if (t.getText().length() > 0) out.add(t.getText().toString());
        }
        return out;
    }

    public static void screenshot(Activity a, String name) throws IOException {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
