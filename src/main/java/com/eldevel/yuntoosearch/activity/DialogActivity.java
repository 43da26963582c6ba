/*
 * Full-screen dialog that shows a stack of flippable picture pages, with an editable title and
 * description for the page in front and a share action. The page list comes from a serialized
 * ViewPaperBean in the intent. The first ten items are taken in reverse order and repeated many
 * times so the stack can be flipped far in either direction, and the view starts on the first
 * item. Each time the pager reports a primary page, the text fields, preview texts and image are
 * filled from that item. Edits are written back into it. A layout listener treats a large shrink
 * of the layout as the soft keyboard opening and shrinks the stack to make room. Sharing copies
 * the tags and description to the clipboard, saves a picture of the preview view and opens the
 * share pop view.
 */
package com.eldevel.yuntoosearch.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.bartoszlipinski.flippablestackview.StackPageTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.BaseApplication;
import com.eldevel.yuntoosearch.base.PageSelectListener;
import com.eldevel.yuntoosearch.bean.ViewPaperBean;
import com.eldevel.yuntoosearch.utils.ScreenshotUtils;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.ColorFragment;
import com.eldevel.yuntoosearch.view.ResizeLayout;
import com.eldevel.yuntoosearch.view.SharePopView;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：弹出一个dialog
 */
public class DialogActivity extends FragmentActivity {

    /**
     * Used for long images in place of the regular image view; only one of the two is visible at a
     * time.
     */
    private SubsamplingScaleImageView longImageView;
    private PaperPagerAdapter pagerAdapter;
    private FlippableStackView stackView;
    private List<Fragment> fragments;
    /**
     * Item of the page in front; the text watchers write edits into whatever this field holds when
     * the text changes.
     */
    private ViewPaperBean.DataBean currentBean;
    private TextView paperTimeView;
    private TextView paperNameView;
    /**
     * allDataBeans holds every item from the intent; dataBeans holds the repeated items that back
     * the pages, one per fragment at the same index.
     */
    private List<ViewPaperBean.DataBean> dataBeans, allDataBeans;
    private ViewPaperBean paperInfo;
    private EditText titleEdit, contentEdit;
    private TextWatcher titleWatcher, contentWatcher;
    private YT_TextView titleTextView, contentTextView;
    private ResizeLayout saveView;
    private SimpleDraweeView imageView;
    private ImageView shareButton, closeShareButton;
    public View rootView;
    /**
     * Set in onCreate; used as the activity for permission requests and as the context when going
     * back to MainActivity.
     */
    public static DialogActivity instance;
    private LinearLayout descLayout, allLayout;
    private RelativeLayout bottomLayout;
    private View dividerView;

    /**
     * Filled once in onCreate from the display height, in pixels.
     */
    private int screenHeight = 0; //屏幕高度
    /**
     * A layout change larger than this many pixels is read as the keyboard opening or closing.
     */
    private int keyboardThreshold = 0; //键盘弹出的临界值
    /**
     * Only changed by the layout listener; read by the stack's touch listener to decide whether to
     * hide the keyboard.
     */
    private boolean keyboardShown = false; //键盘是否处于打开状态


    public void readIntentAndInit() {
        // Reads the "infos" extra; initPager then builds all pages from it, so a missing extra
        // leaves paperInfo null when initViews reads its data.
        paperInfo = (ViewPaperBean) getIntent().getSerializableExtra("infos");
        allDataBeans = new ArrayList<>();
        initPager();
    }

