/*
 * Shows a single story in a RecyclerView and steps forward through an ordered list of story ids.
 * initData reads the starting id and an optional comma-separated id list from the intent. initView
 * wires the bottom bar and an end-of-list drag gesture, then showStory builds a fresh
 * DetailAdapter for the id, covers it with a loading view and lets the adapter's callbacks fill
 * the title, share image and like/collect bar. showNextStory is reached from the gesture or the
 * adapter's item click; it opens the next listed id, or asks loadMoreIds for another feed page,
 * which appends ids and calls back into showNextStory. EventBus is registered only between
 * onResume and onPause, so LoadedEvent clears the loading overlay only while the screen is in
 * front.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.adapter.DetailAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.DetailInfoBean;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.bean.parser.HomeListBeanV2Parser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;
import com.eldevel.yuntoosearch.view.SharePopView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One story at a time through DetailAdapter; "load more" moves on to the next id of storyIdList.
 * Opened from a channel feed (isStoryList), the list grows by the feed's next page of limit items.
 */
public class DetailActivity_revise extends BaseActivity {

    /**
     * The id on screen; showStory overwrites it, and its position in storyIds decides what
     * showNextStory opens next.
     */
    private String storyId;
    private String storyTitle;
    private String userNickname;
    /**
     * Image handed to the share popup; the data listener sets it from the story's user_avatar, and
     * it is cleared when moving to another story.
     */
    private String shareImage;
    /**
     * While true, reaching the end of storyIds fetches another feed page instead of showing the
     * no-more toast; it is set false once a fetch yields nothing new.
     */
    private boolean isStoryList;
    /**
     * Page size for feed fetches, 10 by default; loadMoreIds does nothing when it is 0 or less.
     */
    private int limit;
    /**
     * Channel name put into the feed path; without it loadMoreIds does nothing.
     */
    private String style;
    /**
     * Ordered, duplicate-free story ids: trimmed intent ids first, then ids from feed pages
     * appended in the order they arrive.
     */
    private final List<String> storyIds = new ArrayList<>();
    /**
     * Set while a feed request is pending, so repeated end-of-story gestures don't start
     * overlapping requests.
     */
    private boolean loadingIds = false;
    /**
     * Feed offset of the next page to fetch; -1 until the first loadMoreIds call derives it from
     * the size of storyIds.
     */
    private int feedOffset = -1;

