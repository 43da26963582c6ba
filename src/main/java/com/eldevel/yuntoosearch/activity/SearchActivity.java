/*
 * Shows search results for one keyword in three swipeable pages (images, stories, accounts), each
 * a RecyclerView owned by a lazily created adapter. initData reads the keyword and start page from
 * the launching Intent. initView builds the search bar, tab strip and pager, then runs search
 * once. search hands the keyword to all three adapters with staggered delays. A tab bar slides
 * with list scrolling, and resetSearchBar shows it again in full. While resumed, the screen
 * listens on the default EventBus; the full-screen loading overlay stays until a LoadedEvent with
 * a true flag arrives.
 */
package com.eldevel.yuntoosearch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.event.ScrollToPositionEvent;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.event.IntPair;
import com.eldevel.yuntoosearch.activity.adapter.BaseRecyclerViewAdapter;
import com.eldevel.yuntoosearch.activity.adapter.SearchAccountResultAdapter;
import com.eldevel.yuntoosearch.activity.adapter.SearchImageResultAdapter;
import com.eldevel.yuntoosearch.activity.adapter.SearchStoryResultAdapter;
import com.eldevel.yuntoosearch.base.BaseActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.view.viewpagertab.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索分享的结果
 *
 */

public class SearchActivity extends BaseActivity  {

    private EditText searchText;
    private TextView searchButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager resultViewPager;
    private SearchStoryResultAdapter storyAdapter;
    private SearchAccountResultAdapter accountAdapter;
    private SearchImageResultAdapter imageAdapter;
    private InputMethodManager inputMethodManager;
    private ResultPagerAdapter pagerAdapter;
    private String keyword;

