/*
 * The adapter is held weakly, so delayed messages in the queue do not keep it alive. If the
 * adapter or its viewPager is gone, a message is dropped without rescheduling, which ends the
 * loop. Every message except 4 first removes any queued 1, so at most one turn is pending: 2
 * simply stops the loop, and 3 restarts it 3000 ms later.
 */
package com.eldevel.yuntoosearch.view;

import android.os.Handler;
import android.os.Message;

import com.eldevel.yuntoosearch.activity.adapter.TopicListOldAdapter;

import java.lang.ref.WeakReference;

/**
 * Auto-play of the hot-topic carousel in TopicListOldAdapter. Messages: 1 shows the next page and
 * schedules the next turn, 2 pauses (while the user drags), 3 resumes after a pause, 4 records the
 * page the pager moved to (arg1).
 */
public class ImageHandler extends Handler {
    private static final int MSG_UPDATE_IMAGE = 1;
    private static final int MSG_KEEP_SILENT = 2;
    private static final int MSG_BREAK_SILENT = 3;
    private static final int MSG_PAGE_CHANGED = 4;
    private static final long MSG_DELAY = 3000L;

    private final WeakReference<TopicListOldAdapter> adapterRef;
    private int currentItem;

    public ImageHandler(WeakReference<TopicListOldAdapter> adapterRef) {
        this.adapterRef = adapterRef;
    }

    @Override
    public void handleMessage(Message msg) {
        TopicListOldAdapter adapter = adapterRef.get();
        if (adapter == null || adapter.viewPager == null) return;
        if (msg.what != MSG_PAGE_CHANGED) {
            removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // The count moves on from the last page seen, e.g. page 5 becomes page 6, and the
                // next turn is queued 3 s later.
                currentItem++;
                adapter.viewPager.setCurrentItem(currentItem);
                sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                break;
            case MSG_BREAK_SILENT:
                // The pager is read again because the user may have dragged to another page during
                // the pause.
                currentItem = adapter.viewPager.getCurrentItem();
                sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                // A page change leaves the queued turn in place, so auto-play carries on from the
                // page the pager reached.
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }
}
