/*
 * Shows one story in a RecyclerView: the three-argument constructor starts requests for the story
 * body, its counts and its first comments, and each success callback stores its bean and calls
 * notifyDataSetChanged. The story body is parsed in one of two formats chosen by its
 * client_version, and either way becomes a flat display list (newContents or contents) that ends
 * in a bottom entry; getDataCount adds one more footer slot after it. getDataItemType maps each
 * entry's code to a layout code, createItemView and DetailViewHolder build views for that code,
 * and bindItem fills them, using the kind of the entry before it to size the gap above images and
 * videos. While parsing, imagePositions and popImages are filled in step so a tapped image can
 * open the full-screen viewer and scroll the list back to the matching row. The bottom row shows
 * tags, recommendations, the author and comments, and toggleInspired and toggleCollect flip flags
 * at once and revert them if the server refuses.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.CommentActivity;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.SearchActivity;
import com.eldevel.yuntoosearch.activity.TermActivity;
import com.eldevel.yuntoosearch.activity.TopicActivity;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.base.OnPlayListener;
import com.eldevel.yuntoosearch.bean.CommentListBean;
import com.eldevel.yuntoosearch.bean.DetailContentBean;
import com.eldevel.yuntoosearch.bean.DetailContentNewBean;
import com.eldevel.yuntoosearch.bean.DetailInfoBean;
import com.eldevel.yuntoosearch.bean.DetailInfoStateBean;
import com.eldevel.yuntoosearch.bean.parser.CommentListBeanParser;
import com.eldevel.yuntoosearch.bean.parser.DetailInfoBeanParser;
import com.eldevel.yuntoosearch.bean.parser.ImagePopwInfoBean;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.AlxUrlTextView;
import com.eldevel.yuntoosearch.view.FlowView;
import com.eldevel.yuntoosearch.view.ImagePopView;
import com.eldevel.yuntoosearch.view.ItemDetailStoryList;
import com.eldevel.yuntoosearch.view.ItemVideoView;
import com.eldevel.yuntoosearch.view.RadiusBackgroundSpan;
import com.eldevel.yuntoosearch.view.YT_TextView;
import com.eldevel.yuntoosearch.view.imglayout.ImageLayoutUtils;
import com.eldevel.yuntoosearch.view.imglayout.ImageLayoutViewGroup;
import com.eldevel.yuntoosearch.view.imglayout.ImgBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds on BaseRecyclerViewAdapter, which wraps holders and dispatches item types; this class
 * supplies the data count, the layout code for each position, the item views and the binding, and
 * overrides the detach hook to stop videos and text selection.
 */
public class DetailAdapter extends BaseRecyclerViewAdapter {
    /**
     * Static, so it is shared by every instance of this adapter and keeps a reference to the video
     * view bound most recently in bindItem; releaseVideo resets it.
     */
    public static ItemVideoView currentVideo;

    /**
     * Layout codes returned by getDataItemType and switched on in createItemView, DetailViewHolder
     * and bindItem. The raw resource codes differ: raw 1 (text) maps to textType 1, raw 2, 4 and
     * 10 (image, cover image, image group) all map to imageType 2, raw 3 maps to titleType 6 and
     * raw 5 maps to videoType 3.
     */
    private final int textType = 1;
    private final int titleType = 6;
    private final int imageType = 2;
    private final int videoType = 3;
    /**
     * 底部
     */
    private final int bottomType = 11;
    /**
     * 含文字说明的图
     */
    private final int imageWithDescType = 7;
    /**
     * Code for the single extra position that getDataCount appends after the display list;
     * createItemView gives it a 50dp blank layout and bindItem binds nothing for it.
     */
    private final int footerType = 9;
    /**
     * Marks an entry that stands for several images laid out side by side. getDataItemType turns
     * it into imageType so it shares the image layout, and bindItem tells it apart through
     * lastType.
     */
    private final int imageGroupType = 10;
    /**
     * Given by setItemClickListener and attached to loadMoreView each time the bottom row is
     * bound, so it must be set before that row binds to take effect.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Full-screen loading layout inflated in attachRecyclerView; each saveJson callback of the two
     * story requests hides it and removes it from loadingParent.
     */
    private View loadingView;
    /**
     * Last holder passed to releaseHolder.
     */
    private DetailViewHolder detachedHolder;
    /**
     * Story body response, null until the first request's onSuccess runs; bindItem binds nothing
     * story-specific while it is null.
     */
    private DetailInfoBean detailInfo;
    /**
     * Counts response; getStoryInfo, toggleInspired and toggleCollect read its data and do nothing
     * until it has arrived.
     */
    private DetailInfoBean countInfo;
    /**
     * Old format only: every raw entry in server order plus a trailing bottom entry, so a group
     * entry in contents can reach its member images through its start and imgs fields.
     */
    private List<DetailContentBean.ResourceArrayDataEntity> contentResources;
    /**
     * New format display list: text, title and video entries plus image entries split by
     * groupImages, followed by one bottom entry.
     */
    private List<DetailContentNewBean.ResourceArrayDataEntity> newContents;
    private ViewGroup loadingParent;
    /**
     * RecyclerView width in pixels, read lazily by computeImageSize; 0 means it has not been read
     * yet, and it is read again on each call until it is non-zero.
     */
    private float measuredWidth;
    /**
     * Video that last reported onPlay; when another video starts, this one is reset before the
     * field moves on.
     */
    private ItemVideoView playingVideo;
    private InfoListener infoListener;
    private DataListener dataListener;
    private DetailViewHolder bottomHolder;
    private InspireListener inspireListener;
    private CollectListener collectListener;
    /**
     * Entries for the full-screen image viewer. It is appended together with imagePositions, one
     * pair per image, so an index found in imagePositions selects the same image here.
     */
    private List<ImagePopwInfoBean> popImages;
    /**
     * First page of comments from loadComments, replaced only by a response whose success is 1;
     * public, and null until then.
     */
    public CommentListBean commentList;
    public List<DetailContentBean.ResourceArrayDataEntity> contents;
    /**
     * Assigned by the bottom row's holder constructor, so it points at the view of the most
     * recently created bottom holder.
     */
    public TextView loadMoreView;
    /**
     * For each image in display order: the display-list row it sits in, its URL and its computed
     * height. indexOfImage searches it by URL, and the viewer callback scrolls to its row plus one
     * to step over the header.
     */
    private List<DetailInfoStateBean.ImgsInitPostEntity> imagePositions;
    /**
     * Settled in the story callback before a display list is assigned; getDataCount,
     * getDataItemType, DetailViewHolder and bindItem all branch on it, and no content row exists
     * before it is settled because getDataCount is 0 while the lists are null.
     */
    private boolean isNewFormat = false;
    /**
     * When true the header is a 50dp spacer, the empty_temp view in the bottom row is hidden and
     * the load-more prompt is hidden.
     */
    private boolean isEvent = false;
    private int positionOffset = 0;
    /**
     * In-flight guards: while a collect or inspire request is running, further taps on that action
     * are ignored.
     */
    private boolean collecting = false;
    private boolean inspiring = false;
    private boolean stateFlag = false;
    /**
     * Scratch lists reused by groupImages. groupedImages itself is returned, so a caller must copy
     * its elements before the next call clears it, as loadStoryData does with addAll.
     */
    ArrayList<DetailContentNewBean.Resource_Description.ImgList> imgBuffer = new ArrayList<DetailContentNewBean.Resource_Description.ImgList>();
    ArrayList<DetailContentNewBean.ResourceArrayDataEntity> groupedImages = new ArrayList<DetailContentNewBean.ResourceArrayDataEntity>();
    /**
     * Slot 0 holds the text of the text or title row bound most recently and slot 1 its resource
     * id; both go to CommentActivity as extras. Only the three-argument constructor creates the
     * array.
     */
    private String[] storedTexts;
    private String storyId;
    /**
     * Receives the story's nickname and title once the story body loads successfully.
     */
    private ContinueCallback continueCallback;

    /**
     * The holder passes to releaseHolder, which also calls the base class's detach handling
     * itself.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        releaseHolder((BaseRecyclerViewAdapter.ViewHolder) holder);
    }

    /**
     * Loads nothing and sets no header; storedTexts stays null, so the comment-opening listeners
     * in bindItem need the other constructor.
     */
    public DetailAdapter() {
        positionOffset = 0;
        collecting = false;
        inspiring = false;
        stateFlag = false;
        // Blanks the cached image-info preference each time an adapter is built, so no image info
        // from an earlier story carries over.
        UserManager.getPreferences().edit().putString("CACHE_DETAIL_IMAGEINFO", "").apply();

    }

    /**
     * With an empty or null id nothing is requested and no header is set, so the list stays empty.
     */
    public DetailAdapter(String id, boolean isEvent, ContinueCallback cc) {
        this.isEvent = isEvent;
        UserManager.getPreferences().edit().putString("CACHE_DETAIL_IMAGEINFO", "").apply();
        storedTexts = new String[2];
        if (!TextUtils.isEmpty(id)) {
            storyId = id;
            continueCallback = cc;
            // Both requests start here without waiting for each other. Each success callback calls
            // notifyDataSetChanged on its own, so the bottom row can bind before comments arrive
            // and bind again afterwards.
            loadStoryData();
            loadComments();

            // Event stories get a 50dp spacer as header; others get the empty nullview layout.
            if (isEvent) {
                setHeaderView(UiUtils.inflate(R.layout.item_head_50dp));
            } else {
                setHeaderView(UiUtils.inflate(R.layout.nullview));
            }
        }

    }

    /**
     * For id "42" the result is ApiConfig.BASE_URL followed by "api/story/42/".
     */
    private String buildStoryUrl(String id) {
        return ApiConfig.BASE_URL + "api/story/" + id + "/";
    }


    /**
     * Same story path with the count segment appended, for the second request in loadStoryData.
     */
    private String buildStoryCountUrl(String id) {
        return ApiConfig.BASE_URL + "api/story/" + id + "/" + "story_count_info";
    }

    /**
     * The path is built from the storyId field; the id argument does not enter the result.
     */
    public String buildCommentUrl(String id) {
        return ApiConfig.BASE_URL + "api/story/" + storyId + "/" + "new_comment/";
    }

    /**
     * Only sets the inherited enabled flag; no further page is requested here.
     */
    @Override
    protected synchronized void loadMore() {
        enabled = true;
    }