    private DetailAdapter adapter;
    private FrameLayout contentLayout;
    private RecyclerView recyclerView;
    private View loadingView;
    private TextView titleView, likeView, collectView;
    /**
     * True when the current drag started with the list scrolled to its end.
     */
    private boolean dragFromBottom = false;
    /**
     * Lets onResume tell the first resume, right after creation, from a later return to this
     * screen.
     */
    private boolean resumedOnce = false;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        storyId = intent.getStringExtra("storyId");
        storyTitle = intent.getStringExtra("storyTitle");
        userNickname = intent.getStringExtra("userNickname");
        isStoryList = intent.getBooleanExtra("isStoryList", false);
        limit = intent.getIntExtra("limit", 10);
        style = intent.getStringExtra("style");
        String idList = intent.getStringExtra("storyIdList");
        if (idList != null) {
            for (String id : idList.split(",")) {
                // Blank entries and repeats are dropped, and ids are trimmed: "5, 7,,5" gives [5,
                // 7].
                if (!TextUtils.isEmpty(id.trim()) && !storyIds.contains(id.trim())) {
                    storyIds.add(id.trim());
                }
            }
        }
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_detail_revise, null);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.titleName);
        contentLayout = (FrameLayout) findViewById(R.id.detail_content);
        recyclerView = (RecyclerView) findViewById(R.id.detail_recycler);
        likeView = (TextView) findViewById(R.id.detail_like);
        collectView = (TextView) findViewById(R.id.detail_collect);
        // One listener serves the whole bar and dispatches on the clicked view's id.
        View.OnClickListener barListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                    case R.id.detail_like:
                        // The adapter changes the like state, and updateBar redraws at once from
                        // the adapter's story info.
                        adapter.toggleInspired();
                        updateBar();
                        break;
                    case R.id.detail_collect:
                        adapter.toggleCollect();
                        updateBar();
                        break;
                    case R.id.detail_comment:
                        openComments();
                        break;
                    case R.id.detail_share:
                        // Each value passes through StringUtils.clean, since title, nickname and
                        // image stay null until the adapter's callbacks fill them.
                        SharePopView.showSharePopw(StringUtils.clean(storyTitle), "http://www.stories.example/#/storyDetail?" + storyId,
                                getString(R.string.detail_share_author) + StringUtils.clean(userNickname), StringUtils.clean(shareImage));
                        break;
                }
            }
        };
        findViewById(R.id.backButton).setOnClickListener(barListener);
        likeView.setOnClickListener(barListener);
        collectView.setOnClickListener(barListener);
        findViewById(R.id.detail_comment).setOnClickListener(barListener);
        findViewById(R.id.detail_share).setOnClickListener(barListener);
        // Pulling up once more at the end of the story moves on, like a tap on "load more".
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Records whether the drag starts at the very end: the list can scroll up (-1)
                    // but not down (1). A story shorter than the screen cannot scroll up, so this
                    // gesture never fires for it.
                    dragFromBottom = rv.canScrollVertically(-1) && !rv.canScrollVertically(1);
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // Moves on only if the list is still at its end when scrolling settles and the
                    // adapter has data; the flag is reset after every settle, so each gesture
                    // counts once.
                    if (dragFromBottom && !rv.canScrollVertically(1) && adapter.getDataCount() > 0) {
                        showNextStory();
                    }
                    dragFromBottom = false;
                }
            }
        });
        // The first story opens once the views exist, since showStory writes to titleView and
        // recyclerView.
        showStory(storyId);
    }

    /**
     * Replaces the adapter with a new DetailAdapter for id; every per-story state, such as the
     * info, comments and video, lives in that adapter.
     */
    private void showStory(String id) {
        storyId = id;
        titleView.setText(StringUtils.clean(storyTitle));
        if (adapter != null) {
            // Stops the old adapter's video before the adapter is dropped.
            adapter.releaseVideo();
        }
        // An earlier failure may have replaced the list with error_layout.
        if (recyclerView.getParent() == null) {
            contentLayout.removeAllViews();
            contentLayout.addView(recyclerView);
        }
        // The overlay sits on top of the list until a LoadedEvent with flag true arrives (see
        // onEvent).
        showLoading();
        // The second argument is true when no further story is known, e.g. with ids [3, 8], while
        // on 8 and with isStoryList false.
        adapter = new DetailAdapter(id, !hasNextStory(), new ContinueCallback() {
            @Override
            public void continueRunnable(Map<String, String> map) {
                // The adapter reports the loaded story's title and nickname; these feed the title
                // bar, sharing and comments.
                storyTitle = map.get("storyTitle");
                userNickname = map.get("userNickname");
                titleView.setText(StringUtils.clean(storyTitle));
            }
        });
        adapter.setDataListener(new DetailAdapter.DataListener() {
            @Override
            public void onStoryData(DetailInfoBean.DataEntity i) {
                shareImage = i.user_avatar;
            }
        });
        adapter.setInfoListener(new DetailAdapter.InfoListener() {
            @Override
            public void onStoryInfo(DetailInfoBean.DataEntity i) {
                updateBar();
            }
        });
        adapter.setInspireListener(new DetailAdapter.InspireListener() {
            @Override
            public void onInspiredChanged(boolean inspired) {
                updateBar();
            }
        });
        adapter.setCollectListener(new DetailAdapter.CollectListener() {
            @Override
            public void onCollectChanged(boolean collected) {
                updateBar();
            }
        });
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextStory();
            }
        });
        RecyclerViewUtils.initRecyclerView(recyclerView, adapter);
        // The new story starts at its top rather than at the old scroll position.
        recyclerView.scrollToPosition(0);
        // Redraws the bar from the new adapter right away rather than keeping the previous story's
        // state.
        updateBar();
    }

    /**
     * With ids [3, 8]: on 3, 0 < 1 gives true; on 8, 1 < 1 gives false. An id not in the list
     * gives indexOf -1, which still counts as having a next story when at least one id is listed.
     */
    private boolean hasNextStory() {
        return isStoryList || storyIds.indexOf(storyId) < storyIds.size() - 1;
    }

    private void showNextStory() {
        // For an id not in the list next is 0, so the first listed id is shown.
        int next = storyIds.indexOf(storyId) + 1;
        if (next < storyIds.size()) {
            // Clears the previous story's title, nickname and share image, so sharing and comments
            // don't carry them until the new story's callbacks refill them.
            storyTitle = null;
            userNickname = null;
            shareImage = null;
            showStory(storyIds.get(next));
        } else if (isStoryList) {
            loadMoreIds();
        } else {
            UiUtils.showToast(getString(R.string.detail_no_more));
        }
    }

    /** The channel feed's next page: the feed loads whole pages of limit items. */
    private void loadMoreIds() {
        // Skips while a request is pending, or when no channel or page size is known.
        if (loadingIds || TextUtils.isEmpty(style) || limit <= 0) {
            return;
        }
        loadingIds = true;
        if (feedOffset < 0) {
            // Rounds the count of known ids up to a whole page: 7 ids with limit 10 give 10, 10
            // ids give 10 and 0 ids give 0. Later pages advance by limit from there.
            feedOffset = (storyIds.size() + limit - 1) / limit * limit;
        }
        int offset = feedOffset;
        // The request is tagged with this class, and onDestroy cancels all requests with that tag.
        HttpClient.request(ApiConfig.BASE_URL + "v2/home/channel/" + style + "/", DetailActivity_revise.class,
                RequestParams.page(offset + "", limit + ""), new HomeListBeanV2Parser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        HomeListBeanV2 bean = (HomeListBeanV2) result;
                        int before = storyIds.size();
                        if (bean.success == 1 && bean.data != null) {
                            // The offset advances only on a successful page, so a failed page is
                            // asked for again next time.
                            feedOffset += limit;
                            for (HomeListBeanV2.DataEntity item : bean.data) {
                                String id = item.story_id + "";
                                // Only plain stories join the list: item types 6 and 7, entries
                                // with an activity_url and ids already listed are skipped.
                                if (item.item_type != 6 && item.item_type != 7 && TextUtils.isEmpty(item.activity_url) && !storyIds.contains(id)) {
                                    storyIds.add(id);
                                }
                            }
                        }
                        // New ids lead straight to the next story. A full page with nothing usable
                        // fetches the following page, after clearing loadingIds so the guard lets
                        // the call through. A short or failed page ends the feed.
                        if (storyIds.size() > before) {
                            showNextStory();
                        } else if (bean.success == 1 && bean.data != null && bean.data.size() >= limit) {
                            loadingIds = false;
                            loadMoreIds();
                        } else {
                            // From now on showNextStory only shows the no-more toast at the end of
                            // the list.
                            isStoryList = false;
                            UiUtils.showToast(getString(R.string.detail_no_more));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Clears the guard so a later gesture can retry the same offset.
                        loadingIds = false;
                        UiUtils.showToast(getString(R.string.requestError));
                    }

                    @Override
                    public void saveJson(String json) {
                        // saveJson clears the guard too; onSuccess itself leaves it set, except
                        // just before fetching the following page.
                        loadingIds = false;
                    }
                });
    }

    /**
     * Like and collect show their selected state and counts from the adapter's story info, e.g.
     * the label plus " 12". With no info yet, both are unselected and show their labels alone.
     */
    private void updateBar() {
        DetailInfoBean.DataEntity info = adapter.getStoryInfo();
        likeView.setSelected(info != null && info.story_inspired);
        collectView.setSelected(info != null && info.is_collected);
        likeView.setText(getString(R.string.detail_like) + (info != null ? " " + info.story_inspired_count : ""));
        collectView.setText(getString(info != null && info.is_collected ? R.string.detail_collected : R.string.detail_collect)
                + (info != null ? " " + info.story_collected_count : ""));
    }

    private void openComments() {
        // getStoredTexts gives [content, comment id] or null; when there is no content, the story
        // title is sent as the comment screen's content.
        String[] texts = adapter.getStoredTexts();
        String content = texts != null ? texts[0] : null;
        String commentId = texts != null ? texts[1] : null;
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("storyId", storyId);
        intent.putExtra("storyContent", StringUtils.clean(TextUtils.isEmpty(content) ? storyTitle : content));
        intent.putExtra("storyCommentId", StringUtils.clean(commentId));
        intent.putExtra("storyTitle", StringUtils.clean(storyTitle));
        // The comment total is sent as text, or "0" when the adapter has no comment list yet.
        intent.putExtra("itemCount", adapter.commentList != null ? adapter.commentList.total + "" : "0");
        intent.putExtra("byDetailActivity", true);
        startActivity(intent);
    }

    private void showLoading() {
        // One loading view is inflated once and reused; it is detached from any old parent first,
        // because a view may have only one parent.
        if (loadingView == null) {
            loadingView = View.inflate(this, R.layout.loading_fullview, null);
        }
        if (loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        contentLayout.addView(loadingView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so LoadedEvent reaches the screen
        // only while it is in front.
        EventBus.getDefault().register(this);
        // Comments written meanwhile show up in the hot-comment block.
        if (resumedOnce && adapter != null) {
            adapter.loadComments();
        }
        // Set after the check, so the first resume after creation does not reload comments.
        resumedOnce = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            // Video stops whenever the screen leaves the foreground.
            adapter.releaseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests tagged with this class, such as feed page fetches.
        HttpClient.cancel(DetailActivity_revise.class);
    }

    /** DetailAdapter posts LoadedEvent(true) once the story has loaded or failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent msg) {
        // A false flag leaves the overlay up; the parent check makes a repeated event harmless.
        if (msg.getFlag() && loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }
}
