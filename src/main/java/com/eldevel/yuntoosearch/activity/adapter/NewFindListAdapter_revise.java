/*
 * Shows the discovery page as one list with a topic section and an exhibition section, each led by
 * a title row whose "more" button opens the full list. onRetry calls loadFirstPage, which makes one
 * request to apiUrl, fills the shared subjects and exhibitions lists, then asks the list to
 * redraw. getDataCount and bindItem both work out row positions from the sizes of those two lists,
 * so the lists must not change between a count and the binds that follow it. There is no paging:
 * loadMore only turns the load-more flag back on.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.ExhibitListActivity;
import com.eldevel.yuntoosearch.activity.TopicListActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.FindListBean;
import com.eldevel.yuntoosearch.bean.parser.FindListBeanParser;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面数据
 */
public class NewFindListAdapter_revise extends BaseRecyclerViewAdapter {
    //foot
    private LoadingFooter loadListener;

    /**
     * Topic rows in display order. Each successful response replaces the whole list, and its size
     * decides where the exhibition section begins.
     */
    private List<FindListBean.DataEntity.SubjectsEntity> subjects;
    /**
     * Exhibition rows. Every exhibition click also reads this whole list to build the story ids
     * passed to the detail page.
     */
    private List<FindListBean.DataEntity.ExhibitionsEntity> exhibitions;

    /**
     * Address that loadFirstPage requests, passed with a RequestParams built with no arguments.
     */
    private String apiUrl;
    /**
     * Rebuilt with two entries on each successful load that has at least one topic.
     */
    private List<String> tabTitles;//标题

    @Override
    protected ViewHolder wrapViewHolder(View view) {
        // Every row gets a FindViewHolder, which looks up only the child views that belong to the
        // view type stored in the view's tag.
        return new FindViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Type 1 is a topic row and 2 an exhibition row. Types 3 and 4 are the topic and
        // exhibition title rows and share one layout. Any other type returns null.
        View view = null;
        switch (viewType) {
            case 1: {
                view = UiUtils.inflate(R.layout.item_newfind_topic_simple);
            }
            break;
            case 2: {
                view = UiUtils.inflate(R.layout.item_newfind_exhibit_simple);
            }
            break;
            case 3:
            case 4: {
                view = UiUtils.inflate(R.layout.item_newfind_title);
            }
            break;
        }
        return view;
    }

    @Override
    protected int getDataItemType(int position) {
        return 1;
    }