    /**
     * Sends two requests for the same story: the body, which builds the display list and image
     * index, and the counts, which fill countInfo. Their callbacks share the adapter's fields and
     * either can finish first.
     */
    private void loadStoryData() {
        HttpClient.request(buildStoryUrl(storyId), RequestParams.storyParams(storyId, "2"), new DetailInfoBeanParser(), new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                try {
                    // Any cast failure or missing field in this block falls to the outer catch,
                    // which shows the error layout.
                    detailInfo = (DetailInfoBean) result;
                    if (1 == detailInfo.success) {
                        // Map keys are userNickname and storyTitle; the callback runs before the
                        // story body is parsed, so it fires even if parsing later fails.
                        if (continueCallback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("userNickname", detailInfo.data.user_nickname);
                            map.put("storyTitle", detailInfo.data.story_title);
                            continueCallback.continueRunnable(map);
                        }

                        // The listener gets the raw story data before the display list is built or
                        // the list refreshes.
                        if (dataListener != null) {
                            dataListener.onStoryData(detailInfo.data);
                        }
                        String minVersion = "3.0.0";
                        String curVersion = detailInfo.data.client_version;

                        // 故事的客户端版本不低于3.0.0时按新格式解析
                        if (null != curVersion && !TextUtils.isEmpty(curVersion)) {
                            // Dotted parts are compared in order, over the shorter of the two
                            // part counts, until one differs. "3.1.2" is above "3.0.0" at its
                            // second part, and "3" alone equals 3. A part that is not an integer
                            // throws NumberFormatException, which reaches the outer catch and
                            // shows the error layout.
                            String curVersions[] = curVersion.split("\\.");
                            // Both strings become arrays of dotted parts, and the loop below
                            // leaves curPart and minPart holding the first pair that differs, or
                            // the last pair compared if none differ.
                            String minVersions[] = minVersion.split("\\.");
                            int curPart = 0;
                            int minPart = 0;
                            int len = 0;
                            if (curVersions.length < minVersions.length) {
                                len = curVersions.length;
                            } else {
                                len = minVersions.length;
                            }
                            for (int i = 0; i < len; i++) {
                                curPart = Integer.parseInt(curVersions[i]);
                                minPart = Integer.parseInt(minVersions[i]);
                                if (curPart != minPart) {
                                    break;
                                }
                            }

                            // Equal versions count as new format. A null or empty client_version
                            // leaves isNewFormat false, so the old parser runs.
                            if (minPart <= curPart) {
                                isNewFormat = true;
                            }
                        }

                        // New format: story_resource holds entries whose images are nested in
                        // imgList.
                        if (isNewFormat) {

                            newContents = new ArrayList<>();

                            // Parses the JSON text stored in story_resource; a parse failure or
                            // null list throws into the outer catch.
                            List<DetailContentNewBean.ResourceArrayDataEntity> resource_array_data = JsonUtils.fromJson(detailInfo.data.story_resource, DetailContentNewBean.class).resource_array_data;

                            // Only raw codes 1, 2, 3 and 5 are kept; any other top-level entry is
                            // dropped. The raw code is copied into type so getDataItemType can
                            // read it.
                            for (int i = 0; i < resource_array_data.size(); i++) {
                                if (resource_array_data.get(i).resource_description.type == 1
                                        || resource_array_data.get(i).resource_description.type == 2
                                        || resource_array_data.get(i).resource_description.type == 3
                                        || resource_array_data.get(i).resource_description.type == 5) {
                                    resource_array_data.get(i).type = resource_array_data.get(i).resource_description.type;
                                    DetailContentNewBean.ResourceArrayDataEntity resourceArrayDataEntity = resource_array_data.get(i);
                                    //图片
                                    if (resourceArrayDataEntity.type == imageType) {

                                        if (resourceArrayDataEntity.resource_description.imgList.size() > 1) {
                                            // addAll copies the entries out of groupImages' shared
                                            // list, which the next call to groupImages clears.
                                            ArrayList<DetailContentNewBean.ResourceArrayDataEntity> o = groupImages(resourceArrayDataEntity);
                                            newContents.addAll(o);

                                        } else {
                                            resourceArrayDataEntity.types = resourceArrayDataEntity.type;
                                            newContents.add(resourceArrayDataEntity);

                                        }

                                    } else {
                                        // Text, title and video entries keep their raw code as
                                        // types, which getDataItemType maps to a layout code.
                                        resourceArrayDataEntity.types = resourceArrayDataEntity.type;
                                        newContents.add(resourceArrayDataEntity);
                                    }
                                }

                            }
                            // The bottom entry always comes last in the list, so the bottom row
                            // sits just before the footer slot that getDataCount adds.
                            newContents.add(new DetailContentNewBean.ResourceArrayDataEntity(bottomType));
                            // The rows are refreshed before the image index below is rebuilt from
                            // the new list.
                            notifyDataSetChanged();

                            if (popImages == null) {
                                popImages = new ArrayList<>();
                            }
                            // Cleared rather than replaced so the list object stays the same;
                            // imagePositions is replaced with a new list instead.
                            popImages.clear();
                            imagePositions = new ArrayList<>();
                            // Single image rows (types 2 or 4) add their first image; group rows
                            // (types 10) add every member. Example: rows [title, image A, group B
                            // C, bottom] give imagePositions rows 1, 2, 2 and popImages A, B, C,
                            // so tapping C finds index 2.
                            for (int i = 0; i < newContents.size(); i++) {
                                try {
                                    ArrayList<DetailContentNewBean.Resource_Description.ImgList> imgList = newContents.get(i).resource_description.imgList;
                                    if (newContents.get(i).types == imageType || newContents.get(i).types == 4) {
                                        // A nested entry of type 2 carries ImageUrl and
                                        // ImageDescription; any other nested type is read through
                                        // image_url and CoverDescription.
                                        if (newContents.get(i).resource_description.imgList.get(0).resource_description.type == imageType) {
                                            // The stored height is element 1 of the computed size,
                                            // used later to centre the row after the viewer
                                            // closes.
                                            imagePositions.add(new DetailInfoStateBean.ImgsInitPostEntity(i, imgList.get(0).resource_description.ImageUrl, (int) computeImgListSize(imgList.get(0))[1]));

                                            popImages.add(new ImagePopwInfoBean(imgList.get(0).resource_description.ImageUrl,
                                                    imgList.get(0).resource_description.ImageDescription, imgList.get(0).resource_description.ImageDescription));

                                        } else {

                                            imagePositions.add(new DetailInfoStateBean.ImgsInitPostEntity(i, imgList.get(0).resource_description.image_url, (int) computeImgListSize(imgList.get(0))[1]));

                                            popImages.add(new ImagePopwInfoBean(imgList.get(0).resource_description.image_url,
                                                    imgList.get(0).resource_description.CoverDescription, imgList.get(0).resource_description.CoverDescription));

                                        }
                                    } else if (newContents.get(i).types == 10) {

                                        // One pair per member of the group, all recorded against
                                        // the same row index i.
                                        for (int k = 0; k < imgList.size(); k++) {
                                            if (imgList.get(k).resource_description.type == imageType) {
                                                imagePositions.add(new DetailInfoStateBean.ImgsInitPostEntity(i, imgList.get(k).resource_description.ImageUrl, (int) computeImgListSize(imgList.get(k))[1]));
                                                popImages.add(new ImagePopwInfoBean(imgList.get(k).resource_description.ImageUrl,
                                                        imgList.get(k).resource_description.ImageDescription, imgList.get(k).resource_description.ImageDescription));
                                            } else {

                                                imagePositions.add(new DetailInfoStateBean.ImgsInitPostEntity(i, imgList.get(k).resource_description.image_url, (int) computeImgListSize(imgList.get(k))[1]));

                                                popImages.add(new ImagePopwInfoBean(imgList.get(k).resource_description.image_url,
                                                        imgList.get(k).resource_description.CoverDescription, imgList.get(k).resource_description.CoverDescription));

                                            }

                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }
                        } else {

                            // Old format: images are flat entries, and runs of narrow ones are
                            // grouped while building contents below.
                            contentResources = new ArrayList<>();

                            List<DetailContentBean.ResourceArrayDataEntity> resource_array_data = JsonUtils.fromJson(detailInfo.data.story_resource, DetailContentBean.class).resource_array_data;

                            // Holds every raw entry, including those that end up inside a group,
                            // so group members stay reachable by index.
                            contentResources.addAll(resource_array_data);

                            contentResources.add(new DetailContentBean.ResourceArrayDataEntity(11));


                            contents = new ArrayList<>();


                            // Non-image entries pass straight through. For an image, the inner
                            // loop counts the run of consecutive images whose
                            // ImageDisplayWidthRate is below 0.9, starting at i. Example: raw
                            // [text, 0.5, 0.4, 1.0] gives at i = 1 a run of 2, so one group entry
                            // with start 1 and imgs 2; i then moves past the run and the 1.0
                            // image, with a run of 0, stays a single image.
                            for (int i = 0; i < resource_array_data.size(); i++) {
                                DetailContentBean.ResourceArrayDataEntity o = resource_array_data.get(i);

                                if (o.resource_description.type != imageType) {
                                    o.types = o.resource_description.type;
                                    contents.add(o);
                                    continue;
                                }

                                // 连续的窄图合并为一组
                                int size = 0;
                                for (int j = i; j < resource_array_data.size() && resource_array_data.get(j).resource_description.type == imageType
                                        && Double.parseDouble(resource_array_data.get(j).resource_description.ImageDisplayWidthRate) < 0.9; j++) {
                                    size++;
                                }
                                // A run of 0 means this image is wide and stays single; a run of
                                // one narrow image still becomes a group entry of one.
                                if (size == 0) {
                                    o.types = o.resource_description.type;
                                    contents.add(o);
                                    continue;
                                } else {
                                    o.start = i;
                                    o.imgs = size;
                                    o.types = imageGroupType;
                                    contents.add(o);
                                    // Together with the loop's i++ this moves i just past the run;
                                    // for a run of 2 starting at 1, the next index examined is 3.
                                    i += size - 1;
                                }

                            }
                            // Bottom entry last, as in the new format.
                            contents.add(new DetailContentBean.ResourceArrayDataEntity(11));
                            notifyDataSetChanged();
                            if (popImages == null) {
                                popImages = new ArrayList<>();
                            }
                            popImages.clear();
                            imagePositions = new ArrayList<>();
                            // Single images (types 2 or 4) add their own URL. A group adds each
                            // member from contentResources[start, start + imgs), and every member
                            // gets the height computed from the group entry's own description,
                            // that is the run's first image.
                            for (int i = 0; i < contents.size(); i++) {
                                try {
                                    if (contents.get(i).types == imageType || contents.get(i).types == 4) {
                                        imagePositions.add(new DetailInfoStateBean.ImgsInitPostEntity(i, contents.get(i).image_url, (int) computeEntitySize(contents.get(i).resource_description)[1]));

                                        popImages.add(new ImagePopwInfoBean(contents.get(i).image_url,
                                                contents.get(i).resource_description.ImageDescription, contents.get(i).resource_description.ImageDescription));

                                    } else if (contents.get(i).types == imageGroupType) {
                                        int start = contents.get(i).start;
                                        while (start < contents.get(i).start + contents.get(i).imgs) {
                                            imagePositions.add(new DetailInfoStateBean.ImgsInitPostEntity(i, contentResources.get(start).image_url, (int) computeEntitySize(contents.get(i).resource_description)[1]));

                                            popImages.add(new ImagePopwInfoBean(contentResources.get(start).image_url,
                                                    contentResources.get(start).resource_description.ImageDescription, contentResources.get(start).resource_description.ImageDescription));

                                            start++;
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }

                        }
                    } else {
                        // The server reported failure: its message is shown and the RecyclerView's
                        // parent is emptied and given the error layout instead.
                        try {
                            UiUtils.showToast(StringUtils.clean(detailInfo.error_message));
                            ViewGroup vp_pic = (ViewGroup) recyclerView.getParent();
                            vp_pic.removeAllViews();
                            vp_pic.addView(UiUtils.inflate(R.layout.error_layout));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                } catch (Exception e) {
                    EventBus.getDefault().post(new LoadedEvent(true));
                    try {
                        ViewGroup vp_pic = (ViewGroup) recyclerView.getParent();
                        vp_pic.removeAllViews();
                        vp_pic.addView(UiUtils.inflate(R.layout.error_layout));
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }

            // Network failure of the story body gets the same treatment as a parse failure.
            @Override
            public void onError(String error) {
                EventBus.getDefault().post(new LoadedEvent(true));
                try {
                    ViewGroup vp_pic = (ViewGroup) recyclerView.getParent();
                    vp_pic.removeAllViews();
                    vp_pic.addView(UiUtils.inflate(R.layout.error_layout));
                } catch (Exception e) {
                    e.printStackTrace();

                }


            }

            // Hides and detaches the loading view and posts LoadedEvent(true); if
            // attachRecyclerView has not run, loadingView is null and the exception is only
            // logged.
            @Override
            public void saveJson(String json) {
                try {
                    loadingView.setVisibility(View.GONE);
                    loadingParent.removeView(loadingView);
                    EventBus.getDefault().post(new LoadedEvent(true));
                    Logger.log("当前进入了移除动画");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Counts use the same parser as the story body and arrive as a separate DetailInfoBean.
        HttpClient.request(buildStoryCountUrl(storyId), RequestParams.storyParams(storyId, "2"), new DetailInfoBeanParser(), new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    countInfo = (DetailInfoBean) result;
                    // On success the listener gets the counts and the list refreshes, which
                    // rebinds rows that read countInfo through their owners.
                    if (1 == countInfo.success) {

                        if (infoListener != null) {

                            infoListener.onStoryInfo(countInfo.data);
                        }
                        notifyDataSetChanged();
                    } else {

                        try {
                            UiUtils.showToast(StringUtils.clean(countInfo.error_message));
                            ViewGroup vp_pic = (ViewGroup) recyclerView.getParent();
                            vp_pic.removeAllViews();
                            vp_pic.addView(UiUtils.inflate(R.layout.error_layout));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                } catch (Exception e) {
                    try {
                        UiUtils.showToast(StringUtils.clean(detailInfo.error_message));
                        ViewGroup vp_pic = (ViewGroup) recyclerView.getParent();
                        vp_pic.removeAllViews();
                        vp_pic.addView(UiUtils.inflate(R.layout.error_layout));
                    } catch (Exception ex) {
                        e.printStackTrace();

                    }
                }
            }

            // A network failure of the count request leaves countInfo null; getStoryInfo then
            // returns null and the toggles do nothing.
            @Override
            public void onError(String error) {

            }

            // Both requests remove the loading view here; removeView on a view that is no longer a
            // child has nothing to remove, so whichever runs second changes nothing.
            @Override
            public void saveJson(String json) {
                try {
                    loadingView.setVisibility(View.GONE);
                    loadingParent.removeView(loadingView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Requests a first page of comments with the page arguments "0" and "3". A response with
     * success other than 1, a parse error or a network error leaves commentList as it was,
     * silently.
     */
    public void loadComments() {
        HttpClient.request(buildCommentUrl(storyId),
                DetailActivity_revise.class, RequestParams.pageParams("0", "3"), new CommentListBeanParser(), new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            CommentListBean cm = (CommentListBean) result;
                            if (1 == cm.success) {
                                commentList = cm;

                                // Rebinds the bottom row so its comment block appears.
                                notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                        }

                    }


                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void saveJson(String json) {
                    }
                });


    }

    /**
     * Each holder is a DetailViewHolder, which looks up only the views for its item type.
     */
    @Override
    protected BaseRecyclerViewAdapter.ViewHolder wrapViewHolder(View itemView) {
        return new DetailViewHolder(itemView);
    }


    /**
     * 绑定布局
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case textType:
                view = UiUtils.inflate(R.layout.item_detail_text);
                break;
            case titleType:
                view = UiUtils.inflate(R.layout.item_detail_title);
                break;
            case imageType:
                view = UiUtils.inflate(R.layout.item_detail_image);
                break;
            case videoType:
                view = UiUtils.inflate(R.layout.item_detail_video);
                break;
            case footerType:
                view = UiUtils.inflate(R.layout.item_head_50dp);
                break;
            case bottomType:
                view = UiUtils.inflate(R.layout.item_detail_source_bottom);
                // In the bottom layout the empty_temp view is hidden for event stories and shown
                // for others.
                View view1 = view.findViewById(R.id.empty_temp);
                if (isEvent) {
                    view1.setVisibility(View.GONE);
                } else {
                    view1.setVisibility(View.VISIBLE);

                }
                break;

            default:
                view = UiUtils.inflate(R.layout.nullview);
                break;
        }
        return view;
    }

    /**
     * Returns its input, so every data position maps to the same index in the display list and the
     * -1 checks that follow it do not trigger.
     */
    private int resolveIndex(int position) {
        return position;
    }

    /**
     * The last data position is always the footer. For the others, an entry whose type field
     * already holds 6 or 11 keeps it; otherwise the entry's types code is mapped: 1 text, 2, 4 and
     * 10 image, 3 title, 5 video, anything else -1. Example: with 5 entries getDataCount is 6, so
     * position 5 is the footer and positions 0 to 4 are read from the list.
     */
    @Override
    protected int getDataItemType(int position) {
        int type = 0;
        if (isNewFormat) {
            if (position == getDataCount() - 1) {
                type = footerType;
            } else {
                try {
                    type = newContents.get(position).type;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (type == titleType) {
                    type = titleType;
                } else if (type == bottomType) {
                    type = bottomType;
                } else {
                    int index = resolveIndex(position);
                    if (index == -1) {
                        // 99 is the code for a row that cannot be resolved; createItemView turns
                        // it into an empty view.
                        type = 99;
                    } else {
                        try {
                            type = newContents.get(index).types;
                            switch (type) {
                                case 1:
                                    type = textType;
                                    break;
                                case 2:
                                    type = imageType;
                                    break;
                                case 3:
                                    type = titleType;
                                    break;
                                case 4:
                                    type = imageType;
                                    break;
                                case 5:
                                    type = videoType;
                                    break;
                                case 10:
                                    type = imageType;
                                    break;
                                default:
                                    type = -1;
                                    break;
                            }

                        } catch (Exception e2) {
                            // An exception while reading types, for instance an index past the
                            // list, also yields 99.
                            e2.printStackTrace();
                            type = 99;
                        }
                    }
                }
            }
        } else {
            // Same mapping as the new format, over contents instead of newContents.
            if (position == getDataCount() - 1) {
                type = footerType;
            } else {
                try {
                    type = contents.get(position).type;
                } catch (Exception e) {
                    e.printStackTrace();
                    type = 0;
                }
                if (type == titleType) {
                    type = titleType;
                } else if (type == bottomType) {
                    type = bottomType;
                } else {
                    int index = resolveIndex(position);
                    if (index == -1) {
                        type = 99;
                    } else {
                        try {
                            type = contents.get(index).types;
                            switch (type) {
                                case 1:
                                    type = textType;
                                    break;
                                case 2:
                                    type = imageType;
                                    break;
                                case 3:
                                    type = titleType;
                                    break;
                                case 4:
                                    type = imageType;
                                    break;
                                case 5:
                                    type = videoType;
                                    break;
                                case 10:
                                    type = imageType;
                                    break;
                                default:
                                    type = -1;

                                    break;
                            }


                        } catch (Exception e2) {
                            e2.printStackTrace();
                            type = 99;
                        }
                    }
                }
            }
        }
        return type;
    }

    /**
     * The holder's item view tag must hold the Integer type code; a null tag fails at the unboxing
     * cast. A playing video is reset, and text or title views lose text selection, which bindItem
     * turns on when binding title rows and old-format text rows.
     */
    public void releaseHolder(BaseRecyclerViewAdapter.ViewHolder viewHolder) {
        // The override of onViewDetachedFromWindow routes here, so the base class's detach
        // handling is called from this method.
        super.onViewDetachedFromWindow(viewHolder);
        final BaseRecyclerViewAdapter.ViewHolder finalHolder = viewHolder;
        int type = (int) finalHolder.itemView.getTag();
        if ((finalHolder instanceof DetailViewHolder)) {
            detachedHolder = (DetailViewHolder) finalHolder;

            if (type == videoType && detachedHolder.videoView != null) {
                if (detachedHolder.videoView.isPlay()) {
                    detachedHolder.videoView.resetView();

                }
            } else {
                if ((type == textType || type == titleType) && (detachedHolder.titleView != null)) {
                    detachedHolder.titleView.setTextIsSelectable(false);

                }
            }
        }

    }

    /**
     * Must run before the story callbacks reach saveJson, since those remove loadingView from
     * loadingParent; the loading view is inflated and made visible, and the RecyclerView's parent
     * is recorded.
     */
    @Override
    public void attachRecyclerView(RecyclerView recyclerView) {
        super.attachRecyclerView(recyclerView);
        loadingView = UiUtils.inflate(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.log("当前进入了加载动画方法中");
        loadingParent = (ViewGroup) recyclerView.getParent();

    }

    /**
     * Null until the count request succeeds.
     */
    public DetailInfoBean.DataEntity getStoryInfo() {
        return countInfo != null ? countInfo.data : null;
    }

    /**
     * Fields are looked up only for the holder's own type, so every other field stays null;
     * bindItem reads only the fields matching the type it binds.
     */
    public class DetailViewHolder extends BaseRecyclerViewAdapter.ViewHolder {
        private TextView titleView, channelView;
        /**
         * 时间戳
         */
        private YT_TextView timeView;

        private View dividerView;


        private ImageLayoutViewGroup imageLayout;
        private SimpleDraweeView imageView;
        private YT_TextView descriptionView;
        private SubsamplingScaleImageView scaleImageView;
        private TextView videoInfoView;

        private FlowView tagLayout;
        private ItemVideoView videoView;
        private AlxUrlTextView textView;
        private YT_TextView richTextView;


        private View coprView;

        private ItemDetailStoryList storyListView;
        private TextView storyListTitle;
        private LinearLayout hotCommentLayout;
        private LinearLayout commentListLayout;
        private YT_TextView moreCommentView;


        private LinearLayout personInfoLayout;
        private SimpleDraweeView avatarView;
        private YT_TextView nicknameView;


        public DetailViewHolder(View itemView) {
            super(itemView);
            // The type comes from the item view's tag, the same tag releaseHolder reads.
            int type = (int) itemView.getTag();
            switch (type) {
                case textType:
                    textView = (AlxUrlTextView) itemView.findViewById(R.id.text);
                    richTextView = (YT_TextView) itemView.findViewById(R.id.text1);

                    // Holders exist only once a display list is built, and isNewFormat is settled
                    // before then, so the choice between the rich and plain text views is fixed
                    // per holder.
                    if (isNewFormat) {
                        richTextView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);

                    } else {
                        richTextView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                    }

                    dividerView = itemView.findViewById(R.id.dividerView);
                    break;
                case titleType:
                    titleView = (TextView) itemView.findViewById(R.id.text);
                    channelView = (TextView) itemView.findViewById(R.id.tv_channel);
                    timeView = (YT_TextView) itemView.findViewById(R.id.item_time);
                    break;
                case imageType:

                    imageLayout = (ImageLayoutViewGroup) itemView.findViewById(R.id.custom);
                    imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                    scaleImageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.searchItemImage_s);
                    descriptionView = (YT_TextView) itemView.findViewById(R.id.imageDescription);
                    dividerView = itemView.findViewById(R.id.dividerView);
                    break;
                case videoType:
                    videoView = (ItemVideoView) itemView.findViewById(R.id.detail_videoView);
                    // Starting this video resets whichever video played last, so starting a second
                    // video stops the first.
                    videoView.setOnPlayListener(new OnPlayListener() {
                        @Override
                        public void onPlay(ItemVideoView itemVideoView) {
                            if (playingVideo != null) {
                                playingVideo.resetView();
                            }
                            playingVideo = itemVideoView;
                        }
                    });
                    videoInfoView = (TextView) itemView.findViewById(R.id.detailVideoInfo);
                    dividerView = itemView.findViewById(R.id.dividerView);
                    break;

                case bottomType:
                    tagLayout = (FlowView) itemView.findViewById(R.id.tagLayout);
                    coprView = itemView.findViewById(R.id.coprText);

                    storyListView = (ItemDetailStoryList) itemView.findViewById(R.id.itemDetailStoryList);
                    storyListTitle = (TextView) itemView.findViewById(R.id.itemDetailStoryListTitle);
                    // Stored in the adapter field as well, so bindItem and the bottom-row wiring
                    // use the last bottom holder created.
                    loadMoreView = (TextView) itemView.findViewById(R.id.tv_load_more);
                    loadMoreView.setText(UiUtils.convertText("点击或上拉加载更多"));

                    personInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_person_info);

                    hotCommentLayout = (LinearLayout) itemView.findViewById(R.id.ll_hot_comment);
                    commentListLayout = (LinearLayout) itemView.findViewById(R.id.itemDetailComment_list);
                    moreCommentView = (YT_TextView) itemView.findViewById(R.id.itemDetailComment_more);


                    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
                    nicknameView = (YT_TextView) itemView.findViewById(R.id.tv_edit_name);


                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Always returns false. The footer is skipped; every other row is bound inside one try, so an
     * exception leaves the row partly bound and is only logged.
     */
    @Override
    protected boolean bindItem(BaseRecyclerViewAdapter.ViewHolder holder, int position, int type) {
        if (type != footerType) {
            try {
                int tp = type;
                DetailViewHolder hd = (DetailViewHolder) holder;


                // Rows are forced to full width and wrapped height, replacing whatever layout
                // params the inflated view had.
                hd.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (detailInfo == null) {
                    Logger.log("信息（网络请求部分）");
                } else {
                    DetailInfoBean.DataEntity i = detailInfo.data;
                    if (i != null) {
                        // The bottom row: its holder is recorded for bindTags, and the load-more
                        // prompt takes itemClickListener.
                        if (type == bottomType) {
                            bottomHolder = hd;
                            loadMoreView.setOnClickListener(itemClickListener);

                            if (isEvent) {
                                loadMoreView.setVisibility(View.GONE);
                            }

                            if (TextUtils.isEmpty(i.story_ref_info)) {
                                hd.coprView.setVisibility(View.GONE);
                            } else {
                                hd.coprView.setVisibility(View.VISIBLE);
                                hd.coprView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        showCopyrightDialog(i.story_ref_info);

                                    }
                                });
                            }

                            bindTags(i.story_tag);


                            // Recommendations and their heading show only when the list has at
                            // least one story.
                            if (i.recommend_story_list != null && i.recommend_story_list.size() > 0) {
                                hd.storyListView.setVisibility(View.VISIBLE);
                                hd.storyListTitle.setVisibility(View.VISIBLE);
                                hd.storyListTitle.setText(UiUtils.convertText("你可能感兴趣的故事"));
                                hd.storyListView.setData(i.recommend_story_list);
                            } else {
                                hd.storyListView.setVisibility(View.GONE);
                                hd.storyListTitle.setVisibility(View.GONE);
                            }

                            hd.nicknameView.setText(UiUtils.convertText(StringUtils.clean(i.user_nickname)));


                            // Tapping the author block opens the author's home screen through
                            // openAuthorHome.
                            hd.personInfoLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAuthorHome();
                                }
                            });

                            ImageLoader.load(i.user_avatar, hd.avatarView);

                            // Old comment rows are removed first so that rebinding does not stack
                            // duplicates.
                            hd.commentListLayout.removeAllViews();
                            if (commentList != null) {
                                hd.hotCommentLayout.setVisibility(View.VISIBLE);
                                // One inflated row per loaded comment, added in response order.
                                for (int j = 0; j < commentList.data.size(); j++) {
                                    View ll = View.inflate(UiUtils.getContext(), R.layout.item_comment_content_story, null);
                                    SimpleDraweeView itemCommentImage = (SimpleDraweeView) ll.findViewById(R.id.itemCommentImage);
                                    YT_TextView itemCommentTitle = (YT_TextView) ll.findViewById(R.id.itemCommentTitle);
                                    YT_TextView itemCommentTime = (YT_TextView) ll.findViewById(R.id.itemCommentTime);
                                    YT_TextView itemCommentInfo = (YT_TextView) ll.findViewById(R.id.itemCommentInfo);

                                    CommentListBean.DataEntity item = commentList.data.get(j);
                                    ImageLoader.load(item.user_avatar, itemCommentImage);
                                    // Copied into a final local so each avatar listener opens the
                                    // author of its own comment.
                                    final int commentIndex = j;
                                    itemCommentImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openCommentAuthor(commentIndex);

                                        }
                                    });


                                    itemCommentTitle.setText(UiUtils.convertText(StringUtils.clean(item.user_nickname)));

                                    itemCommentTime.setText(UiUtils.convertText(UserManager.formatTime(item.create_time)));
                                    itemCommentInfo.setText(UiUtils.convertText(StringUtils.clean(item.comment_text)));

                                    YT_TextView itemCommentInfoReply = (YT_TextView) ll.findViewById(R.id.itemCommentInfoReply);
                                    List<CommentListBean.DataEntity.ReplyCommentListEntity> reply_comment_list = item.reply_comment_list;
                                    if (reply_comment_list != null) {
                                        if (reply_comment_list.size() > 0) {
                                            itemCommentInfoReply.setVisibility(View.VISIBLE);

                                            CommentListBean.DataEntity.ReplyCommentListEntity replyCommentListEntity = reply_comment_list.get(0);
                                            // Only the first reply is shown, as nickname, colon
                                            // and text. The colour and click spans cover the
                                            // nickname plus the colon: for a nickname "abc" the
                                            // spans run from 0 to 4, covering "abc:".
                                            String str1 = StringUtils.clean(replyCommentListEntity.user_nickname) + ":" + StringUtils.clean(replyCommentListEntity.comment_text);
                                            str1 = UiUtils.convertText(str1);
                                            SpannableString spannableString = new SpannableString(str1);
                                            // This span's onClick does nothing; overriding
                                            // updateDrawState only keeps the nickname from being
                                            // underlined.
                                            spannableString.setSpan(new ClickableSpan() {
                                                @Override
                                                public void onClick(View widget) {

                                                }

                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    ds.setUnderlineText(false);
                                                }
                                            }, 0, StringUtils.clean(replyCommentListEntity.user_nickname).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#349b99")), 0, StringUtils.clean(replyCommentListEntity.user_nickname).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            itemCommentInfoReply.setText(spannableString);
                                        } else {
                                            itemCommentInfoReply.setVisibility(View.GONE);
                                        }
                                    } else {
                                        itemCommentInfoReply.setVisibility(View.GONE);
                                    }

                                    // Tapping a comment opens CommentActivity with the story id,
                                    // the stored text or the title when that is empty, the stored
                                    // resource id or an empty string, the title, the comment total
                                    // and a flag marking the detail screen as the origin.
                                    ll.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String textContent = storedTexts[0];
                                            String id = storedTexts[1];
                                            String title = detailInfo.data.story_title;
                                            Intent intent = new Intent(UiUtils.getContext(), CommentActivity.class);
                                            intent.putExtra("storyId", storyId);
                                            intent.putExtra("storyContent", StringUtils.clean(TextUtils.isEmpty(textContent) ? StringUtils.clean(title) : textContent));
                                            intent.putExtra("storyCommentId", TextUtils.isEmpty(id) ? "" : id);
                                            intent.putExtra("storyTitle", StringUtils.clean(title));
                                            intent.putExtra("itemCount", commentList.total + "");
                                            intent.putExtra("byDetailActivity", true);
                                            UiUtils.getActivity().startActivity(intent);
                                        }
                                    });
                                    hd.commentListLayout.addView(ll);

                                }
                                // With comments loaded the link shows one label, and without them
                                // another prompt, while the comment block is hidden.
                                hd.moreCommentView.setText(UiUtils.convertText("查看更多评论"));
                            } else {
                                hd.hotCommentLayout.setVisibility(View.GONE);
                                hd.moreCommentView.setText(UiUtils.convertText("快去评论吧"));

                            }

                            // Both branches open CommentActivity with the same extras; without
                            // loaded comments itemCount is sent as "0" instead of the total.
                            hd.moreCommentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (commentList != null) {
                                        String textContent = storedTexts[0];
                                        String id = storedTexts[1];
                                        String title = detailInfo.data.story_title;
                                        Intent intent = new Intent(UiUtils.getContext(), CommentActivity.class);
                                        intent.putExtra("storyId", storyId);
                                        intent.putExtra("storyContent", StringUtils.clean(TextUtils.isEmpty(textContent) ? StringUtils.clean(title) : textContent));
                                        intent.putExtra("storyCommentId", TextUtils.isEmpty(id) ? "" : id);
                                        intent.putExtra("storyTitle", StringUtils.clean(title));
                                        intent.putExtra("itemCount", commentList.total + "");
                                        intent.putExtra("byDetailActivity", true);
                                        UiUtils.getActivity().startActivity(intent);
                                    } else {

                                        String textContent = storedTexts[0];
                                        String id = storedTexts[1];
                                        String title = detailInfo.data.story_title;
                                        Intent intent = new Intent(UiUtils.getContext(), CommentActivity.class);
                                        intent.putExtra("storyId", storyId);
                                        intent.putExtra("storyContent", StringUtils.clean(TextUtils.isEmpty(textContent) ? StringUtils.clean(title) : textContent));
                                        intent.putExtra("storyCommentId", TextUtils.isEmpty(id) ? "" : id);
                                        intent.putExtra("storyTitle", StringUtils.clean(title));
                                        intent.putExtra("itemCount", "0");
                                        intent.putExtra("byDetailActivity", true);
                                        UiUtils.getActivity().startActivity(intent);
                                    }
                                }
                            });

                        } else {


                            // New format content rows. lastType describes the row being bound and
                            // beforeLastType the row before it; both default to 1, the text kind,
                            // and beforeLastType picks the gap above images and videos.
                            if (isNewFormat) {


                                int lastType = 1;
                                int beforeLastType = 1;

                                // lastType describes the entry at this position, including position 0.
                                if (position >= 0) {
                                    DetailContentNewBean.ResourceArrayDataEntity last = newContents.get(resolveIndex(position));
                                    switch (tp) {
                                        default:
                                            break;
                                        case textType:
                                            lastType = textType;
                                            break;

                                        case titleType:
                                            lastType = textType;
                                            break;

                                        case imageType:

                                            // A single image counts as 7 (image with description)
                                            // when its first image's ImageDescription is
                                            // non-empty, and a cover image (types 4) when its
                                            // CoverDescription is non-empty; anything else under
                                            // imageType, namely a group, counts as 10.
                                            if (last.types == imageType) {
                                                if (TextUtils.isEmpty(last.resource_description.imgList.get(0).resource_description.ImageDescription)) {
                                                    lastType = imageType;
                                                } else {
                                                    lastType = imageWithDescType;
                                                }
                                            } else if (last.types == 4) {
                                                if (TextUtils.isEmpty(last.resource_description.imgList.get(0).resource_description.CoverDescription)) {
                                                    lastType = imageType;
                                                } else {
                                                    lastType = imageWithDescType;
                                                }
                                            } else {
                                                lastType = imageGroupType;

                                            }

                                            break;

                                        case videoType:

                                            // A video counts as 7 when it has a caption and 2
                                            // otherwise, so a following image or video gets the
                                            // middle or small gap.
                                            if (TextUtils.isEmpty(last.resource_description.VideoTextInfo)) {
                                                lastType = imageType;
                                            } else {
                                                lastType = imageWithDescType;
                                            }


                                            break;


                                    }

                                }

                                // The previous row is examined only from position 2, so rows 0 and
                                // 1 keep beforeLastType 1; an image at position 1 therefore always
                                // gets the 28dp gap.
                                if (position > 1) {

                                    DetailContentNewBean.ResourceArrayDataEntity nextLast = newContents.get(resolveIndex(position - 1));
                                    // The previous row's layout code comes from getDataItemType,
                                    // while its details come from its entry, using the same rules
                                    // as for lastType above.
                                    switch (getDataItemType(position - 1)) {
                                        default:
                                            break;
                                        case textType:
                                            beforeLastType = textType;
                                            break;

                                        case titleType:
                                            beforeLastType = textType;
                                            break;

                                        case imageType:

                                            if (nextLast.types == imageType) {
                                                if (TextUtils.isEmpty(nextLast.resource_description.imgList.get(0).resource_description.ImageDescription)) {
                                                    beforeLastType = imageType;
                                                } else {
                                                    beforeLastType = imageWithDescType;
                                                }
                                            } else if (nextLast.types == 4) {

                                                if (TextUtils.isEmpty(nextLast.resource_description.imgList.get(0).resource_description.CoverDescription)) {
                                                    beforeLastType = imageType;
                                                } else {
                                                    beforeLastType = imageWithDescType;
                                                }


                                            } else {
                                                beforeLastType = imageGroupType;

                                            }
                                            break;

                                        case videoType:

                                            if (TextUtils.isEmpty(nextLast.resource_description.VideoTextInfo)) {
                                                beforeLastType = imageType;
                                            } else {
                                                beforeLastType = imageWithDescType;
                                            }


                                            break;


                                    }

                                }

                                int next = resolveIndex(position);
                                if (next != -1) {
                                    DetailContentNewBean.ResourceArrayDataEntity nx = newContents.get(next);
                                    switch (tp) {
                                        default:
                                            break;
                                        case textType: {

                                            // A missing or non-numeric alignment leaves 0, which
                                            // applyRichText treats as left.
                                            int alignment = 0;
                                            try {
                                                alignment = Integer.parseInt(nx.resource_description.TextAlignment);      //对齐
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Falls back to 15sp if the size cannot be read.
                                            int fontSize = 15;
                                            try {
                                                fontSize = nx.resource_description.TextFontSize;//字号

                                            } catch (Exception e) {

                                            }


                                            // Colour, bold, italic, background and link ranges
                                            // come as position lists and are applied as spans by
                                            // applyRichText.
                                            applyRichText(unwrapText(nx.resource_description.TextContent), hd.richTextView, alignment, fontSize,
                                                    nx.resource_description.TextColor,
                                                    nx.resource_description.TextFontIsBold,
                                                    nx.resource_description.TextFontIsItalic,
                                                    nx.resource_description.TextBackground,
                                                    nx.resource_description.TextLink);


                                            // Overwritten by every text or title bind, so the
                                            // comment screen receives whichever text row was bound
                                            // last, which follows scrolling.
                                            storedTexts[0] = nx.resource_description.TextContent;
                                            storedTexts[1] = nx.resource_id + "";


                                            break;
                                        }

                                        case titleType:

                                            // Selection is switched off again in releaseHolder
                                            // when the row detaches.
                                            hd.titleView.setTextIsSelectable(true);
                                            hd.titleView.setText(UiUtils.convertText(nx.resource_description.TitleInfo));

                                            // Without a channel name a fixed label is shown.
                                            if (i != null && i.channel_name != null && !TextUtils.isEmpty(i.channel_name)) {
                                                hd.channelView.setText(UiUtils.convertText(i.channel_name));

                                            } else {
                                                hd.channelView.setText(UiUtils.convertText("精选"));
                                            }

                                            storedTexts[0] = nx.resource_description.TitleInfo;
                                            storedTexts[1] = nx.resource_id + "";
                                            // Reads the story data captured in i, so the title row
                                            // shows the story's creation time.
                                            hd.timeView.setText(UiUtils.convertText(UserManager.formatTime(i.story_create_time)));

                                            break;

                                        // Gap above the image: 28dp after text or title
                                        // (beforeLastType 1), 20dp after an image or video with a
                                        // description (7), 10dp otherwise.
                                        case imageType: {

                                            if (beforeLastType == 1) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(28)));
                                            } else if (beforeLastType == 7) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(20)));
                                            } else {

                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(10)));
                                            }

                                            // The size is computed from the first image of the
                                            // entry and applied later to whichever view shows a
                                            // single image.
                                            float[] fs_reverse = computeBigImgSize(nx.resource_description.imgList.get(0));


                                            ViewGroup.LayoutParams layoutParams = hd.imageView.getLayoutParams();
                                            layoutParams.width = (int) fs_reverse[0];
                                            layoutParams.height = (int) fs_reverse[1];


                                            // Single images give lastType 2 or 7, so any other
                                            // value here is a group, which is drawn in imageLayout
                                            // and then leaves the case early.
                                            if (lastType != imageType && lastType != imageWithDescType) {
                                                if (lastType == imageGroupType) {

                                                    try {


                                                        hd.descriptionView.setVisibility(View.GONE);
                                                        hd.imageView.setVisibility(View.GONE);
                                                        hd.scaleImageView.setVisibility(View.GONE);
                                                        hd.imageLayout.setVisibility(View.VISIBLE);
                                                        // Only nested types 2 and 4 are included; each is
                                                        // reduced to URL, crop rectangle, display-width rate
                                                        // and crop-rate string.
                                                        ArrayList<ImgBean.ImgList> list1 = new ArrayList<ImgBean.ImgList>();
                                                        list1.clear();
                                                        ArrayList<DetailContentNewBean.Resource_Description.ImgList> imgLists2 = nx.resource_description.imgList;

                                                        for (int o = 0; o < imgLists2.size(); o++) {

                                                            if (imgLists2.get(o).resource_description.type == 2) {
                                                                list1.add(new ImgBean.ImgList(imgLists2.get(o).resource_description.ImageUrl,
                                                                        imgLists2.get(o).resource_description.ImageUrl,
                                                                        imgLists2.get(o).resource_description.ImageCropRect,
                                                                        "" + imgLists2.get(o).resource_description.ImageDisplayWidthRate,
                                                                        imgLists2.get(o).resource_description.ImageCropRectRate));
                                                            } else if (imgLists2.get(o).resource_description.type == 4) {
                                                                list1.add(new ImgBean.ImgList(imgLists2.get(o).resource_description.image_url,
                                                                        imgLists2.get(o).resource_description.image_url,
                                                                        imgLists2.get(o).resource_description.CoverCropRect,
                                                                        "" + imgLists2.get(o).resource_description.CoverDisplayWidthRate,
                                                                        imgLists2.get(o).resource_description.CoverCropRectRate));

                                                            }
                                                        }

                                                        // The list goes through JSON into
                                                        // ImageLayoutUtils.setData, and measure then gives
                                                        // each image an imgType and ratio used for cell
                                                        // sizes below.
                                                        ImgBean imgBeanRevise = ImageLayoutUtils.setData(JsonUtils.toJson(new ImgBean(list1)));
                                                        ArrayList<ImgBean.ImgList> o = new ArrayList<ImgBean.ImgList>();
                                                        o.clear();
                                                        o.addAll(ImageLayoutUtils.measure(imgBeanRevise));

                                                        hd.imageLayout.setImgBean(imgBeanRevise);

                                                        ViewGroup.LayoutParams oReverse = hd.imageLayout.getLayoutParams();
                                                        // The layout is sized to the tallest arrangement
                                                        // ImageLayoutUtils reports plus 10 pixels, across
                                                        // the window width.
                                                        oReverse.height = ImageLayoutUtils.getMaxCustom(imgBeanRevise) + 10;
                                                        oReverse.width = ImageLayoutUtils.getWindowWidth();
                                                        hd.imageLayout.setLayoutParams(oReverse);

                                                        // Removes cells from a previous bind of this holder
                                                        // before the new ones are added.
                                                        hd.imageLayout.removeAllViews();


                                                        // Cell width is a share of ImageLayoutUtils.maxWidth
                                                        // and height that width times ratio. Example:
                                                        // maxWidth 900, ratio 0.5, TYPE_1_3 gives w 300 and
                                                        // h (int)(450) / 3 = 150, and the image view is then
                                                        // set to 280 by 130 after the 20 pixel margin.
                                                        for (int id = 0; id < o.size(); id++) {
                                                            int w = 0;
                                                            int h = 0;
                                                            if (o.get(id).imgType.equals("TYPE_1_1")) {
                                                                w = ImageLayoutUtils.maxWidth;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio);
                                                            } else if (o.get(id).imgType.equals("TYPE_1_3")) {
                                                                w = ImageLayoutUtils.maxWidth / 3;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio) / 3;
                                                            } else if (o.get(id).imgType.equals("TYPE_1_2")) {
                                                                w = ImageLayoutUtils.maxWidth / 2;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio) / 2;
                                                            } else if (o.get(id).imgType.equals("TYPE_2_3")) {
                                                                w = ImageLayoutUtils.maxWidth / 3 * 2;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio) / 3 * 2;
                                                            }

                                                            View ll = View.inflate(UiUtils.getContext(), R.layout.layout_img, null);
                                                            final ImageView imageView = (ImageView) ll.findViewById(R.id.iv);


                                                            ViewGroup.LayoutParams layoutParams1 = imageView.getLayoutParams();
                                                            layoutParams1.height = h - 20;
                                                            layoutParams1.width = w - 20;
                                                            imageView.setLayoutParams(layoutParams1);

                                                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                            // A solid colour shows until the bitmap loads, or
                                                            // for good if cropping fails.
                                                            imageView.setImageResource(R.color.colorTitle);

                                                            final int mId = id;

                                                            // The whole bitmap is loaded, then cut by the crop
                                                            // rate string "x,y,w,h" given as fractions of its
                                                            // size. Example: a 1000 by 800 bitmap and
                                                            // "0.1,0.2,0.5,0.5" give a 500 by 400 cut starting
                                                            // at (100, 160).
                                                            Glide.with(UiUtils.getContext()).load(o.get(id).image_url).asBitmap().into(new SimpleTarget<Bitmap>() {

                                                                @Override
                                                                public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                                                                    try {

                                                                        // Crop rates are taken from imgBeanRevise.imgList by
                                                                        // the same index as the URL from the measured list,
                                                                        // so measure must keep the order of the images it
                                                                        // was given.
                                                                        String str = imgBeanRevise.imgList.get(mId).ImageCropRectRate;

                                                                        int originHeight = resource.getHeight();

                                                                        int originWidth = resource.getWidth();
                                                                        String[] strs = str.split(",");

                                                                        // 按比例裁剪出显示区域
                                                                        Bitmap roateBitmap = Bitmap.createBitmap(resource, (int) (Double.parseDouble(strs[0]) * originWidth),
                                                                                (int) ((originHeight * Double.parseDouble(strs[1]))),
                                                                                (int) (originWidth * Double.parseDouble(strs[2])),
                                                                                (int) (originHeight * Double.parseDouble(strs[3])));


                                                                        // A crop that falls outside the bitmap, or a
                                                                        // malformed rate string, throws and is swallowed,
                                                                        // leaving the placeholder colour.
                                                                        imageView.setImageBitmap(roateBitmap);
                                                                    } catch (Exception s) {
                                                                    }

                                                                }
                                                            });

                                                            // A tap looks up the image's URL in imagePositions;
                                                            // the index found is the same index into popImages,
                                                            // so the viewer opens on this image. If the URL is
                                                            // absent nothing happens.
                                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {

                                                                    try {
                                                                        if (popImages != null && popImages.size() > 0) {

                                                                            int Y = indexOfImage(imagePositions, o.get(mId).image_url);


                                                                            if (Y != -1) {
                                                                                ImagePopView.showImagePopw(popImages, Y, new ContinueCallback() {
                                                                                    @Override
                                                                                    public void continueRunnable(Map<String, String> callback) {
                                                                                        try {
                                                                                            int index = Integer.parseInt(callback.get("index"));

                                                                                            // The viewer reports the index it closed on; the
                                                                                            // list scrolls to that image's row plus one to step
                                                                                            // over the header, offset by half the image height
                                                                                            // plus the base25dp dimension. Example: row 4 with
                                                                                            // height 600 scrolls to adapter position 5 with
                                                                                            // offset 300 plus base25dp.
                                                                                            DetailInfoStateBean.ImgsInitPostEntity nmEntity = imagePositions.get(index);
                                                                                            ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(nmEntity.position + 1, nmEntity.sizeHeight / 2 + UiUtils.getDimens(R.dimen.base25dp));
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();

                                                                                        }
                                                                                    }
                                                                                });

                                                                            }
                                                                        }

                                                                    } catch (Exception e4) {
                                                                        UiUtils.showToast("error");
                                                                    }
                                                                }
                                                            });
                                                            hd.imageLayout.addView(ll);

                                                        }

                                                    } catch (Exception hh) {
                                                        hh.printStackTrace();

                                                    }
                                                }
                                                break;
                                            }

                                            // Single image: the group layout is hidden and the
                                            // image is drawn by either the scaling view or the
                                            // plain drawee view.
                                            hd.imageLayout.setVisibility(View.GONE);


                                            try {

                                                // Images UiUtils.isLargeImage judges large are
                                                // downloaded to a file and shown in
                                                // SubsamplingScaleImageView; the rest load straight
                                                // into the drawee view.
                                                if (UiUtils.isLargeImage(layoutParams.width, layoutParams.height, "")) {


                                                    hd.imageView.setVisibility(View.GONE);
                                                    hd.scaleImageView.setVisibility(View.VISIBLE);
                                                    hd.scaleImageView.setLayoutParams(layoutParams);
                                                    hd.scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                                    try {
                                                        // A fresh tag marks the latest request for this
                                                        // view; a download that finishes after the holder
                                                        // was rebound sees a different tag and is ignored,
                                                        // so a recycled row does not show an old image.
                                                        final Object loadTag = new Object();
                                                        hd.scaleImageView.setTag(loadTag);
                                                        if (nx.resource_description.imgList.get(0).resource_description.type == 4) {
                                                            Glide.with(BaseApplication.getInstance()).load(nx.resource_description.imgList.get(0).resource_description.image_url).downloadOnly(new SimpleTarget<File>() {
                                                                @Override
                                                                public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {

                                                                    if (hd.scaleImageView.getTag() == loadTag) {
                                                                        // The file is shown at scale 1 from the top-left
                                                                        // corner with no rotation.
                                                                        hd.scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                                                    }
                                                                }
                                                            });

                                                        } else if (nx.resource_description.imgList.get(0).resource_description.type == 2) {


                                                            Glide.with(BaseApplication.getInstance()).load(nx.resource_description.imgList.get(0).resource_description.ImageUrl).downloadOnly(new SimpleTarget<File>() {
                                                                @Override
                                                                public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {

                                                                    if (hd.scaleImageView.getTag() == loadTag) {
                                                                        hd.scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                                                    }
                                                                }
                                                            });
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                } else {

                                                    hd.imageView.setVisibility(View.VISIBLE);
                                                    hd.scaleImageView.setVisibility(View.GONE);
                                                    hd.imageView.setLayoutParams(layoutParams);


                                                    // Cover images (type 4) load from image_url,
                                                    // ordinary images (type 2) from ImageUrl.
                                                    if (nx.resource_description.imgList.get(0).resource_description.type == 4) {
                                                        ImageLoader.load(nx.resource_description.imgList.get(0).resource_description.image_url, hd.imageView);

                                                    } else if (nx.resource_description.imgList.get(0).resource_description.type == 2) {
                                                        ImageLoader.load(nx.resource_description.imgList.get(0).resource_description.ImageUrl, hd.imageView);


                                                    }
                                                }

                                                // Only the plain drawee view gets a tap listener
                                                // here; the URL it searches for depends on the first
                                                // image's type, as for loading.
                                                hd.imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            if (nx.resource_description.imgList.get(0).resource_description.type == 4) {
                                                                if (popImages != null && popImages.size() > 0) {

                                                                    int Y = indexOfImage(imagePositions, nx.resource_description.imgList.get(0).resource_description.image_url + "");

                                                                    if (Y != -1) {
                                                                        ImagePopView.showImagePopw(popImages, Y, new ContinueCallback() {
                                                                            @Override
                                                                            public void continueRunnable(Map<String, String> callback) {
                                                                                try {
                                                                                    int index = Integer.parseInt(callback.get("index"));

                                                                                    DetailInfoStateBean.ImgsInitPostEntity nmEntity = imagePositions.get(index);
                                                                                    ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(nmEntity.position + 1, nmEntity.sizeHeight / 2 + UiUtils.getDimens(R.dimen.base25dp));
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();

                                                                                }
                                                                            }
                                                                        });

                                                                    }
                                                                }

                                                            } else if (nx.resource_description.imgList.get(0).resource_description.type == 2) {
                                                                if (popImages != null && popImages.size() > 0) {
                                                                    int Y = indexOfImage(imagePositions, nx.resource_description.imgList.get(0).resource_description.ImageUrl + "");

                                                                    if (Y != -1) {
                                                                        ImagePopView.showImagePopw(popImages, Y, new ContinueCallback() {
                                                                            @Override
                                                                            public void continueRunnable(Map<String, String> callback) {
                                                                                try {
                                                                                    int index = Integer.parseInt(callback.get("index"));

                                                                                    DetailInfoStateBean.ImgsInitPostEntity nmEntity = imagePositions.get(index);
                                                                                    ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(nmEntity.position + 1, nmEntity.sizeHeight / 2 + UiUtils.getDimens(R.dimen.base25dp));
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();

                                                                                }
                                                                            }
                                                                        });

                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });


                                                // An empty description hides the caption and leaves
                                                // the case before the caption styling below. Line
                                                // breaks are doubled, so "a\nb" shows as "a\n\nb".
                                                if (nx.resource_description.imgList.get(0).resource_description.type == 2) {
                                                    String m = nx.resource_description.imgList.get(0).resource_description.ImageDescription;
                                                    if (TextUtils.isEmpty(m)) {
                                                        hd.descriptionView.setVisibility(View.GONE);
                                                        break;
                                                    }
                                                    hd.descriptionView.setVisibility(View.VISIBLE);
                                                    m = StringUtils.clean(m.replace("\n", "\n\n"));
                                                    hd.descriptionView.setText(UiUtils.convertText(m));


                                                } else if (nx.resource_description.imgList.get(0).resource_description.type == 4) {
                                                    String m = nx.resource_description.imgList.get(0).resource_description.CoverDescription;

                                                    if (TextUtils.isEmpty(m)) {
                                                        hd.descriptionView.setVisibility(View.GONE);
                                                        break;
                                                    }
                                                    hd.descriptionView.setVisibility(View.VISIBLE);
                                                    m = StringUtils.clean(m.replace("\n", "\n\n"));
                                                    hd.descriptionView.setText(UiUtils.convertText(m));


                                                } else {
                                                    hd.descriptionView.setVisibility(View.GONE);
                                                }


                                                // Captions are grey, centred and 10sp.
                                                applyTextStyle(hd.descriptionView, UiUtils.getColor(R.color.color_999999), 1, 10, 0, 1);
                                                break;

                                            } catch (Exception e) {
                                                break;
                                            }
                                        }

                                        // Gap above a video: 28dp after a plain image or a video
                                        // without caption (beforeLastType 2), 20dp after a
                                        // captioned image or video (7), 10dp otherwise.
                                        case videoType: {


                                            if (beforeLastType == 2) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(28)));
                                            } else if (beforeLastType == 7) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(20)));
                                            } else {

                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(10)));
                                            }

                                            if (hd.videoView != null) {


                                                String videoPath = nx.resource_description.VideoUrl;
                                                // Recorded so releaseVideo can reset the video bound
                                                // last.
                                                currentVideo = hd.videoView;
                                                videoPath = TextUtils.isEmpty(videoPath) ? "" : videoPath;
                                                hd.videoView.setVideoUrl(videoPath, nx.resource_description.VideoPicUrl);
                                                // Whole seconds formatted as minutes and seconds: 75
                                                // gives "1’15”" and 45 gives "0’45”"; 0 or less
                                                // shows no time tag.
                                                int period = nx.resource_description.VideoTotalTime;

                                                if (period > 0) {

                                                    String perStr = "0’" + period % 60 + "”";
                                                    if (period >= 60) {
                                                        perStr = period / 60 + "’" + period % 60 + "”";
                                                    }


                                                    hd.videoView.setTimeTag(perStr);
                                                } else {
                                                    hd.videoView.setTimeTag("");
                                                }

                                                // The caption shows only when VideoTextInfo is
                                                // non-empty, styled like an image caption.
                                                if (TextUtils.isEmpty(nx.resource_description.VideoTextInfo)) {
                                                    hd.videoInfoView.setVisibility(View.GONE);
                                                } else {
                                                    hd.videoInfoView.setVisibility(View.VISIBLE);
                                                    hd.videoInfoView.setText(UiUtils.convertText(StringUtils.clean(nx.resource_description.VideoTextInfo)));

                                                    applyTextStyle(hd.videoInfoView, UiUtils.getColor(R.color.color_999999), 1, 10, 0, 1);
                                                }

                                            }
                                            break;
                                        }


                                    }
                                }


                            } else {

                                // Old format rows follow the same scheme as the new format but
                                // read every field from the entry's own resource_description.
                                int lastType = 1;
                                int beforeLastType = 1;

                                if (position >= 0) {
                                    DetailContentBean.ResourceArrayDataEntity last = contents.get(resolveIndex(position));
                                    switch (tp) {
                                        default:
                                            break;
                                        case textType:
                                            lastType = textType;
                                            break;

                                        case titleType:
                                            lastType = textType;
                                            break;

                                        case imageType:


                                            if (last.types == imageType) {
                                                if (TextUtils.isEmpty(last.resource_description.ImageDescription)) {
                                                    lastType = imageType;
                                                } else {
                                                    lastType = imageWithDescType;
                                                }
                                            } else if (last.types == 4) {
                                                if (TextUtils.isEmpty(last.resource_description.CoverDescription)) {
                                                    lastType = imageType;
                                                } else {
                                                    lastType = imageWithDescType;
                                                }
                                            } else {
                                                lastType = imageGroupType;
                                            }
                                            break;

                                        case videoType:

                                            if (TextUtils.isEmpty(last.resource_description.VideoTextInfo)) {
                                                lastType = imageType;
                                            } else {
                                                lastType = imageWithDescType;
                                            }


                                            break;


                                    }
                                }

                                if (position > 1) {
                                    DetailContentBean.ResourceArrayDataEntity nextLast = contents.get(resolveIndex(position - 1));
                                    int vt = getDataItemType(position - 1);
                                    switch (vt) {
                                        default:
                                            break;
                                        case textType:
                                            beforeLastType = textType;
                                            break;

                                        case titleType:
                                            beforeLastType = textType;
                                            break;

                                        case imageType:
                                            // This branch tests the previous entry's raw type
                                            // rather than types, so a preceding group head, whose
                                            // raw type is 2, is sized like a single image.
                                            if (nextLast.resource_description.type == imageType) {
                                                if (TextUtils.isEmpty(nextLast.resource_description.ImageDescription)) {
                                                    beforeLastType = imageType;
                                                } else {
                                                    beforeLastType = imageWithDescType;
                                                }
                                            } else if (nextLast.resource_description.type == 4) {
                                                if (TextUtils.isEmpty(nextLast.resource_description.CoverDescription)) {
                                                    beforeLastType = imageType;
                                                } else {
                                                    beforeLastType = imageWithDescType;
                                                }


                                            } else {

                                                beforeLastType = imageGroupType;
                                            }


                                            break;

                                        case videoType:

                                            if (TextUtils.isEmpty(nextLast.resource_description.VideoTextInfo)) {
                                                beforeLastType = imageType;
                                            } else {
                                                beforeLastType = imageWithDescType;
                                            }


                                            break;


                                    }

                                }

                                int next = resolveIndex(position);
                                if (next != -1) {
                                    DetailContentBean.ResourceArrayDataEntity nx = contents.get(next);
                                    switch (tp) {
                                        default:
                                            break;
                                        case textType: {

                                            // Plain text rows are selectable; releaseHolder turns
                                            // this off on detach.
                                            hd.textView.setTextIsSelectable(true);

                                            String str = nx.resource_description.TextInfo;
                                            int fontSize = 15;
                                            try {
                                                // Old-format style fields arrive as strings; any
                                                // that fail to parse keep 15sp, not bold, not italic
                                                // and left alignment.
                                                fontSize = Integer.parseInt(nx.resource_description.TextFontSize);//字号

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            int bold = 0;
                                            try {
                                                bold = Integer.parseInt(nx.resource_description.TextFontIsBold);//加粗
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            int italic = 0;
                                            try {
                                                italic = Integer.parseInt(nx.resource_description.TextFontIsItalic);//斜体
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            int alignment = 0;
                                            try {
                                                alignment = Integer.parseInt(nx.resource_description.TextAlignment);      //对齐
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The colour string is turned into an ARGB int by
                                            // parseTextColor before styling.
                                            applyTextStyle(hd.textView, parseTextColor(nx.resource_description.TextColor), alignment, fontSize, bold, italic);
                                            hd.textView.setText(UiUtils.convertText(unwrapText(str)));

                                            storedTexts[0] = str;
                                            storedTexts[1] = nx.resource_id + "";


                                            break;
                                        }

                                        case titleType: {
                                            hd.titleView.setTextIsSelectable(true);
                                            String str1 = nx.resource_description.TitleInfo;
                                            hd.titleView.setText(UiUtils.convertText(str1));


                                            if (i != null && i.channel_name != null && !TextUtils.isEmpty(i.channel_name)) {
                                                // Channel name if present, otherwise the fixed
                                                // label, as in the new format.
                                                hd.channelView.setText(UiUtils.convertText(UiUtils.convertText(i.channel_name)));

                                            } else {
                                                hd.channelView.setText(UiUtils.convertText("精选"));
                                            }

                                            storedTexts[0] = str1;
                                            storedTexts[1] = nx.resource_id + "";
                                            hd.timeView.setText(UiUtils.convertText(UserManager.formatTime(i.story_create_time)));

                                            break;
                                        }

                                        case imageType: {

                                            if (beforeLastType == 1) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(28)));
                                            } else if (beforeLastType == 7) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(20)));
                                            } else {

                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(10)));
                                            }


                                            // The size comes from the entry's own crop rectangle,
                                            // or the cover fields for a cover image.
                                            float[] fs = computeEntitySize(nx.resource_description);

                                            ViewGroup.LayoutParams layoutParams = hd.imageView.getLayoutParams();
                                            layoutParams.width = (int) fs[0];
                                            layoutParams.height = (int) fs[1];


                                            if (lastType != imageType && lastType != imageWithDescType) {
                                                if (lastType == imageGroupType) {

                                                    try {


                                                        hd.descriptionView.setVisibility(View.GONE);
                                                        hd.imageView.setVisibility(View.GONE);
                                                        hd.scaleImageView.setVisibility(View.GONE);
                                                        hd.imageLayout.setVisibility(View.VISIBLE);
                                                        List<DetailContentBean.ResourceArrayDataEntity> imgLists2 = new ArrayList<>();
                                                        ArrayList<ImgBean.ImgList> list1 = new ArrayList<ImgBean.ImgList>();


                                                        imgLists2.clear();
                                                        // Members are copied from contentResources using the
                                                        // range recorded when contents was grouped.
                                                        for (int first = nx.start; first < nx.start + nx.imgs; first++) {
                                                            imgLists2.add(contentResources.get(first));
                                                        }
                                                        list1.clear();

                                                        for (int o = 0; o < imgLists2.size(); o++) {

                                                            // Unlike the new format, the second value passed is
                                                            // the resource id and the rate is passed as stored.
                                                            list1.add(new ImgBean.ImgList(imgLists2.get(o).image_url,
                                                                    imgLists2.get(o).resource_id,
                                                                    imgLists2.get(o).resource_description.ImageCropRect,
                                                                    imgLists2.get(o).resource_description.ImageDisplayWidthRate,
                                                                    imgLists2.get(o).resource_description.ImageCropRectRate));
                                                        }

                                                        ImgBean imgBeanRevise = ImageLayoutUtils.setData(JsonUtils.toJson(new ImgBean(list1)));
                                                        ArrayList<ImgBean.ImgList> o = new ArrayList<ImgBean.ImgList>();
                                                        o.clear();
                                                        o.addAll(ImageLayoutUtils.measure(imgBeanRevise));

                                                        hd.imageLayout.setImgBean(imgBeanRevise);

                                                        ViewGroup.LayoutParams oReverse = hd.imageLayout.getLayoutParams();
                                                        oReverse.height = ImageLayoutUtils.getMaxCustom(imgBeanRevise) + 10;
                                                        oReverse.width = ImageLayoutUtils.getWindowWidth();
                                                        hd.imageLayout.setLayoutParams(oReverse);

                                                        hd.imageLayout.removeAllViews();


                                                        for (int id = 0; id < o.size(); id++) {
                                                            int w = 0;
                                                            int h = 0;
                                                            if (o.get(id).imgType.equals("TYPE_1_1")) {
                                                                w = ImageLayoutUtils.maxWidth;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio);
                                                            } else if (o.get(id).imgType.equals("TYPE_1_3")) {
                                                                w = ImageLayoutUtils.maxWidth / 3;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio) / 3;
                                                            } else if (o.get(id).imgType.equals("TYPE_1_2")) {
                                                                w = ImageLayoutUtils.maxWidth / 2;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio) / 2;
                                                            } else if (o.get(id).imgType.equals("TYPE_2_3")) {
                                                                w = ImageLayoutUtils.maxWidth / 3 * 2;
                                                                h = (int) (ImageLayoutUtils.maxWidth * o.get(id).ratio) / 3 * 2;
                                                            }

                                                            View ll = View.inflate(UiUtils.getContext(), R.layout.layout_img, null);
                                                            final ImageView imageView = (ImageView) ll.findViewById(R.id.iv);


                                                            ViewGroup.LayoutParams layoutParams1 = imageView.getLayoutParams();
                                                            layoutParams1.height = h - 20;
                                                            layoutParams1.width = w - 20;
                                                            imageView.setLayoutParams(layoutParams1);

                                                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                            imageView.setImageResource(R.color.colorTitle);
                                                            final int mId = id;
                                                            Glide.with(UiUtils.getContext()).load(o.get(mId).image_url).asBitmap().into(new SimpleTarget<Bitmap>() {
                                                                @Override
                                                                public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                                                                    try {

                                                                        String str = imgBeanRevise.imgList.get(mId).ImageCropRectRate;

                                                                        int originHeight = resource.getHeight();

                                                                        int originWidth = resource.getWidth();
                                                                        String[] strs = str.split(",");

                                                                        // 按比例裁剪出显示区域
                                                                        Bitmap roateBitmap = Bitmap.createBitmap(resource, (int) (Double.parseDouble(strs[0]) * originWidth),
                                                                                (int) ((originHeight * Double.parseDouble(strs[1]))),
                                                                                (int) (originWidth * Double.parseDouble(strs[2])),
                                                                                (int) (originHeight * Double.parseDouble(strs[3])));


                                                                        imageView.setImageBitmap(roateBitmap);
                                                                    } catch (Exception s) {
                                                                    }

                                                                }
                                                            });

                                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    try {
                                                                        if (popImages != null && popImages.size() > 0) {


                                                                            int Y = indexOfImage(imagePositions, o.get(mId).image_url);

                                                                            if (Y != -1) {
                                                                                ImagePopView.showImagePopw(popImages, Y, new ContinueCallback() {
                                                                                    @Override
                                                                                    public void continueRunnable(Map<String, String> callback) {
                                                                                        try {
                                                                                            int index = Integer.parseInt(callback.get("index"));

                                                                                            DetailInfoStateBean.ImgsInitPostEntity nmEntity = imagePositions.get(index);
                                                                                            ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(nmEntity.position + 1, nmEntity.sizeHeight / 2 + UiUtils.getDimens(R.dimen.base25dp));
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();

                                                                                        }
                                                                                    }
                                                                                });

                                                                            }
                                                                        }

                                                                    } catch (Exception e4) {
                                                                        UiUtils.showToast("error");
                                                                    }
                                                                }
                                                            });
                                                            hd.imageLayout.addView(ll);

                                                        }

                                                    } catch (Exception hh) {
                                                        hh.printStackTrace();

                                                    }
                                                }
                                                break;
                                            }


                                            hd.imageLayout.setVisibility(View.GONE);
                                            try {

                                                // Large images are downloaded to a file for
                                                // SubsamplingScaleImageView, guarded by the same tag
                                                // check as in the new format.
                                                if (UiUtils.isLargeImage(layoutParams.width, layoutParams.height, "")) {

                                                    hd.imageView.setVisibility(View.GONE);
                                                    hd.scaleImageView.setVisibility(View.VISIBLE);
                                                    hd.scaleImageView.setLayoutParams(layoutParams);
                                                    hd.scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                                    try {
                                                        Logger.log(nx.image_url);
                                                        final Object loadTag = new Object();
                                                        hd.scaleImageView.setTag(loadTag);
                                                        Glide.with(BaseApplication.getInstance()).load(nx.image_url).downloadOnly(new SimpleTarget<File>() {
                                                            @Override
                                                            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {

                                                                if (hd.scaleImageView.getTag() == loadTag) {
                                                                    hd.scaleImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1f, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                                                                }
                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                } else {

                                                    hd.imageView.setVisibility(View.VISIBLE);
                                                    hd.scaleImageView.setVisibility(View.GONE);
                                                    hd.imageView.setLayoutParams(layoutParams);


                                                    ImageLoader.load(nx.image_url, hd.imageView);
                                                }


                                                hd.imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            if (popImages != null && popImages.size() > 0) {


                                                                // The entry's own image_url is the key into
                                                                // imagePositions for the viewer.
                                                                int Y = indexOfImage(imagePositions, nx.image_url);

                                                                if (Y != -1) {
                                                                    ImagePopView.showImagePopw(popImages, Y, new ContinueCallback() {
                                                                        @Override
                                                                        public void continueRunnable(Map<String, String> callback) {
                                                                            try {
                                                                                int index = Integer.parseInt(callback.get("index"));

                                                                                DetailInfoStateBean.ImgsInitPostEntity nmEntity = imagePositions.get(index);
                                                                                ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(nmEntity.position + 1, nmEntity.sizeHeight / 2 + UiUtils.getDimens(R.dimen.base25dp));
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();

                                                                            }
                                                                        }
                                                                    });

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });


                                                // Caption text is chosen by raw type:
                                                // ImageDescription for 2, CoverDescription for 4,
                                                // none otherwise.
                                                if (nx.resource_description.type == 2) {
                                                    String m = nx.resource_description.ImageDescription;
                                                    if (TextUtils.isEmpty(m)) {
                                                        hd.descriptionView.setVisibility(View.GONE);
                                                        break;
                                                    }
                                                    hd.descriptionView.setVisibility(View.VISIBLE);
                                                    m = StringUtils.clean(m.replace("\n", "\n\n"));
                                                    hd.descriptionView.setText(UiUtils.convertText(m));


                                                } else if (nx.resource_description.type == 4) {
                                                    String m = nx.resource_description.CoverDescription;

                                                    if (TextUtils.isEmpty(m)) {
                                                        hd.descriptionView.setVisibility(View.GONE);
                                                        break;
                                                    }
                                                    hd.descriptionView.setVisibility(View.VISIBLE);
                                                    m = StringUtils.clean(m.replace("\n", "\n\n"));
                                                    hd.descriptionView.setText(UiUtils.convertText(m));


                                                } else {
                                                    hd.descriptionView.setVisibility(View.GONE);
                                                }


                                                applyTextStyle(hd.descriptionView, UiUtils.getColor(R.color.color_999999), 1, 10, 0, 1);
                                                break;

                                            } catch (Exception e) {
                                                break;
                                            }
                                        }

                                        case videoType: {


                                            // Same gap rule as for new-format videos.
                                            if (beforeLastType == 2) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(28)));
                                            } else if (beforeLastType == 7) {
                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(20)));
                                            } else {

                                                hd.dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dip2px(10)));
                                            }

                                            if (hd.videoView != null) {


                                                String videoPath = nx.resource_description.VideoUrl;

                                                currentVideo = hd.videoView;
                                                videoPath = TextUtils.isEmpty(videoPath) ? "" : videoPath;
                                                hd.videoView.setVideoUrl(videoPath, nx.resource_description.VideoPicUrl);
                                                int period = nx.resource_description.VideoTotalTime;

                                                if (period > 0) {

                                                    String perStr = "0’" + period % 60 + "”";
                                                    if (period >= 60) {
                                                        perStr = period / 60 + "’" + period % 60 + "”";
                                                    }


                                                    hd.videoView.setTimeTag(perStr);
                                                } else {
                                                    hd.videoView.setTimeTag("");
                                                }

                                                if (TextUtils.isEmpty(nx.resource_description.VideoTextInfo)) {
                                                    hd.videoInfoView.setVisibility(View.GONE);
                                                } else {
                                                    hd.videoInfoView.setVisibility(View.VISIBLE);
                                                    hd.videoInfoView.setText(UiUtils.convertText(StringUtils.clean(nx.resource_description.VideoTextInfo)));

                                                    applyTextStyle(hd.videoInfoView, UiUtils.getColor(R.color.color_999999), 1, 10, 0, 1);
                                                }

                                            }
                                            break;
                                        }


                                    }
                                }

                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns its input.
     */
    public String unwrapText(String str) {
        return str;
    }

    public void setItemClickListener(View.OnClickListener a) {
        this.itemClickListener = a;

    }

    /**
     * Shows the reference text in a borderless dialog; the terms link opens TermActivity and
     * closes the dialog if it is still showing.
     */
    private void showCopyrightDialog(String ref_info) {
        final AlertDialog dialog = new AlertDialog.Builder(UiUtils.getActivity()).create();
        View view = UiUtils.inflate(R.layout.dialog_copr);
        ((TextView) view.findViewById(R.id.coprText)).setText(UiUtils.convertText(StringUtils.clean(ref_info)));
        view.findViewById(R.id.copr_term).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startActivity(TermActivity.class, new Intent());
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Resets only the video bound most recently; other video views are handled by releaseHolder
     * and the play listener.
     */
    public void releaseVideo() {
        if (currentVideo != null) {
            currentVideo.resetView();
        }

    }

    /**
     * Linear search for the first entry whose URL equals path, returning its index or -1. With
     * duplicate URLs the first one wins; a null path throws, which the click handlers catch.
     */
    private int indexOfImage(List<DetailInfoStateBean.ImgsInitPostEntity> rl, String path) {
        int index = -1;
        for (int i = 0; i < rl.size(); i++) {

            if (path.equals(rl.get(i).image_url)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns the adapter's own array, which later binds keep overwriting.
     */
    public String[] getStoredTexts() {
        return storedTexts;
    }

    /**
     * Resets the view to empty text in a fixed dark colour, sets alignment (0 or 3 left, 1 centre,
     * 2 right) and size in sp, then layers spans over the text. Position ranges treat end as
     * inclusive: start 2, end 4 colours characters 2 to 4.
     */
    private void applyRichText(String text, TextView textview, int align, int size, ArrayList<DetailContentNewBean.Resource_Description.Pos> colorList,
                               ArrayList<DetailContentNewBean.Resource_Description.Pos> isBold,
                               ArrayList<DetailContentNewBean.Resource_Description.Pos> isItalic,
                               ArrayList<DetailContentNewBean.Resource_Description.Pos> isBackGround,
                               ArrayList<DetailContentNewBean.Resource_Description.Pos> isLinkText


    ) {
        try {

            textview.setText(UiUtils.convertText(""));
            textview.setTextColor(Color.parseColor("#ff2f2f2f"));


            switch (align) {
                case 0:
                case 3:
                    textview.setGravity(Gravity.LEFT);
                    break;
                case 1:
                    textview.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case 2:
                    textview.setGravity(Gravity.RIGHT);
                    break;
                default:
                    break;


            }
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

            final SpannableStringBuilder style = new SpannableStringBuilder(UiUtils.convertText(text));


            // One stored colour value is drawn with a different fixed colour; every other colour
            // string is parsed as given.
            for (int i = 0; i < colorList.size(); i++) {
                if (colorList.get(i).color.equals("#349b99")) {
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#ea6e7c")), colorList.get(i).start, colorList.get(i).end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {

                    style.setSpan(new ForegroundColorSpan(Color.parseColor(colorList.get(i).color)), colorList.get(i).start, colorList.get(i).end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            for (int i = 0; i < isBold.size(); i++) {
                style.setSpan(new StyleSpan(Typeface.BOLD), isBold.get(i).start, isBold.get(i).end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            for (int i = 0; i < isItalic.size(); i++) {
                style.setSpan(new StyleSpan(Typeface.ITALIC), isItalic.get(i).start, isItalic.get(i).end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Backgrounds are laid one span per character from start up to but not including end.
            for (int i = 0; i < isBackGround.size(); i++) {


                for (int k = isBackGround.get(i).start; k < isBackGround.get(i).end; k++) {

                    style.setSpan(new RadiusBackgroundSpan(isBackGround.get(i).bgColor, 0), k, k + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                }
            }

            // Each link range gets a click span that opens the target for its type, then a fixed
            // link colour.
            for (int i = 0; i < isLinkText.size(); i++) {
                final int m = i;

                style.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                    }

                    @Override
                    public void onClick(View widget) {


                        // 0:网页 1:故事 2:专题
                        if (isLinkText.get(m).type == 0) {
                            // Web links pass the URL as the intent's action; WebViewActivity is
                            // started from the application context, hence the new-task flag.
                            Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
                            intent.setAction(isLinkText.get(m).url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UiUtils.getContext().startActivity(intent);
                        } else if (isLinkText.get(m).type == 1) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("storyId", isLinkText.get(m).url + "");
                            // Story links reuse the detail screen, passing the link's url value as
                            // storyId.
                            UiUtils.startActivity(DetailActivity_revise.class, params);
                        } else if (isLinkText.get(m).type == 2) {

                            Intent h = new Intent(UiUtils.getContext(), TopicActivity.class);
                            String url = isLinkText.get(m).url;
                            // Topic links with an empty url are ignored; otherwise the id and a
                            // topic page address built from it are passed.
                            if (!"".equals(url)) {
                                h.putExtra("id", url);
                                h.putExtra("loadUrl", buildTopicUrl(url));
                                h.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UiUtils.getContext().startActivity(h);
                            }
                        }

                    }
                }, isLinkText.get(i).start, isLinkText.get(i).end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the ClickableSpans would not receive taps.
                textview.setMovementMethod(LinkMovementMethod.getInstance());
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#137bea")), isLinkText.get(i).start, isLinkText.get(i).end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            textview.setText(style);

        } catch (Exception e) {
            textview.setText(UiUtils.convertText(text));
        }
    }

    /**
     * Appends the id and fixed query flags to a fixed topic page address.
     */
    public String buildTopicUrl(String id) {
        return "http://event.storyhub.example//subjects/20151216/?id=" + id + "&v=0&t=in";

    }

    /**
     * Sets colour, alignment and size in sp, swallowing any error. One particular colour value is
     * replaced by the colorTopic resource. Unlike applyRichText, alignment 3 centres here.
     */
    private void applyTextStyle(TextView textview, int color, int align, int size, int isBold, int isItalic) {
        try {
            if (color == -13329511) {
                textview.setTextColor(UiUtils.getColor(R.color.colorTopic));
            } else {
                textview.setTextColor(color);
            }


            switch (align) {
                case 0:
                    textview.setGravity(Gravity.LEFT);
                    break;
                case 1:
                case 3:
                    textview.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case 2:
                    textview.setGravity(Gravity.RIGHT);
                    break;
                default:
                    break;

            }
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        } catch (Exception e) {

        }
    }


    /**
     * Parses "r,g,b,a" decimal parts into an ARGB int. Empty or null gives opaque black. Example:
     * "255, 0, 0, 128" gives argb(128, 255, 0, 0). Missing parts stay 0, so "255,0,0" yields alpha
     * 0. More than four parts or a non-number throws inside the loop and resets to opaque black.
     */
    private int parseTextColor(String color) {

        int r;
        int g;
        int b;
        int a;

        if (TextUtils.isEmpty(color)) {
            r = 0;
            g = 0;
            b = 0;
            a = 255;

        } else {

            int ol[] = new int[4];
            String mm[] = color.split(",");
            try {
                for (int l = 0; l < mm.length; l++) {
                    ol[l] = Integer.parseInt(mm[l].trim());
                    Logger.log("yanse" + ol[l]);
                }
            } catch (Exception e) {
                ol[0] = 0;
                ol[1] = 0;
                ol[2] = 0;
                ol[3] = 255;
            }

            r = ol[0];
            g = ol[1];
            b = ol[2];
            a = ol[3];
        }

        int parseColor = Color.argb(a, r, g, b);


        return parseColor;
    }


    /*
    获取尺寸
    * */
    private float[] computeImageSize(String rectStr, float rate) {

        // Width is the RecyclerView's width and height keeps the crop's aspect: for rect
        // "0,0,800,600" and width 1080 the height is 600 / 800 * 1080 = 810. The rate is only
        // checked for non-zero and does not scale the result. An empty rect, zero rate or a rect
        // without exactly four parts gives {0, 0}.
        float size[] = new float[2];
        size[0] = 0;
        size[1] = 0;
        if (!TextUtils.isEmpty(rectStr) && rate != 0) {
            String rectArr[] = rectStr.split(",");

            if (rectArr.length == 4) {
                if (measuredWidth == 0) {
                    measuredWidth = getRecyclerView().getMeasuredWidth();
                }

                size[0] = measuredWidth;
                size[1] = (Float.parseFloat(rectArr[3]) / Float.parseFloat(rectArr[2])) * size[0];
            }
        }
        return size;

    }


    /**
     * Image entries (type 2) use the image crop and rate, covers (type 4) the cover fields; any
     * other type gives {0, 0}. A rate string that does not parse throws to the caller.
     */
    private float[] computeEntitySize(DetailContentBean.ResourceArrayDataEntity.ResourceDescriptionEntity entity) {
        String rectStr = "";
        float rate = 0;
        if (entity.type == imageType) {
            rectStr = entity.ImageCropRect;

            rate = Float.parseFloat(entity.ImageDisplayWidthRate);


        } else if (entity.type == 4) {
            rectStr = entity.CoverCropRect;
            rate = Float.parseFloat(entity.CoverDisplayWidthRate);
        }


        return computeImageSize(rectStr, rate);
    }

    /**
     * Always reads the image crop and rate of the nested entry, whatever its type.
     */
    private float[] computeImgListSize(DetailContentNewBean.Resource_Description.ImgList imgList) {
        return computeImageSize(imgList.resource_description.ImageCropRect, imgList.resource_description.ImageDisplayWidthRate);
    }


    /**
     * Nested entries of type 2 use the image fields; every other type uses the cover fields.
     */
    private float[] computeBigImgSize(DetailContentNewBean.Resource_Description.ImgList imgList) {
        String rectStr = "";
        float rate = 0;
        if (imgList.resource_description.type == imageType) {
            rectStr = imgList.resource_description.ImageCropRect;

            rate = imgList.resource_description.ImageDisplayWidthRate;


        } else {
            rectStr = imgList.resource_description.CoverCropRect;
            rate = imgList.resource_description.CoverDisplayWidthRate;
        }

        return computeImageSize(rectStr, rate);
    }

    /**
     * Display list size plus one for the footer; 0 while the current format's list is still null,
     * so no rows exist before the story loads.
     */
    @Override
    public int getDataCount() {
        return isNewFormat ? (newContents == null ? 0 : 1 + newContents.size()) : (contents == null ? 0 : 1 + contents.size());

    }

    public void setInfoListener(InfoListener l) {
        this.infoListener = l;

    }

    public void setDataListener(DataListener s) {
        this.dataListener = s;
    }

    /**
     * Draws one tag chip per comma-separated tag into the bottom row; does nothing until bindItem
     * has recorded bottomHolder. Example: "a, b" becomes "a, b," and splits into "a" and "b" after
     * trimming; an empty string gives no chips. Tapping a chip opens SearchActivity with the tag
     * as key.
     */
    private void bindTags(String tags) {
        try {
            if (bottomHolder != null) {
                tags = tags + ",";
                tags = tags.trim();
                String tag_array[] = tags.split(",");

                // Old chips are removed first so rebinding does not duplicate them.
                bottomHolder.tagLayout.removeAllViews();

                for (int a = 0; a < tag_array.length; a++) {

                    final String tag = tag_array[a].trim();

                    View tag_view = UiUtils.inflate(R.layout
                            .item_tag);
                    ((TextView) tag_view.findViewById(R.id.tag_text)).setText(
                            UiUtils.convertText("#" + tag));
                    tag_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> keys = new HashMap<>();
                            keys.put("key", tag);
                            UiUtils.startActivity(SearchActivity.class, keys);

                        }
                    });
                    bottomHolder.tagLayout.addView(tag_view);
                }


            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Splits one multi-image entry in order. An image or cover wider than 0.9 becomes its own
     * single-image entry; a narrower one joins the previous entry if that is a group, otherwise it
     * starts a new group of code 10. Example: rates [0.5, 0.4, 1.0, 0.3] give a group of two, a
     * single, then a group of one.
     */
    private ArrayList<DetailContentNewBean.ResourceArrayDataEntity> groupImages(DetailContentNewBean.ResourceArrayDataEntity o) {

        groupedImages.clear();
        imgBuffer.clear();
        imgBuffer.addAll(o.resource_description.imgList);
        for (int i = 0; i < imgBuffer.size(); i++) {


            if (imgBuffer.get(i).resource_description.type == imageType) {
                if (imgBuffer.get(i).resource_description.ImageDisplayWidthRate > 0.9) {
                    DetailContentNewBean.ResourceArrayDataEntity o_3 = new DetailContentNewBean.ResourceArrayDataEntity(imageType);
                    o_3.type = imageType;
                    o_3.types = imageType;
                    o_3.resource_description.imgList.clear();
                    o_3.resource_description.imgList.add(imgBuffer.get(i));
                    groupedImages.add(o_3);
                } else {
                    // The last entry is a group exactly when its types is not imageType, since
                    // this method only creates those two kinds.
                    if (groupedImages.size() != 0 && groupedImages.get(groupedImages.size() - 1).types != imageType) {

                        groupedImages.get(groupedImages.size() - 1).resource_description.imgList.add(imgBuffer.get(i));
                    } else {

                        DetailContentNewBean.ResourceArrayDataEntity o_3 = new DetailContentNewBean.ResourceArrayDataEntity(10);
                        o_3.types = 10;
                        o_3.type = 10;
                        o_3.resource_description.imgList.clear();
                        o_3.resource_description.imgList.add(imgBuffer.get(i));
                        groupedImages.add(o_3);
                    }


                }


            } else {//封面图类型
                if (imgBuffer.get(i).resource_description.CoverDisplayWidthRate > 0.9) {
                    DetailContentNewBean.ResourceArrayDataEntity o_3 = new DetailContentNewBean.ResourceArrayDataEntity(imageType);
                    o_3.type = imageType;
                    o_3.types = imageType;
                    o_3.resource_description.imgList.clear();
                    o_3.resource_description.imgList.add(imgBuffer.get(i));
                    groupedImages.add(o_3);
                } else {
                    if (groupedImages.size() != 0 && groupedImages.get(groupedImages.size() - 1).types != imageType) {

                        groupedImages.get(groupedImages.size() - 1).resource_description.imgList.add(imgBuffer.get(i));
                    } else {

                        DetailContentNewBean.ResourceArrayDataEntity o_3 = new DetailContentNewBean.ResourceArrayDataEntity(10);
                        o_3.type = 10;
                        o_3.types = 10;
                        o_3.resource_description.imgList.clear();
                        o_3.resource_description.imgList.add(imgBuffer.get(i));
                        groupedImages.add(o_3);
                    }


                }


            }
        }


        return groupedImages;

    }

    public void setInspireListener(InspireListener l) {
        this.inspireListener = l;

    }

    public void setCollectListener(CollectListener s) {
        this.collectListener = s;
    }

    /**
     * Flips story_inspired at once so the change shows immediately. A tap while a request is in
     * flight is ignored. On failure the flag is flipped back and the listener is told. Without a
     * login, LoginActivity opens instead. Count info must have arrived.
     */
    public void toggleInspired() {
        if (UserManager.isLogin()) {
            if (countInfo != null) {
                final DetailInfoBean.DataEntity item = countInfo.data;
                if (item != null) {
                    if (!inspiring) {
                        item.story_inspired = !item.story_inspired;
                        inspiring = true;
                        UserManager.inspireStory("" + item.story_id, item.story_inspired, new UserManager.ResultCallback() {
                            @Override
                            public void onSuccessResult(boolean isSuccess) {
                                if (!isSuccess) {
                                    UiUtils.showToast("操作失败");
                                    item.story_inspired = !item.story_inspired;
                                    if (inspireListener != null) {
                                        inspireListener.onInspiredChanged(item.story_inspired);
                                    }
                                }
                                // The guard is cleared once the server answers, whether or not it
                                // accepted.
                                inspiring = false;
                            }

                            @Override
                            public void successTotal(int total) {
                                // Stores the server's total and tells the listener the current
                                // flag.
                                item.story_inspired_count = total;
                                if (bottomHolder != null) {

                                    DetailInfoBean.DataEntity.InspiredUserListEntity yr = new DetailInfoBean.DataEntity.InspiredUserListEntity();
                                    yr.user_avatar = UserManager.getUserInfo().AVATAR;

                                    try {
                                        yr.user_id = Integer.parseInt(UserManager.getUserInfo().USER_ID);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    yr.user_intro = UserManager.getUserInfo().USER_INTRO;
                                    yr.user_email = UserManager.getUserInfo().EMAIL;
                                    yr.user_nickname = UserManager.getUserInfo().NICKNAME;
                                }
                                if (inspireListener != null) {
                                    inspireListener.onInspiredChanged(item.story_inspired);
                                }
                            }
                        });
                    }
                }
            }
        } else {
            UiUtils.startActivity(LoginActivity.class, new Intent());
        }
    }

    /**
     * Same pattern as toggleInspired: flip is_collected at once, ignore taps while a request is in
     * flight, and revert on failure.
     */
    public void toggleCollect() {
        if (UserManager.isLogin()) {
            if (countInfo != null) {
                final DetailInfoBean.DataEntity item = countInfo.data;
                if (item != null) {

                    if (!collecting) {
                        item.is_collected = !item.is_collected;
                        collecting = true;

                        UserManager.collectStory("" + item.story_id, item.is_collected, new UserManager.ResultCallback() {
                            @Override
                            public void onSuccessResult(boolean isSuccess) {
                                if (!isSuccess) {
                                    UiUtils.showToast("操作失败");
                                    item.is_collected = !item.is_collected;
                                    if (collectListener != null) {
                                        collectListener.onCollectChanged(item.is_collected);
                                    }
                                }
                                // Cleared once the server answers, so the next tap can send a new
                                // request.
                                collecting = false;
                            }

                            @Override
                            public void successTotal(int total) {
                                // Stores the server's total and tells the listener the current
                                // flag.
                                item.story_collected_count = total;
                                if (collectListener != null) {
                                    collectListener.onCollectChanged(item.is_collected);
                                }
                            }
                        });

                    }
                }
            }
        } else {
            UiUtils.startActivity(LoginActivity.class, new Intent());
        }
    }

    /**
     * Opens the author's home with id, name and cover; if the story has not loaded or user_id
     * cannot be turned into an Integer, the exception is only logged.
     */
    public void openAuthorHome() {
        try {
            if (detailInfo.data != null) {
                Map<String, Object> keys = new HashMap<>();
                keys.put("id", UserManager.toText(Integer.valueOf(detailInfo.data.user_id)));
                keys.put("name", UserManager.toText(detailInfo.data.user_nickname));
                keys.put("cover", UserManager.toText(detailInfo.data.user_avatar));
                UiUtils.startActivity(AccountHomeActivity_reverse.class, keys);
            }

        } catch (Exception e) {


            e.printStackTrace();
        }

    }

    /**
     * Same as openAuthorHome for the comment at index in commentList; an index past the list is
     * caught and logged.
     */
    public void openCommentAuthor(int index) {
        try {
            if (commentList != null) {
                Map<String, Object> keys = new HashMap<>();
                keys.put("id", UserManager.toText(Integer.valueOf(commentList.data.get(index).user_id)));
                keys.put("name", UserManager.toText(commentList.data.get(index).user_nickname));
                keys.put("cover", UserManager.toText(commentList.data.get(index).user_avatar));
                UiUtils.startActivity(AccountHomeActivity_reverse.class, keys);
            }

        } catch (Exception e) {


            e.printStackTrace();
        }

    }

    /**
     * Called with the story data on a successful body response, before the display list is built.
     */
    public interface DataListener {
        public void onStoryData(DetailInfoBean.DataEntity i);

    }

    /**
     * Called with the count data when the count request succeeds.
     */
    public interface InfoListener {
        public void onStoryInfo(DetailInfoBean.DataEntity i);

    }

    /**
     * Called with the current flag after a refused request reverts it, and after a total arrives.
     */
    public interface InspireListener {
        public void onInspiredChanged(boolean inspired);
    }

    /**
     * Called with the current flag after a refused request reverts it, and after a total arrives.
     */
    public interface CollectListener {
        public void onCollectChanged(boolean collected);

    }


}
