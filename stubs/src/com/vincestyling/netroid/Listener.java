// Stand-in for Netroid's Listener (not served): callbacks of one request; the app's HttpClient.download calls them.
package com.vincestyling.netroid;

import android.util.Log;

public abstract class Listener<T> {
    public abstract void onSuccess(T response);

    public void onError(Exception error) {
        Log.w("Netroid", "request failed", error);
    }
}
