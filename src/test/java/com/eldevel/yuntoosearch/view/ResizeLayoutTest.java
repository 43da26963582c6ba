package com.eldevel.yuntoosearch.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResizeLayoutTest {
    private int[] last;

    @Test
    public void reportsEachSizeChangeWithTheOldSize() {
        ResizeLayout layout = new ResizeLayout(RuntimeEnvironment.getApplication());
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                last = new int[]{w, h, oldw, oldh};
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);
        assertArrayEquals(new int[]{200, 100, 0, 0}, last);
        layout.layout(0, 0, 300, 100);
        assertArrayEquals(new int[]{300, 100, 200, 100}, last);

        last = null;
        layout.setOnResizeListener(null);
        layout.layout(0, 0, 50, 50);
        assertNull(last);
    }
}
