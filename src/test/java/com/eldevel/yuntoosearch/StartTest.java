/*
 * Drives the app from launch to MainActivity and walks its four tabs in bar order, saving a
 * screenshot and printing the visible texts of each. Every tab must still show all four bar
 * labels. The first tab must show at least one text that appears in the server's seed file as a
 * quoted JSON string, which shows its list was filled from the seed data.
 */
package com.eldevel.yuntoosearch;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.eldevel.yuntoosearch.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The start as on a device: launcher to MainActivity, then each tab's first page; screens in target/screens/. */
@RunWith(AppHost.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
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
    public void launcherReachesMainActivityWithItsFourTabsFilled() throws Exception {
        final MainActivity main = host.startUntil(MainActivity.class);
        // The path is relative to the working directory. The seed is read only as text, so that
        // visible strings can be looked up in it wrapped in quotes.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        List<String> labels = Arrays.asList("精选", "视频", "发现", "我的");
        // These names only label the screenshots and log lines. They line up by index with ids,
        // which is the order the tabs are visited in.
        String[] tabs = {"home", "find", "eldevel", "my"};
        int[] ids = {R.id.rl_rb_home, R.id.rl_rb_find, R.id.rl_rb_eldevel, R.id.rl_rb_my};
        boolean homeFromServer = false;
        for (int i = 0; i < tabs.length; i++) {
            // The first tab is already showing after the start, so only the later tabs are
            // clicked.
            if (i > 0) main.findViewById(ids[i]).performClick();
            // The result of the wait is not asserted, so a tab whose lists stay empty still goes
            // on once the 10 s pass.
            host.waitFor(() -> listRows(main) > 0, 10000);
            host.pass(2000);
            AppHost.screenshot(main, (i + 1) + "-" + tabs[i]);
            List<String> texts = AppHost.visibleTexts(main);
            System.out.println((i + 1) + "-" + tabs[i] + ": " + String.join(" | ", texts));
            assertTrue("tab bar: " + texts, texts.containsAll(labels));
            for (String t : texts) {
                // A text counts only on the first tab, only while a list has rows, and only if it
                // is not a bar label. For example, a title T sets the flag only if the seed holds
                // the literal "T" with its double quotes.
                homeFromServer |= i == 0 && listRows(main) > 0 && !labels.contains(t) && seed.contains("\"" + t + "\"");
            }
        }
        assertTrue("first tab shows no items from the server", homeFromServer);
    }

    private static int listRows(MainActivity main) {
        int n = 0;
        // This counts the row views each shown list has laid out, not its adapter's item count.
        for (RecyclerView r : AppHost.shown(main, RecyclerView.class)) n += r.getChildCount();
        return n;
    }
}