    public View getParentView() {
        // rootView is assigned in onCreate, so the decor lookup applies only before that. The
        // result is not stored and a failed lookup returns null.
        if (rootView == null) {
            View rootView = null;
            try {
                View decor = getWindow().getDecorView();
                rootView = decor.findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        } else {
            return rootView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the running instance in the static field before anything else uses it.
        instance = this;
        rootView = View.inflate(this, R.layout.activity_dialog, null);
        setContentView(rootView);

        // Stretches the window to fill the screen in both directions, so it does not shrink to its
        // content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        dividerView = findViewById(R.id.view);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        closeShareButton = (ImageView) findViewById(R.id.closeShare);
        stackView = (FlippableStackView) findViewById(R.id.flippable_stack_view);
        saveView = (ResizeLayout) findViewById(R.id.save_view);
        descLayout = (LinearLayout) findViewById(R.id.ll_desc);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);

        // Touches on the description area are passed to the stack, so flipping also works there.
        descLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return stackView.onTouchEvent(event);
            }
        });

        ViewGroup.LayoutParams lps = stackView.getLayoutParams();
        // 250 dp is the stack height while the keyboard is closed.
        lps.height = UiUtils.dip2px(250);
        stackView.setLayoutParams(lps);


        bottomLayout.setVisibility(View.VISIBLE);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // For example a 1920 px screen gives 480, so the layout bottom has to move by more than
        // 480 px to count as a keyboard change.
        keyboardThreshold = screenHeight / 4; //阀值设置为屏幕高度的1/4

        // The layout change listener only exists from API 11. Below that this listener is never
        // added and keyboardShown stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            allLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
                    //现在认为只要控件将Activity向上推的高度超过了 1/4屏幕高，就认为软键盘弹起

                    if (oldBottom - bottom > keyboardThreshold) {
                        //键盘打开
                        ViewGroup.LayoutParams lps = stackView.getLayoutParams();
                        // The screen height is turned into dp, multiplied by 4 and divided by 15
                        // with integer division; for example 640 dp gives 2560 / 15 = 170 dp. The
                        // bottom bar and divider are hidden to make more room.
                        lps.height = UiUtils.dip2px((UiUtils.px2dip(UiUtils.getScreenHeight()) * 4) / 15);
                        stackView.setLayoutParams(lps);
                        bottomLayout.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                        keyboardShown = true;
                    } else if (bottom - oldBottom > keyboardThreshold) {
                        //键盘关闭
                        ViewGroup.LayoutParams lps = stackView.getLayoutParams();
                        // Restores the 250 dp height and the bottom bar when the layout grows back
                        // by more than the threshold.
                        lps.height = UiUtils.dip2px(250);
                        stackView.setLayoutParams(lps);
                        bottomLayout.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                        keyboardShown = false;
                    }
                }
            });
        }


        stackView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the stack while the keyboard is open hides it. Returning false leaves
                // the touch to the stack's own handling.
                if (keyboardShown == true) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });


        // Must come after all findViewById calls above, because initPager and initViews use those
        // views.
        readIntentAndInit();
    }

    public void initPager() {
        // initViews builds fragments and dataBeans, so it has to run before the adapter is created
        // from them.
        initViews();
        pagerAdapter = new PaperPagerAdapter(getSupportFragmentManager(), fragments);
        // The adapter calls this from setPrimaryItem, which the pager may call repeatedly, not
        // only when the page changes.
        pagerAdapter.setPageListener(new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                if (dataBeans != null) {
                    // position indexes dataBeans, which matches the fragment list one to one.
                    currentBean = dataBeans.get(position);
                    if (paperTimeView != null) {
                        paperTimeView.setText(UiUtils.formatText(UserManager.formatTime(currentBean.getUpdate_time())));
                        paperNameView.setText(UiUtils.formatText("样例晨报"));
                    }
                    if (titleEdit != null) {
                        // A "#" is added in front of the title when it does not already start with
                        // one. For example "sea" shows "#sea" and "#sea" stays as it is. A null
                        // title becomes "#".
                        if (!StringUtils.nullToEmpty(currentBean.getPicture_ref_info()).startsWith("#")) {
                            titleEdit.setText(UiUtils.formatText("#" + StringUtils.nullToEmpty(currentBean.getPicture_ref_info())));
                            titleTextView.setText(UiUtils.formatText("#" + StringUtils.nullToEmpty(currentBean.getPicture_ref_info())));
                        } else {
                            titleEdit.setText(UiUtils.formatText(StringUtils.nullToEmpty(currentBean.getPicture_ref_info())));
                            titleTextView.setText(UiUtils.formatText(StringUtils.nullToEmpty(currentBean.getPicture_ref_info())));
                        }
                        // After an edit, the preview text and currentBean are updated from the
                        // edit text.
                        if (titleWatcher != null) {
                            titleEdit.removeTextChangedListener(titleWatcher);
                        }
                        titleWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (titleTextView != null) {
                                    titleTextView.setText(UiUtils.formatText(s.toString()));
                                    currentBean.setPicture_ref_info(s.toString());
                                }
                            }
                        };
                        titleEdit.addTextChangedListener(titleWatcher);
                    }
                    if (contentEdit != null) {
                        // The description goes into both the edit field and the read-only preview
                        // text; a null description becomes empty.
                        contentEdit.setText(UiUtils.formatText(StringUtils.nullToEmpty(UiUtils.formatText(currentBean.getPicture_intro()))));
                        contentTextView.setText(UiUtils.formatText(StringUtils.nullToEmpty(currentBean.getPicture_intro())));
                        if (contentWatcher != null) {
                            contentEdit.removeTextChangedListener(contentWatcher);
                        }
                        contentWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                currentBean.setPicture_intro(s.toString());
                                if (contentTextView != null) {
                                    contentTextView.setText(UiUtils.formatText(s.toString()));
                                }
                            }
                        };
                        contentEdit.addTextChangedListener(contentWatcher);
                    }
                    // An image is only loaded once both image views have been found.
                    if (imageView != null && longImageView != null) {
                        showImage(currentBean);
                    }
                }
            }
        });
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        // Four pages are stacked, vertically in portrait and horizontally in landscape.
        stackView.initStack(4, isPortrait ? StackPageTransformer.Orientation.VERTICAL : StackPageTransformer.Orientation.HORIZONTAL);
        stackView.setAdapter(pagerAdapter);
        // With 640 pages this is 320 - 0 - 1 = 319. Index 319 is the tenth slot of its block of
        // ten, which holds allDataBeans.get(0), so the stack opens on the first item near the
        // middle.
        stackView.setCurrentItem(dataBeans.size() / 2 - (dataBeans.size() / 2) % 10 - 1);
    }

    /**
     * Storage permissions requested before the preview view is saved as an image.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void copyAndShare(ViewPaperBean.DataBean bean) {
        // Without write permission this call only asks for it; the user must tap share again after
        // granting it.
        if (ActivityCompat.checkSelfPermission(UiUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    DialogActivity.instance,
                    PERMISSIONS,
                    1//自定义的code
            );
        } else {
            ClipboardManager cm = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (bean != null) {
                StringBuilder builder = new StringBuilder();
                try {
                    // Tags are split on commas; blank parts are skipped, and every part except the
                    // last gets a full-width comma. For example "a,b" gives "#a，#b".
                    String[] temp = StringUtils.nullToEmpty(bean.getPro_tag_list()).split(",");
                    for (int i = 0; i < temp.length; i++) {
                        if (!TextUtils.isEmpty(temp[i]) && !TextUtils.isEmpty(temp[i].trim())) {
                            if (i == temp.length - 1) {
                                builder.append("#" + temp[i]);
                            } else {
                                builder.append("#" + temp[i] + "，");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tags and description are joined with a full-width colon, as "#a，#b：text". The
                // colon is left out when there are no tags, and the toast only appears when the
                // message is not empty.
                String msg = (TextUtils.isEmpty(builder.toString()) ? "" : (builder.toString() + "：")) + (TextUtils.isEmpty(bean.getPicture_intro()) ? "" : StringUtils.nullToEmpty(bean.getPicture_intro()));
                if (!TextUtils.isEmpty(msg)) {
                    cm.setText(UiUtils.formatText(msg));
                    UiUtils.showToast("图片信息已为你复制到剪贴板");
                }
                // The preview view is saved as an image; the share pop view only opens when a path
                // comes back.
                String imagePath = ScreenshotUtils.saveViewImage(saveView);
                if (!TextUtils.isEmpty(imagePath)) {
                    SharePopView.showSharePopw_Imagepath(msg, bean.getImage_url(), "", imagePath, true);
                }

            }

        }
    }


    /**
     * Builds its pages from a prepared fragment list and reports each primary item to a listener.
     */
    private class PaperPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public PageSelectListener pageListener;

        public void setPageListener(PageSelectListener pageListener) {
            this.pageListener = pageListener;
        }

        public PaperPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
            super.setPrimaryItem(container, position, object);
        }
    }


    private void showImage(final ViewPaperBean.DataBean bean) {
        // UiUtils.isLongImage picks the long-image view for this item from its width, height and
        // picture id.
        if (UiUtils.isLongImage(bean.getImage_width(), bean.getImage_height(), bean.getPicture_id() + "")) {
            imageView.setVisibility(View.GONE);
            longImageView.setVisibility(View.VISIBLE);
            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            try {
                // Glide downloads the file, and the tiled view then shows it at scale 1 from the
                // top-left corner.
                Glide.with(BaseApplication.getAppContext()).load(bean.getImage_url()).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        loadImage(resource, glideAnimation);
                    }

                    public void loadImage(File resource, GlideAnimation<? super File> glideAnimation) {
                        longImageView.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1.0F, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            imageView.setVisibility(View.VISIBLE);
            longImageView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bean.getImage_ave())) {
                UserManager.loadPlaceholder(bean.getImage_ave(), imageView);
            }
            ImageLoader.load(bean.getImage_url(), imageView);
        }
        // The click listener is set again for each page shown, so sharing always uses the item
        // passed to showImage last.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saveView != null) {
                    // The keyboard is hidden before the view is saved as an image.
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(saveView.getWindowToken(), 0);
                    copyAndShare(bean);
                }
            }
        });
    }

    private void initViews() {
        paperTimeView = (TextView) findViewById(R.id.tv_paper_time);
        paperNameView = (TextView) findViewById(R.id.tv_paper);
        fragments = new ArrayList<Fragment>();
        titleEdit = (EditText) findViewById(R.id.tv_title);
        contentEdit = (EditText) findViewById(R.id.tv_content);
        // Cursors stay hidden until the user touches either field, and then both are shown.
        titleEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        titleTextView = (YT_TextView) findViewById(R.id.tv_title2);
        contentTextView = (YT_TextView) findViewById(R.id.tv_content2);
        imageView = (SimpleDraweeView) findViewById(R.id.searchItemImage);
        longImageView = (SubsamplingScaleImageView) findViewById(R.id.searchItemImage_s);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);
                titleEdit.requestFocus();

                // Returning false lets the edit text handle the touch as usual.
                return false;
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);
                contentEdit.requestFocus();

                return false;
            }
        });
        closeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only finishes this activity.
                finish();
            }
        });

        // getData must not be null here, or this throws.
        allDataBeans.addAll(paperInfo.getData());

        dataBeans = new ArrayList<ViewPaperBean.DataBean>();

        // Only the first ten items are used, in reverse order. With fewer than ten items no pages
        // are built.
        if (paperInfo.getData().size() >= 10) {
            for (int i = 0; i < 10; i++) {
                dataBeans.add(allDataBeans.get(9 - i));
            }
        }

        // ArrayList copies the argument before appending, so each call doubles the list: 10, 20,
        // 40, 80, 160, 320, 640.
        dataBeans.addAll(dataBeans);
        dataBeans.addAll(dataBeans);
        dataBeans.addAll(dataBeans);
        dataBeans.addAll(dataBeans);
        dataBeans.addAll(dataBeans);
        dataBeans.addAll(dataBeans);
        for (int i = 0; i < dataBeans.size(); i++) {
            // One fragment is made per entry, so fragment i shows dataBeans.get(i).
            fragments.add(ColorFragment.newInstance(dataBeans.get(i)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When MainActivity has set showDialogFlag, this dialog closes on resume and MainActivity
        // is started instead.
        if (MainActivity.showDialogFlag) {
            DialogActivity.this.finish();
            startActivity(new Intent(DialogActivity.instance, MainActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