    @Override
    protected boolean bindItem(ViewHolder viewHolder, int position, int itemType) {
        // The cast holds because wrapViewHolder always builds a FindViewHolder.
        final FindViewHolder viewHolder_other = (FindViewHolder) viewHolder;
        switch (itemType) {
            case 1: {
                //专题
                try {
                    //分隔线
                    int pos = position - 1;
                    // Position 0 is the topic title row, so topic rows start at 1 and pos =
                    // position - 1. With three topics, positions 1, 2 and 3 map to indexes 0, 1
                    // and 2. Only index 2, the last one, gets the colorWhiteS separator; the
                    // others stay white.
                    if (pos == subjects.size() - 1) {
                        viewHolder_other.spaceView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));//分隔线
                    } else {
                        viewHolder_other.spaceView.setBackgroundColor(UiUtils.getColor(R.color.color_ffffff));//分隔线
                    }

                    final FindListBean.DataEntity.SubjectsEntity subject = subjects.get(pos);
                    ImageLoader.load(subject.cover, viewHolder_other.topicImage);
                    viewHolder_other.topicTitle.setText(UiUtils.formatText(StringUtils.nullToEmpty(subject.subject_name)));//标题
                    UserManager.bindSubjectCover(subject.cover, viewHolder_other.topicTitle, viewHolder_other.topicInfo1, viewHolder_other.topicInfo2);//处理特殊内容
                    // A null or empty description hides both info lines. Otherwise the first info
                    // line is shown, and whether the second is shown depends on the ellipsized
                    // text.
                    if (TextUtils.isEmpty(subject.description)) {
                        viewHolder_other.topicInfo1.setVisibility(View.GONE);
                        viewHolder_other.topicInfo2.setVisibility(View.GONE);
                    } else {
                        viewHolder_other.topicInfo1.setVisibility(View.VISIBLE);//设计说明
                        // The width budget is the list's measured width minus base45dp, measured
                        // against topicInfo1. The returned string, with null turned into empty, is
                        // what topicInfo2 shows, and an empty result hides topicInfo2.
                        String text = StringUtils.nullToEmpty(TextMeasure.ellipsize(viewHolder_other.topicInfo1, StringUtils.nullToEmpty(subject.description), recyclerView.getMeasuredWidth() - UiUtils.getDimen(R.dimen.base45dp)));
                        if (TextUtils.isEmpty(text)) {
                            viewHolder_other.topicInfo2.setVisibility(View.GONE);
                        } else {
                            viewHolder_other.topicInfo2.setVisibility(View.VISIBLE);
                            viewHolder_other.topicInfo2.setText(UiUtils.formatText(text));//设计说明
                        }
                    }
                    // The listener is set on every bind so a recycled holder opens the topic it
                    // now shows, not the one it last showed.
                    viewHolder_other.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //打开专题
                            if (subject != null) {
                                // Opens the topic with its url, name, cover, and its id turned
                                // into text.
                                UserManager.openSubject(subject.url, subject.subject_name, subject.cover, subject.id + "");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while binding, such as an index past the end of subjects, is
                    // printed and the row is left partly bound.
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                //展览
                int pos = position - 2 - subjects.size();
                // pos is computed before this try, so subjects must be non-null whenever an
                // exhibition row is bound.
                try {
                    // Exhibition rows come after the topic title row, the topics and the
                    // exhibition title row, so pos = position - 2 - subjects.size(). With three
                    // topics, position 5 gives index 0. The first exhibition drops its top spacing
                    // and the last drops its bottom line.
                    if (pos == 0) {
                        viewHolder_other.spaceView.setVisibility(View.GONE);//顶部间距
                    } else {
                        viewHolder_other.spaceView.setVisibility(View.VISIBLE);
                    }
                    if (pos == exhibitions.size() - 1) {
                        viewHolder_other.bottomLine.setVisibility(View.GONE);//底部分割线
                    } else {
                        viewHolder_other.bottomLine.setVisibility(View.VISIBLE);
                    }

                    final FindListBean.DataEntity.ExhibitionsEntity exhibition = exhibitions.get(pos);
                    ImageLoader.load(exhibition.exhibition_cover, viewHolder_other.exhibitImage);//封面
                    UserManager.bindImageAverage(exhibition.image_ave, viewHolder_other.exhibitImage);//封面
                    ImageLoader.load(exhibition.gallery_cover, viewHolder_other.headImage);//封面
                    viewHolder_other.byName.setText(UiUtils.formatText(StringUtils.nullToEmpty(exhibition.gallery_name)));//来源
                    //标题等
                    viewHolder_other.exhibitTitle.setText(UiUtils.formatText(StringUtils.nullToEmpty(exhibition.exhibition_title)));
                    // The locale line joins the location and the formatted start-to-end time with
                    // " | ". Each field goes through nullToEmpty first, so a missing value prints
                    // as empty text rather than "null".
                    viewHolder_other.exhibitLocale.setText(UiUtils.formatText(StringUtils.nullToEmpty(exhibition.exhibition_location) + " | " + UserManager.formatExhibitTime(StringUtils.nullToEmpty(exhibition.exhibition_start_time), StringUtils.nullToEmpty(exhibition.exhibition_end_time), StringUtils.nullToEmpty(BaseApplication.getAppContext()))));
                    viewHolder_other.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //打开展览
                            if (exhibition != null) {
                                try {
                                    Intent intent = new Intent();
                                    // storyId is the clicked exhibition's referenced story id, as
                                    // text.
                                    intent.putExtra("storyId", exhibition.exhibition_ref_story_id + "");
                                    // storyIdList joins every exhibition's story id, each followed
                                    // by a comma, so ids 7 and 9 give "7,9,". limit is the number
                                    // of exhibitions. Both extras are left out when exhibitions is
                                    // null.
                                    StringBuilder builder = new StringBuilder();
                                    if (exhibitions != null) {
                                        for (int i = 0; i < exhibitions.size(); i++) {
                                            builder.append(exhibitions.get(i).exhibition_ref_story_id + ",");
                                        }
                                        intent.putExtra("storyIdList", builder.toString());
                                        intent.putExtra("limit", exhibitions.size());
                                    }
                                    intent.putExtra("style", "1");//展览流的详情页
                                    UiUtils.startActivity(DetailActivity_revise.class, intent);//打开展览
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 3: {
                //专题
                try {
                    viewHolder_other.titleLabel.setText(UiUtils.formatText("专题"));
                    // On title rows only moreButton navigates, so the row's own click listener is
                    // cleared.
                    viewHolder_other.itemView.setOnClickListener(null);
                    viewHolder_other.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入专题栏
                            UiUtils.startActivity(TopicListActivity.class, new Intent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 4: {
                //展览
                try {
                    viewHolder_other.titleLabel.setText(UiUtils.formatText("展览"));
                    viewHolder_other.itemView.setOnClickListener(null);
                    // Uses the same layout as the topic title row; only the label and the activity
                    // that moreButton opens differ.
                    viewHolder_other.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入展览列表
                            UiUtils.startActivity(ExhibitListActivity.class, new Intent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        return false;
    }

    @Override
    public int getDataCount() {
        // A section counts only when its list is non-null and non-empty, and then adds one title
        // row. Three topics and two exhibitions give (3 + 1) + (2 + 1) = 7 rows. Three topics and
        // no exhibitions give 4.
        return (0 + (subjects == null || subjects.size() <= 0 ? 0 : subjects.size() + 1)) + (exhibitions == null || exhibitions.size() <= 0 ? 0 : exhibitions.size() + 1);
    }

    /**
     * Holds the child views for all four row types. Only the group that matches the tag's type is
     * looked up, so the rest stay null and may only be used by bindItem for that same type.
     */
    private class FindViewHolder extends ViewHolder {

        private YT_TextView titleLabel;
        private YT_TextView moreButton;

        //专题
        private SimpleDraweeView topicImage;//image
        private LinearLayout topicInfoLayout;
        private YT_TextView topicTitle;//标题
        private YT_TextView topicInfo1;//说明
        private YT_TextView topicInfo2;

        //展览
        private SimpleDraweeView exhibitImage;//image
        private YT_TextView exhibitTitle;//标题
        private YT_TextView exhibitLocale;//地点等
        private SimpleDraweeView headImage;//头像
        private YT_TextView byName;

        //公共
        private View bottomLine;
        private View spaceView;

        public FindViewHolder(View view) {
            super(view);
            // The tag must hold an Integer view type, because the unboxing cast throws on null or
            // on any other type.
            int itemType = (int) view.getTag();
            switch (itemType) {
                case 1: {
                    //专题
                    topicImage = (SimpleDraweeView) view.findViewById(R.id.topicItem_image);
                    topicInfoLayout = (LinearLayout) view.findViewById(R.id.topicItem_infoLayout);
                    topicTitle = (YT_TextView) view.findViewById(R.id.topicItem_info_title);
                    topicInfo1 = (YT_TextView) view.findViewById(R.id.topicItem_info_1);
                    topicInfo2 = (YT_TextView) view.findViewById(R.id.topicItem_info_2);
                    // spaceView is shared by the topic and exhibition layouts but used
                    // differently: topic rows recolor it, and exhibition rows show or hide it.
                    spaceView = view.findViewById(R.id.spaceView);//分隔线
                }
                break;
                case 2: {
                    //展览
                    exhibitImage = (SimpleDraweeView) view.findViewById(R.id.exhibitItem_image);
                    exhibitTitle = (YT_TextView) view.findViewById(R.id.exhibitItem_info_title);
                    exhibitLocale = (YT_TextView) view.findViewById(R.id.exhibitItem_locale);
                    headImage = (SimpleDraweeView) view.findViewById(R.id.exhibitItem_head_image);
                    byName = (YT_TextView) view.findViewById(R.id.exhibitItem_by_name);
                    bottomLine = view.findViewById(R.id.bottomLine);
                    spaceView = view.findViewById(R.id.spaceView);//分隔线
                }
                break;
                case 3:
                case 4: {
                    //标题
                    titleLabel = (YT_TextView) view.findViewById(R.id.titleName);
                    moreButton = (YT_TextView) view.findViewById(R.id.moreButton);
                }
                break;
            }
        }
    }

    @Override
    public void onRetry() {
        // showLoading runs first so the loading state is visible while loadFirstPage fetches the
        // whole page again.
        showLoading();
        loadFirstPage();
    }

    /**
     * All content arrives in one request, so loading more just turns the flag back on and fetches
     * nothing.
     */
    @Override
    protected synchronized void loadMore() {
        //非加载更多
        loadMoreEnabled = true;
    }

    /**
     * 初始化或刷新数据
     */
    private void loadFirstPage() {
        // Before every full reload, load-more is turned back on and the footer is hidden.
        loadMoreEnabled = true;
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
        // FindListBeanParser parses the response, which reaches the callback below as a
        // FindListBean.
        HttpClient.request(apiUrl, NewFindListAdapter_revise.class, RequestParams.create(), new FindListBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // The loading footer is hidden first, on both the success path and the error path.
                if (loadListener != null) {
                    loadListener.hide();
                }
                try {
                    FindListBean dto = (FindListBean) object;
                    // Only success == 1 counts; any other value shows the no-data tip.
                    if (dto.success == 1) {
                        //专题和展览
                        exhibitions = dto.data.exhibitions;
                        subjects = dto.data.subjects;
                        // Both lists are replaced before this check, but the page counts as empty
                        // when there are no topics, even if exhibitions arrived. In that case the
                        // no-data tip is shown and no redraw is requested.
                        if (subjects == null || subjects.size() == 0) {
                            showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                        } else {
                            tabTitles = new ArrayList<String>();
                            if (subjects != null && subjects.size() > 0) {
                                tabTitles.add("专题");
                                tabTitles.add("topic");
                            }
                            // Redraws everything, because both section sizes may have changed.
                            notifyDataSetChanged();
                        }
                    } else {
                        showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                    }
                } catch (Exception e) {
                    // A failed cast or a null data field ends up here and shows the no-data tip.
                    e.printStackTrace();
                    showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
                }
            }

            @Override
            public void onError(String exception) {
                if (loadListener != null) {
                    loadListener.hide();
                }
                Logger.d(exception);
                // Request errors show reloadTip rather than the no-data string, which keeps them
                // apart from an empty result.
                showNoMore(UiUtils.getString(R.string.reloadTip));
            }

            // The raw JSON is not kept.
            @Override
            public void saveJson(String json) {

            }
        });
    }
}
