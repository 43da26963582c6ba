/*
 * Shows a swipeable set of full-screen, zoomable pictures with a position counter, caption and
 * collect toggle. initData takes the handed-over picture list, initView builds one
 * SubsamplingScaleImageView per page, and showInfo redraws the counter, caption and collect label
 * whenever the current index changes. Collect toggles go through UserManager. Successful
 * un-collects are recorded in a static set, which takeUncollectedIds hands to the collections grid
 * and then empties.
 */
package com.eldevel.yuntoosearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.bean.EldevelImageListBean;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Full-screen, zoomable pictures. Each caller fills one of the static lists of BaseApplication just
 * before starting this screen; the screen takes that list and clears the three, so the next caller's
 * list is the only one set.
 */
public class ImageDetailActivity_revise extends BaseActivity {

    /** Pictures un-collected here, until My collections takes them off its grid. */
    private static final Set<String> uncollectedIds = new LinkedHashSet<>();
    /**
     * The last list shown, kept across instances; when all three BaseApplication lists are null,
     * initData falls back to it.
     */
    private static List<EldevelImageListBean.DataEntity> shownImages;

    private List<EldevelImageListBean.DataEntity> images;
    /**
     * Position of the page on screen; showInfo and toggleCollect both act on images.get(index).
     */
    private int index;
    private ViewPager viewPager;
    private TextView indexView, introView, collectView;
    /**
     * True while a collect request is pending; further taps are ignored until its result arrives.
     */
    private boolean collecting = false;

    @Override
    protected void initData() {
        // Kept in a static field too, so the screen can be recreated after the lists are cleared.
        if (BaseApplication.imageList != null) {
            // The first non-null list wins, checked in the order imageList, bannerList,
            // detailImageList.
            shownImages = BaseApplication.imageList;
        } else if (BaseApplication.bannerList != null) {
            shownImages = BaseApplication.bannerList;
        } else if (BaseApplication.detailImageList != null) {
            shownImages = BaseApplication.detailImageList;
        }
        BaseApplication.imageList = null;
        BaseApplication.bannerList = null;
        BaseApplication.detailImageList = null;
        images = shownImages;
        // Start page, 0 by default; it is clamped in initView.
        index = getIntent().getIntExtra("imageIndex", 0);
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_image_detail_revise, null);
    }

    @Override
    protected void initView() {
        // With nothing to show, the screen closes before any view is looked up.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.imagePager);
        indexView = (TextView) findViewById(R.id.imageIndex);
        introView = (TextView) findViewById(R.id.imageIntro);
        collectView = (TextView) findViewById(R.id.imageCollect);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect();
            }
        });
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(ImageDetailActivity_revise.this);
                // Glide downloads the image to a file, and the subsampling view reads the picture
                // from that file's URI.
                Glide.with(ImageDetailActivity_revise.this).load(images.get(position).image_url).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((SubsamplingScaleImageView) object).recycle();
                // The view was recycled just above, freeing its decoded image, before it leaves
                // the container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with the swiped page, so the counter and the collect toggle
                // act on that page.
                index = position;
                showInfo();
            }
        });
        // Clamps the start page into range: imageIndex 9 with 4 images gives 3, and -2 gives 0.
        index = Math.max(0, Math.min(index, images.size() - 1));
        viewPager.setCurrentItem(index);
        // Setting the page that is already current, e.g. index 0, reports no selection, so the
        // info is drawn here directly.
        showInfo();
    }

    private void showInfo() {
        EldevelImageListBean.DataEntity item = images.get(index);
        // The counter is one-based: index 2 of 8 pictures shows "3/8".
        indexView.setText((index + 1) + "/" + images.size());
        String intro = StringUtils.clean(item.picture_intro);
        introView.setText(intro);
        // The caption is hidden when the cleaned intro is empty.
        introView.setVisibility(intro.length() == 0 ? View.GONE : View.VISIBLE);
        collectView.setText(item.is_collected ? R.string.detail_collected : R.string.detail_collect);
    }

    private void toggleCollect() {
        // Collecting needs a login; without one the login screen opens and nothing is sent.
        if (!UserManager.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (collecting) {
            return;
        }
        collecting = true;
        final EldevelImageListBean.DataEntity item = images.get(index);
        // Sends the wanted new state, the opposite of the current flag; the local flag flips only
        // after the call reports success.
        UserManager.toggleCollect(item.picture_id + "", item.db_ref_info, !item.is_collected, new UserManager.ResultCallback() {
            @Override
            public void onSuccessResult(boolean isSuccess) {
                collecting = false;
                if (isSuccess) {
                    item.is_collected = !item.is_collected;
                    // Re-collecting removes the id again, so collect, un-collect, collect leaves
                    // nothing for the grid to drop.
                    if (item.is_collected) {
                        uncollectedIds.remove(item.picture_id + "");
                    } else {
                        uncollectedIds.add(item.picture_id + "");
                    }
                    showInfo();
                } else {
                    UiUtils.showToast(getString(R.string.requestError));
                }
            }

            @Override
            public void successTotal(int total) {
            }
        });
    }

    /** The ids un-collected since the last call, as "id1,id2". */
    public static String takeUncollectedIds() {
        // The set keeps ids in the order they were first un-collected, each once; with none, the
        // result is an empty string.
        String ids = TextUtils.join(",", uncollectedIds);
        // Cleared so each id is handed out only once.
        uncollectedIds.clear();
        return ids;
    }
}
