package com.eldevel.yuntoosearch.utils.swipebacklayout;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class SwipeBackUtils {

    /** Makes the activity's window translucent, so the activity below shows while this one is dragged away. */
    public static void prepareActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
            return;
        }
        try {
            // Before API 30 the conversion is the hidden Activity.convertToTranslucent(listener[, options]).
            for (Method m : Activity.class.getDeclaredMethods()) {
                if (m.getName().equals("convertToTranslucent")) {
                    m.setAccessible(true);
                    m.invoke(activity, new Object[m.getParameterTypes().length]);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
