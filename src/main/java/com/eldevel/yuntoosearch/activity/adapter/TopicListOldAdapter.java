/*
 * Feeds a RecyclerView with one header row holding an endlessly scrolling carousel of hot topics,
 * followed by one row per subject. The constructor starts two independent loads: hot topics, which
 * are first read from a preferences cache and then refreshed from the network, and the first page
 * of subjects. Later pages are appended by loadMore, which pages through the subject endpoint
 * using the shared offset. bindItem builds the carousel only while pagerAdapter is null, and
 * ImageHandler receives numbered messages from the pager's listeners. refresh reloads the first
 * page, and reloads hot topics only when none are held.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.FindListBean;
import com.eldevel.yuntoosearch.bean.HotTopicListBean;
import com.eldevel.yuntoosearch.bean.TopicListBean;
import com.eldevel.yuntoosearch.bean.parser.HotTopicListBeanParser;
import com.eldevel.yuntoosearch.bean.parser.TopicListBeanParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.ImageHandler;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicListOldAdapter extends BaseRecyclerViewAdapter {

    private final String subjectUrl = ApiConfig.baseUrl + "api/subject/";
    private final String recommendUrl = ApiConfig.baseUrl + "api/recommend_subject/getItems/";
    /**
     * Subject rows in display order; data position p maps to subjects.get(p - 1) because position
     * 0 is the header. loadSubjects replaces this list and loadMore appends to it.
     */
    private List<FindListBean.DataEntity.SubjectsEntity> subjects;
    /**
     * First entry of the hot-topic response. A non-null value keeps the header row counted in
     * getDataCount even when no subjects are loaded.
     */
    private HotTopicListBean.Data hotData;
    private LoadingFooter loadingFooter;
    public ViewPager viewPager;//所有头条的轮播
    private RefreshLayout2 refreshLayout;
    /**
     * Offset of the next subject page. It stays 0 until a non-empty first page arrives, and
     * loadMore returns early until then.
     */
    private int offset = 0;
    private int pageSize = 6;
    private int firstPageSize = 8;
    private final static int HEAD = 0;
    /**
     * Highest position already animated. Starting at 1 means positions 0 and 1 never get the
     * slide-in animation.
     */
    private int maxPosition = 1;

    /**
     * Holds this adapter only through a WeakReference; the carousel listeners in bindItem post
     * messages 1 to 4 to it.
     */
    public ImageHandler handler = new ImageHandler(new WeakReference<>(this));
    private MultiplePagerAdapter pagerAdapter;

    /**
     * Both loads are fired at once and finish in either order. Each callback only calls
     * notifyDataSetChanged, so the header and the subject rows appear independently.
     */
    public TopicListOldAdapter(RefreshLayout2 refreshLayout) {
        this.refreshLayout = refreshLayout;
        setHeadView(UiUtils.inflate(R.layout.nullview));
        setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
        loadHotTopics();
        loadSubjects();
    }

    //加载专题数据
    private synchronized void loadSubjects() {
        // Synchronized, but the request is asynchronous, so the lock only covers starting the
        // call. A successful non-empty response replaces subjects outright, which is what lets
        // refresh reset the list.
        if (footView != null) footView.setVisibility(View.GONE);
        // Always asks for offset 0 with firstPageSize, so a refresh restarts paging. Example: the
        // first page requests (0, 8), then offset becomes 8.
        HttpClient.request(subjectUrl, RequestParams.of("" + 0, "" + firstPageSize),
                new TopicListBeanParser()
                , new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object beans) {
                if (loadingFooter != null) loadingFooter.hide();
                try {

                    TopicListBean data = (TopicListBean) beans;
                    if (1 == data.success) {
                        subjects = data.data;
                        if (subjects == null || subjects.size() == 0) {
                            notifyDataSetChanged();
                            showTip(UiUtils.getString(R.string.reloadTip_nodata));
                        } else {
                            notifyDataSetChanged();
                            offset = firstPageSize;
                        }
                    } else {
                        if (footView != null) showTip(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    if (footView != null) showTip(UiUtils.getString(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String ex) {
                if (loadingFooter != null) loadingFooter.hide();
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                if (footView != null) {
                    footView.setVisibility(View.GONE);
                    // The reload tip is shown only when there is no hot-topic data, so a header
                    // that still has content is not covered by an error message.
                    if (hotData == null) {
                        showTip(UiUtils.getString(R.string.reloadTip));
                    }
                }
            }

            @Override
            public void saveJson(String json) {
                // Stops the pull-to-refresh indicator here rather than in onSuccess, so it clears
                // once the raw response has been received.
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadHotTopics() {
        // The cached JSON is the raw body saved by saveJson below. It lets the header show before
        // the network answers, and any parse failure is ignored.
        String cache = UserManager.getPrefs().getString("CACHE_NEWFIND_HEAD", "");
        if (!TextUtils.isEmpty(cache)) {
            try {
                HotTopicListBean data = JsonUtils.fromJson(cache, HotTopicListBean.class);
                if (1 == data.success && data.data.size() > 0) {
                    hotData = data.data.get(0);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        HttpClient.request(recommendUrl, null,
                new HotTopicListBeanParser()
                , new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object beans) {
                try {
                    HotTopicListBean data = (HotTopicListBean) beans;
                    if (1 == data.success && data.data.size() > 0) {
                        // oldSize is -1 when nothing was held before, so any new list counts as a
                        // change. Example: the cache held 4 items and the network returns 5, so 4
                        // != 5 and the pager is dropped.
                        int oldSize = hotData == null ? -1 : hotData.items.size();
                        hotData = data.data.get(0);
                        // Clearing before notifyDataSetChanged makes the next header bind rebuild
                        // the pager and its dots for the new count. An unchanged count keeps the
                        // pager and only refreshes its pages.
                        if (pagerAdapter != null && hotData.items.size() != oldSize) pagerAdapter = null;
                        notifyDataSetChanged();
                        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(String ex) {

            }

            @Override
            public void saveJson(String json) {
                // Stores the raw response under the same key that loadHotTopics reads at its
                // start, so the next launch can show these topics immediately.
                UserManager.getPrefs().edit().putString("CACHE_NEWFIND_HEAD", json).commit();
            }
        });
    }

    @Override
    protected BaseRecyclerViewAdapter.ViewHolder wrapViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Any type other than HEAD, including the 99 from getDataItemType, inflates a subject row.
        if (viewType == HEAD) {
            return UiUtils.inflate(R.layout.item_topic_header);
        }
        return UiUtils.inflate(R.layout.item_topic);
    }

    @Override
    protected int getDataItemType(int position) {
        if (position == 0)
            return HEAD;
        else
            return 99;
    }

    @Override
    protected boolean bindItem(final BaseRecyclerViewAdapter.ViewHolder holder, final int position, int itemViewType) {
        final ItemViewHolder holder1 = (ItemViewHolder) holder;
        //动画
        if (position > maxPosition) {//加此判断避免回滚时重复动画
            // The row starts pushed down by base100dp, and the animator then shrinks the top
            // padding to 0 over 1000 ms. Example: scrolling down to position 5 animates it and
            // sets maxPosition to 5, so scrolling back to 3 shows no animation.
            holder.itemView.setPadding(0, UiUtils.getDimen(R.dimen.base100dp), 0, 0);
            final ValueAnimator va = ValueAnimator.ofInt(UiUtils.getDimen(R.dimen.base100dp), 0).setDuration(1000);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    holder.itemView.setPadding(0, value, 0, 0);
                }
            });
            va.start();
        }

        if (position > maxPosition) {
            maxPosition = position;
        }

        if (HEAD != itemViewType) {
            //设置宽度
            ViewGroup.LayoutParams linearParams = holder1.contentLayout.getLayoutParams(); //取当前的布局参数
            // Forces the content width to the full screen width whatever the inflated layout
            // declared.
            linearParams.width = UiUtils.getScreenWidth();//宽度设为屏幕宽度
            holder1.contentLayout.setLayoutParams(linearParams); //应用布局参数

            try {
                // Index position - 1 skips the header row. Any failure while filling the row is
                // printed and leaves the views as they were, so the row can still be bound and
                // clicked.
                FindListBean.DataEntity.SubjectsEntity item = subjects.get(position - 1);
                ImageLoader.load(item.cover, holder1.image);
                holder1.titleView.setText(UiUtils.toText(StringUtils.clean(item.subject_name)));
                String time = UserManager.formatTime(item.update_time);
                holder1.timeView.setText(UiUtils.toText(time == null ? "" : time));
                if (TextUtils.isEmpty(item.description)) {
                    holder1.infoView.setVisibility(View.GONE);
                } else {
                    holder1.infoView.setText(UiUtils.toText(StringUtils.clean(item.description)));
                    holder1.infoView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener reads subjects again at click time using the captured position, so it
            // opens whatever item is at that index when clicked.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindListBean.DataEntity.SubjectsEntity item = subjects.get(position - 1);
                    UserManager.openSubject(item.url, item.subject_name, item.cover, "" + item.id);
                }
            });
        } else {
            // The pager is built when pagerAdapter is null. Later hot-topic responses refresh
            // pagerAdapter, or clear it when the item count changes so the dots are rebuilt.
            if (hotData != null && hotData.items.size() > 0 && pagerAdapter == null) {
                // size is captured once here. The dots and the page-to-dot mapping below keep
                // using it, which is why a different item count needs the pager rebuilt.
                pagerAdapter = new MultiplePagerAdapter();
                final int size = hotData.items.size();
                viewPager.setAdapter(pagerAdapter);
                // Old dots are removed before one dot per item is added, with the first dot
                // highlighted to match the starting page.
                holder1.pointLayout.removeAllViews();
                for (int i = 0; i < size; i++) {
                    //圆点指示器
                    View v = new View(UiUtils.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp(5),
                            UiUtils.dp(5));
                    params.setMargins(UiUtils.dp(4), 0, UiUtils.dp(4), 0);
                    v.setLayoutParams(params);

                    if (i == 0) {
                        v.setBackgroundResource(R.drawable.point_white);
                    } else
                        v.setBackgroundResource(R.drawable.point_white_transparent);
                    holder1.pointLayout.addView(v);
                }
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The message codes 1 to 4 are handled by ImageHandler. This one carries
                        // the selected page in arg1.
                        handler.sendMessage(Message.obtain(handler, 4, position, 0));
                        // The pager reports huge absolute page numbers, so the dot index is
                        // reduced modulo size. Example: with size 5, page 1073741821 lights dot 1.
                        int newPosition = position % size;
                        for (int i = 0; i < size; i++) {
                            if (i == newPosition) {
                                holder1.pointLayout.getChildAt(i).setBackgroundResource(R.drawable.point_white);
                            } else
                                holder1.pointLayout.getChildAt(i).setBackgroundResource(R.drawable.point_white_transparent);

                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        switch (state) {
                            case ViewPager.SCROLL_STATE_DRAGGING:
                                handler.sendEmptyMessage(2);
                                break;
                            case ViewPager.SCROLL_STATE_IDLE:
                                // Message 2 is sent while the user drags, and message 1 is posted
                                // 3000 ms after the pager settles.
                                handler.sendEmptyMessageDelayed(1, 3000L);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Keeps two pages on each side alive. Because getPageWidth is 0.78, neighbouring
                // pages are partly visible.
                viewPager.setOffscreenPageLimit(2);
                // Starts near the middle of the Integer.MAX_VALUE page count so the user can swipe
                // both ways, rounded down to a multiple of size so the first page shows item 0.
                // Example: size 5, 1073741823 % 5 = 3, so the pager starts at 1073741820.
                int firstItem =  1073741823 - 1073741823 % size;
                viewPager.setCurrentItem(firstItem);
                holder1.allLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(3, 3000L);
            } else if (hotData == null || hotData.items.size() == 0) {
                // With no hot topics the pager is detached and the whole header block is hidden.
                // When a pager already exists and data is present, neither branch runs and the
                // existing pager is kept.
                viewPager.setAdapter(null);
                holder1.allLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // The +1 is the header row, which counts only once some data exists. Example: hot data and
        // 8 subjects give 9, no hot data and no subjects give 0, and hot data alone gives 1.
        if (hotData != null)
            return subjects == null ? 1 : (subjects.size() + 1);
        else
            return subjects == null ? 0 : (subjects.size() + 1);
    }

    private class ItemViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private SimpleDraweeView image;
        private TextView titleView;
        private TextView timeView;
        private TextView infoView;
        private LinearLayout contentLayout;
        private LinearLayout pointLayout;
        private LinearLayout allLayout;


        public ItemViewHolder(View itemView) {
            super(itemView);
            // Chooses which views to look up from the item view's tag, compared with HEAD.
            int i = (int) itemView.getTag();
            if (i == HEAD) {
                // Assigns the adapter-wide viewPager field, so bindItem always drives the pager of
                // the most recently created header holder.
                viewPager = (ViewPager) itemView.findViewById(R.id.vp);
                pointLayout = (LinearLayout) itemView.findViewById(R.id.ll_point);
                allLayout = (LinearLayout) itemView.findViewById(R.id.ll_all);
            } else {
                itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
                image = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
                titleView = (TextView) itemView.findViewById(R.id.topicItem_info_title);
                infoView = (TextView) itemView.findViewById(R.id.topicItem_info_1);
                timeView = (TextView) itemView.findViewById(R.id.item_time);
                contentLayout = (LinearLayout) itemView.findViewById(R.id.ll);
            }
        }
    }

    @Override
    public void loadMore() {
        // Blocks paging until a non-empty first page has moved offset to firstPageSize.
        if (offset < firstPageSize) return;

        if (subjects == null) {
            setLoadFinished(true);
            return;
        }
        // enabled marks a page request in flight, so overlapping scroll triggers start only one
        // request. It is cleared in onError and saveJson.
        if (enabled) return;
        enabled = true;
        loadMoreEnabled = false;
        if (footView != null) footView.setVisibility(View.VISIBLE);
        HttpClient.request(subjectUrl, RequestParams.of("" + offset, "" + pageSize), new TopicListBeanParser()
                , new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object beans) {
                try {
                    TopicListBean data = (TopicListBean) beans;
                    // Each non-empty page advances offset by pageSize. Example: the sequence of
                    // (offset, size) requests is (0, 8), (8, 6), (14, 6). An empty or unsuccessful
                    // page ends paging through setLoadFinished.
                    if (1 == data.success && data.data != null && data.data.size() > 0) {
                        offset = offset + pageSize;
                        // start is taken before addAll. With 8 subjects already loaded, the new
                        // rows are announced from position 10.
                        int start = subjects.size() + 2;
                        subjects.addAll(data.data);
                        notifyItemRangeInserted(start, data.data.size());
                    } else {
                        setLoadFinished(true);
                        if (footView != null && headView != null) footView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setLoadFinished(true);
                }
            }

            @Override
            public void onError(String ex) {
                enabled = false;
                Logger.e(ex);
                setLoadFinished(true);
            }

            @Override
            public void saveJson(String json) {
                enabled = false;
            }
        });
    }

    @Override
    public void refresh() {
        // Clears the paging state before reloading the first page. Hot topics are fetched again
        // only when none are held.
        resetLoadState();
        loadSubjects();
        //如果没有hotTopics，再次加载
        if (hotData == null || hotData.items.size() == 0) loadHotTopics();
    }

    public class MultiplePagerAdapter extends PagerAdapter {

        /**
         * Reports Integer.MAX_VALUE pages and maps each one onto hotData.items by modulo, which
         * makes the carousel appear endless in both directions.
         */
        @Override
        public int getCount() {
            // 无限轮播
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            return 0.78f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //父容器 移除 item
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // hotData is read when each page is created, so pages created after a refresh show the
            // newest items.
            final FindListBean.DataEntity.SubjectsEntity subject = hotData.items.get(position % hotData.items.size());
            View view = View.inflate(UiUtils.getContext(), R.layout.item_topic_header_list, null);
            //图片
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.topicItem_image);
            //标题
            TextView titleView = (TextView) view.findViewById(R.id.topicItem_info_title);
            //加载图片
            ImageLoader.load(subject.cover, imageView);
            titleView.setText(UiUtils.toText(StringUtils.clean(subject.subject_name)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Topics with an activity_url open in WebViewActivity, with the URL passed as
                    // the intent action. All others go through UserManager.openSubject.
                    if(subject.activity_url != null && !TextUtils.isEmpty(subject.activity_url)) {
                        Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                        intent.setAction(subject.activity_url);
                        intent.putExtra("isstory", true);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context. Setting the flag makes the call work whatever
                        // kind of context UiUtils.getContext() returns.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UiUtils.getContext().startActivity(intent);
                    }
                    else {
                        UserManager.openSubject(subject.url, subject.subject_name
                                , subject.cover, "" + subject.id);
                    }

                }
            });
            //父容器 添加 item
            container.addView(view);
            return view;
        }
    }
}