    /**
     * Set only through setReceiver; onDestroy unregisters it when present.
     */
    private BroadcastReceiver receiver;
    /**
     * True while the button shows the search label and false while it shows the cancel label; the
     * text watcher and search() keep it in step with the button text that onClick checks.
     */
    private boolean searching = false;
    private View tabContainer;
    /**
     * Page selected once the pager is built; it comes from the Intent and falls back to 1, the
     * story page.
     */
    private int pagerIndex=0;
    /**
     * Loaded from a string array resource; its length is the pager's page count, and
     * instantiateItem maps positions 0, 1 and 2 to the image, story and account lists.
     */
    private String[] pagerTitles;
    private FrameLayout loadingContainer;
    private View loadingView;
    private boolean loadingDismissed=false;
    @Override
    protected void initData() {
        // Finishes the most recent SearchActivity in UiUtils.getActivities, scanning from the end
        // and stopping at the first match, so a new search replaces an older one; any failure is
        // only logged.
        try {
            // 关闭已经打开的搜索页
            List<Activity> activities=UiUtils.getActivities();
            for (int i=activities.size()-1;i>=0;i--){
                Activity activity=activities.get(i);
                if(activity instanceof SearchActivity){
                    activity.finish();
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Intent intent=getIntent();
        keyword=intent.getStringExtra("key");
        try {
            // parseInt(null) also throws NumberFormatException, so a missing extra and a
            // non-numeric one both select page 1; for example "abc" gives 1 and "2" gives the
            // account page.
            pagerIndex=Integer.parseInt(intent.getStringExtra("pagerIndex"));
        } catch (NumberFormatException e) {
            pagerIndex=1;
            e.printStackTrace();
        }
        pagerTitles = UiUtils.getStringArray(R.array.searchPagerArray);
    }

    @Override
    protected View createContentView() {
        return UiUtils.inflate(R.layout.activity_search);
    }
    /**
     * Inflates a new full-screen loading view on every call and keeps it in loadingView, which
     * onEvent(LoadedEvent) later removes. loadingContainer must already be bound.
     */
    public void showLoadingView(){
        loadingView= UiUtils.inflate(R.layout.loading_fullview);
        loadingView.setVisibility(View.VISIBLE);
        Logger.log("当前进入了加载动画方法中");
        try {
            loadingContainer.removeView(loadingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingContainer.addView(loadingView);

    }
    @Override
    protected void initView() {
        //进入时的加载动画
        loadingContainer=(FrameLayout)findViewById(R.id.frame);
        loadingContainer.setVisibility(View.VISIBLE);
        // loadingDismissed is set only by onEvent(LoadedEvent). Once it is true, the container is
        // hidden instead of showing the animation again.
        if(!loadingDismissed) {
            showLoadingView();
        }else {loadingContainer.setVisibility(View.GONE);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchText = (EditText)findViewById(R.id.searchText);
        searchButton = (TextView)findViewById(R.id.searchButton);
        // This runs before the text watcher is attached below, so clearing the box here does not
        // change the button label.
        searchText.setText(UiUtils.convertText(""));
        resultViewPager = (ViewPager) findViewById(R.id.searchResultVP);
        // A limit of 2 with three pages keeps every page alive whichever page is selected, so all
        // three RecyclerViews stay in the pager.
        resultViewPager.setOffscreenPageLimit(2);

        tabContainer = findViewById(R.id.searchViewPagerTab);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.newIndicator);
        tabStrip.setTextSize(UiUtils.getDimen(R.dimen.base16dp));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setTextColor(getResources().getColorStateList(R.color.tab_vp_textcolor));
        // Tapping the tab that is already selected scrolls that page's list back to the top,
        // reaching the list through the page object and its BaseRecyclerViewAdapter.
        tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if(pagerAdapter!=null) {
                    try {
                        RecyclerView rv=(RecyclerView)pagerAdapter.instantiateItem(resultViewPager,
                                position);
                        ((BaseRecyclerViewAdapter)(rv.getAdapter())).getRecyclerView().smoothScrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each page change shows the whole tab bar again and hides the keyboard.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                resetSearchBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps the button label in step with the input. A non-empty edit shows the search label
        // once, and the searching flag stops it from being set again on every keystroke. Text that
        // is empty after trimming switches the label to cancel.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int s1, int s2, int s3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int s1, int s2, int s3) {
                if(!searching){
                    searchButton.setText(UiUtils.convertText("搜索"));
                    searching=true;
                }
                if(TextUtils.isEmpty(searchText.getText().toString().trim())){
                    searchButton.setText(UiUtils.convertText("取消"));
                    searching=false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // On the keyboard's search action, non-empty trimmed input is saved to the history_search
        // preference as a JSON list and then searched.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    final String searchContents=searchText.getText().toString().trim();
                    if(!TextUtils.isEmpty(searchContents)){
                        SharedPreferences sp = UserManager.getPreferences();
                        String str = sp.getString("history_search", "");
                        ArrayList<String> userGroups = (ArrayList<String>)
                                JsonUtils.parseList(str, String.class);

                        // If no history is stored, or the stored history parses to an empty or
                        // null list, a new one-item list is started.
                        if (userGroups == null || userGroups.size() == 0) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(searchContents);
                            String string = JsonUtils.toJson(list);
                            UserManager.getPreferences().edit().putString("history_search", string).commit();
                            search(searchContents);
                        } else {
                            // A repeated term is neither added again nor moved. A new term is
                            // appended, and once the list has more than 10 entries the oldest, at
                            // index 0, is dropped; for example, adding an 11th term to 10 stored
                            // ones removes the first, leaving 10.
                            if (!userGroups.contains(searchContents)) {
                                userGroups.add(searchContents);
                                if (userGroups.size() > 10) {
                                    userGroups.remove(0);
                                }
                                String string = JsonUtils.toJson(userGroups);
                                UserManager.getPreferences().edit().putString("history_search", string).commit();
                            }
                            search(searchContents);
                        }
                    }
                }
                // Returning false reports the action as not consumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the button shows the cancel text, it closes the screen. Otherwise it
                // searches the trimmed input, and unlike the keyboard path it does not record the
                // term in the history.
                if(searchButton.getText().toString().trim().equals("取消")){
                    finish();
                }else {
                    final String searchContents=searchText.getText().toString().trim();
                    if(!TextUtils.isEmpty(searchContents)) {
                        search(searchContents);
                    }
                }
            }
        });
        // setCurrentItem needs the adapter that setupPager attaches.
        setupPager();
        try{
            resultViewPager.setCurrentItem(pagerIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        // search does nothing for a null or empty keyword.
        search(keyword);
    }
    /**
     * Shows the whole tab bar by resetting its top margin to 0 and hides the soft keyboard;
     * failures, such as layout params of a type other than FrameLayout's, are only logged.
     */
    public void resetSearchBar(){
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
            lp.topMargin = 0;
            tabContainer.setLayoutParams(lp);
            inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Attaches the adapter and tab strip, then gets each page's RecyclerView through
     * instantiateItem and adds a scroll listener that slides the tab bar with the list.
     */
    private void setupPager(){
        if(pagerAdapter==null){
            pagerAdapter=new ResultPagerAdapter();
        }
        resultViewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(resultViewPager);
        for(int i=0;i<pagerAdapter.getCount();i++){
            try {
                RecyclerView rv=(RecyclerView)pagerAdapter.instantiateItem(resultViewPager,i);
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        if(tabContainer!=null){
                            try {
                                // 随列表滚动收起或展开标签栏
                                int tabheight=tabContainer.getHeight();
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                                // Scrolling down (positive dy) lowers the margin and scrolling up
                                // raises it, clamped to the range from -tabheight to 0. With
                                // height 120 and margin -50, dy 100 gives -150, clamped to -120
                                // (fully hidden); dy -80 gives 30, clamped to 0.
                                int topMarign=lp.topMargin-dy;
                                if(topMarign>0){
                                    topMarign=0;
                                }
                                lp.topMargin=topMarign<-tabheight?-tabheight:topMarign;
                                tabContainer.setLayoutParams(lp);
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

    }
    /**
     * Puts the keyword in the box, sets the button to cancel and starts all three adapters:
     * stories at once, images after 100 ms and accounts after 200 ms.
     */
    public void search(String keyword){
        if(!TextUtils.isEmpty(keyword)){
            searchText.setText(UiUtils.convertText(keyword));
            MobclickAgent.onEvent(this, "searchresult");// 搜索结果的点击事件次数
            searchButton.setText(UiUtils.convertText("取消"));
            // setText above has already fired the text watcher, which switched the label to
            // search; these two lines put back the cancel label and its matching flag.
            searching=false;
            // Hides the keyboard and resets the tab bar again 111 ms later, in addition to the
            // immediate resetSearchBar at the end of this method.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    try {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                        lp.topMargin= 0;
                        tabContainer.setLayoutParams(lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },111);


            getStoryAdapter().search(keyword);
            // new Handler() binds to the calling thread's looper, so the delayed adapter searches
            // run on that thread with the captured keyword.
            new Handler().postDelayed(new Runnable()
            {public void run(){  getImageAdapter().search(keyword);}},100);
            new Handler().postDelayed(new Runnable()
            {public void run(){  getAccountAdapter().search(keyword);}},200);
            resetSearchBar();
        }
    }
    /**
     * Each page object is the adapter's own RecyclerView, so isViewFromObject compares the view
     * and the object by identity.
     */
    private class ResultPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView rv=null;
            // Any position other than 0, 1 or 2 adds nothing and returns null.
            switch (position){
                case  0:
                    rv= getImageAdapter().getRecyclerView();
                    PageSwitchHelper.prepareView(rv);
                    container.addView(rv);
                    break;
                case 1:
                    rv=getStoryAdapter().getRecyclerView();
                    PageSwitchHelper.prepareView(rv);
                    container.addView(rv);
                    break;
                case 2:
                    rv=getAccountAdapter().getRecyclerView();
                    PageSwitchHelper.prepareView(rv);
                    container.addView(rv);
                    break;
            }

            return rv;
        }

        @Override
        public int getCount() {
            return pagerTitles==null?0:pagerTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the adapter and its RecyclerView are kept, so
            // instantiateItem can add the same list back later.
            container.removeView((View)object);
        }
    }



    /**
     * Each adapter is created on first use and reused after that, so the pager, search and the
     * event handlers all share the same instances.
     */
    private SearchStoryResultAdapter getStoryAdapter(){
        if(storyAdapter==null)storyAdapter=new SearchStoryResultAdapter();
        return storyAdapter;
    }

    private SearchAccountResultAdapter getAccountAdapter(){
        if(accountAdapter==null)accountAdapter=new SearchAccountResultAdapter(this);
        return accountAdapter;
    }

    private SearchImageResultAdapter getImageAdapter(){
        // Whenever this callback fires, the image adapter shows the tab bar again and hides the
        // keyboard.
        if(imageAdapter==null)imageAdapter=new SearchImageResultAdapter(new ContinueCallback() {
            @Override
            public void continueRunnable(Map<String, String> params) {
                resetSearchBar();
            }
        });
        return imageAdapter;
    }


    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null)unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered only between onResume and onPause, so events posted while this screen is
        // paused are not delivered here.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
    /**
     * Scrolls the image list to p.first + 1. A staggered grid jumps there, placing it the base63dp
     * dimension below the top, and any other layout smooth-scrolls; afterwards the tab bar is
     * shown again and any failure is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPair p){
        try {
            if (imageAdapter.getRecyclerView().getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) (imageAdapter.getRecyclerView().getLayoutManager())).scrollToPositionWithOffset(p.first+1, UiUtils.getDimen(R.dimen.base63dp));
            } else {
                imageAdapter.getRecyclerView().smoothScrollToPosition(p.first + 1);
            }

            resetSearchBar();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Passes the event's position to the story adapter's scrollToNext on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScrollToPositionEvent event){
        int position=event.getPosition();
        Logger.log("当前接收标签");
        storyAdapter.scrollToNext(position);

    }
    /**
     * A false flag leaves the overlay in place. A true flag removes the current loadingView and
     * hides the container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadedEvent event){
        boolean flag=event.getFlag();
        if(flag){
            Logger.log("进入移除动画方法");
            loadingContainer.removeView(loadingView);
            loadingContainer.setVisibility(View.GONE);
            loadingDismissed=true;
        }

    }

}
