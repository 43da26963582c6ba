/*
 * Builds the splash-screen pager that shows at most one start image. The constructor picks a
 * cached start mark from saved preferences and either reports failure through the ContinueCallback
 * or stores the chosen entry. instantiateItem then inflates the page, loads the image and reports
 * back through the same callback once it has loaded. An invisible copy of the page is captured as
 * a picture when the user taps share, and the supplied click listener receives both page taps and
 * the end of sharing.
 */
package com.eldevel.yuntoosearch.activity.adapter.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonSyntaxException;
import com.vincestyling.netroid.Listener;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.StartYtSplashActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.StartViewPagerListBean;
import com.eldevel.yuntoosearch.utils.CacheUtils;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.ScreenshotUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.SharePopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartViewPagerAdapter extends PagerAdapter {
    private ContinueCallback callback;
    private List<StartViewPagerListBean.DataEntity> dataList;
    private final String imageBaseUrl = ApiConfig.BASE_URL + "v2/image_mark/";
    /**
     * Point at the views of the most recently instantiated page; each instantiateItem call
     * overwrites them.
     */
    private TextView infoText, nameText, timeText;
    /**
     * Views inside the invisible share layout, also replaced on each instantiateItem call.
     */
    private TextView shareInfoText, shareNameText, shareTimeText;
    private SimpleDraweeView shareImage;
    private int index = 0;
    private int pageLimit = 5;
    private View.OnClickListener clickListener;

    /**
     * Shows the cached start mark whose show period is current. If there is none, or its image
     * is not cached yet (the download is then started), the callback gets "isFailure".
     */
    public StartViewPagerAdapter(final ContinueCallback continueCallback, final View.OnClickListener listener) {
        this.callback = continueCallback;
        this.clickListener=listener;

        try {
            // The cached JSON is kept in preferences under CACHE_START_MARK; a malformed value
            // raises JsonSyntaxException, which is only printed, so the callback is then never
            // invoked.
            final StartViewPagerListBean pagerBean = JsonUtils.fromJson(UserManager.getPreferences().getString("CACHE_START_MARK", ""), StartViewPagerListBean.class);
            int position = -1;
            if (pagerBean.data != null) {
                try {
                    String temp = "";
                    // Walking from the end and overwriting on each match leaves the lowest
                    // matching index: if entries 0 and 2 are both in show time, i=2 sets position
                    // to 2 and then i=0 sets it to 0.
                    for (int i = pagerBean.data.size() - 1; i >= 0; i--) {
                        StartViewPagerListBean.DataEntity item = pagerBean.data.get(i);
                        // A missing end time is replaced with a far-future date so the entry has
                        // no upper bound.
                        if (TextUtils.isEmpty(item.end_time)) {
                            item.end_time = "2999-1-1";
                        }
                        if (CacheUtils.isInShowTime(item.show_time, item.end_time, BaseApplication.getContext())) {
                            position = i;
                            temp = item.image_url;
                        }
                    }
                    if (!TextUtils.isEmpty(temp)) {
                        // An uncached image is downloaded into the cache in the background but not
                        // shown now; position is reset so this launch reports failure, while a
                        // later launch finds the file cached.
                        if (!CacheUtils.isCached(temp)) {
                            final String url = temp;
                            HttpClient.download(temp, new Listener<byte[]>() {
                                @Override
                                public void onSuccess(byte[] bytes) {
                                    CacheUtils.saveCache(bytes, url);
                                }
                            });
                            position = -1;
                        }
                    } else {
                        position = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    position = -1;
                }
            }

            // Failure is signalled as a map with isFailure set to true; with a null callback
            // nobody is told.
            if (position == -1) {
                HashMap<String, String> loop = new HashMap<>();
                loop.put("isFailure", "true");
                if (callback != null) {
                    callback.continueRunnable(loop);
                }
            } else {
                // Only the chosen entry is kept, so getCount is 0 or 1.
                dataList = new ArrayList<>();
                dataList.add(pagerBean.data.get(position));
                notifyDataSetChanged();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return o == view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        final View v = UiUtils.inflate(R.layout.start_yuntoodialog);
        SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.startDialogImage);
        infoText = (TextView) v.findViewById(R.id.startDialogImageInfo);
        timeText = (TextView) v.findViewById(R.id.startDialogImageTime);
        nameText = (TextView) v.findViewById(R.id.startDialogImageName);
        final View shareBtn = v.findViewById(R.id.startDialogImageShare);
        // The share button stays hidden until the main image reports it has loaded.
        shareBtn.setVisibility(View.GONE);

        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.Share_View);
        // Fully transparent rather than gone, so the share layout is still laid out and can be
        // drawn into a picture by ScreenshotUtils.
        layout.setAlpha(0.0F);
        shareImage = (SimpleDraweeView) v.findViewById(R.id.Share_Image);
        shareInfoText = (TextView) v.findViewById(R.id.Share_ImageInfo);
        shareNameText = (TextView) v.findViewById(R.id.Share_ImageName);
        shareTimeText = (TextView) v.findViewById(R.id.Share_ImageTime);

        // Taps anywhere on the page are forwarded to the listener given to the constructor.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        final StartViewPagerListBean.DataEntity itemBean = dataList.get(position);
        // A null entry is added as a page without loading an image or setting any text.
        if (itemBean == null) {
            viewGroup.addView(v);
            return v;
        }
        ImageLoader.loadImageWithCallback(itemBean.image_url, imageView, new ContinueCallback() {

            @Override
            public void continueRunnable(Map<String, String> cacheMap) {
                // Only the first page forwards the load result to the constructor's callback; with
                // a single entry this fires once per instantiation.
                if (position == 0 && callback != null) {
                    callback.continueRunnable(cacheMap);
                }
                shareBtn.setVisibility(View.VISIBLE);
            }
        });
        // When inf_flag is set, the description, artwork and artist names, and show time fill both
        // the visible texts and their share copies; otherwise all six are blanked.
        if (itemBean.inf_flag == true) {
            infoText.setText(UiUtils.formatText(StringUtils.format(itemBean.description)));
            nameText.setText(UiUtils.formatText(StringUtils.format(itemBean.artwork_name) + " — " + StringUtils.format(itemBean.artist_name)));
            timeText.setText(UiUtils.formatText(StringUtils.format(itemBean.show_time)));

            shareInfoText.setText(UiUtils.formatText(StringUtils.format(itemBean.description)));
            shareNameText.setText(UiUtils.formatText(StringUtils.format(itemBean.artwork_name) + " — " + StringUtils.format(itemBean.artist_name)));
            shareTimeText.setText(UiUtils.formatText(StringUtils.format(itemBean.show_time)));
        } else {
            infoText.setText(UiUtils.formatText(""));
            nameText.setText(UiUtils.formatText(""));
            timeText.setText(UiUtils.formatText(""));

            shareInfoText.setText(UiUtils.formatText(""));
            shareNameText.setText(UiUtils.formatText(""));
            shareTimeText.setText(UiUtils.formatText(""));
        }
        // The share layout gets its own copy of the image so the captured picture contains it.
        ImageLoader.loadImage(itemBean.image_url, shareImage);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping share cancels the splash timeout when the current activity is
                    // StartYtSplashActivity; any exception here is printed and sharing continues.
                    Activity activity = UiUtils.getCurrentActivity();
                    if (activity instanceof StartYtSplashActivity) {
                        ((StartYtSplashActivity) activity).cancelTimeout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The invisible share layout is rendered to a file; an empty path skips sharing.
                String filePath = ScreenshotUtils.saveViewImage(layout);
                if (!TextUtils.isEmpty(filePath)) {
                    // The share caption holds the artwork and artist names only when inf_flag is
                    // set.
                    String arName = itemBean.inf_flag ?
                            StringUtils.format(itemBean.artwork_name) + " — " + StringUtils.format(itemBean.artist_name) : "";
                    SharePopView.showSharePopw_Imagepath(arName, itemBean.image_url, "", filePath, new ContinueCallback() {
                        @Override
                        public void continueRunnable(Map<String, String> cacheMap) {
                            // When sharing finishes the listener is called with a null view, so it
                            // must handle null.
                            if (clickListener != null) {
                                clickListener.onClick(null);
                            }
                        }
                    });
                }
            }
        });
        viewGroup.addView(v);
        return v;
    }
}
