/*
 * Shows the profile page: a title holding the nickname or a login prompt, a settings button, and a
 * list of entries for subscriptions, collections and published items. refreshUserInfo fills the
 * shared user info first from profile JSON cached in shared preferences under CACHE_MYINFO, then
 * from a network request whose raw JSON is written back to that cache. Both steps update the title
 * and the list adapter. loadData calls it once, and onResume calls it again only after an onPause
 * has cleared needRefresh, so the first resume after creation does not repeat the request. Entries
 * that need an account send a logged-out user to the login screen instead.
 */
package com.eldevel.yuntoosearch.activity.fragment.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.MyCollectActivity_revise;
import com.eldevel.yuntoosearch.activity.PublishActivity;
import com.eldevel.yuntoosearch.activity.SettingActivity;
import com.eldevel.yuntoosearch.activity.SubscribeListActivity;
import com.eldevel.yuntoosearch.activity.adapter.MySimpleAdapter;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.BaseFragment;
import com.eldevel.yuntoosearch.base.OnItemClickListener;
import com.eldevel.yuntoosearch.bean.MyInfoBean;
import com.eldevel.yuntoosearch.bean.parser.MyInfoBeanParser;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.view.RecyclerViewUtils;

/**
 * 描述：我的
 */
public class MyFragment extends BaseFragment {
    private View rootView;
    private RecyclerView headRecyclerView;
    private MySimpleAdapter adapter;
    private TextView nicknameView;

    /**
     * Holds the latest profile data from the cache or the server. It stays null until one of them
     * succeeds, and until then the collection entry opens without counts.
     */
    private MyInfoBean.DataEntity myInfo;

    /**
     * Nickname passed to the settings screen. It is set only when the adapter already existed at
     * the moment the profile arrived.
     */
    private String nickname;
    /**
     * True from createView until the first onPause; while it is true, onResume skips
     * refreshUserInfo because loadData already calls it.
     */
    private boolean needRefresh = true;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my, null);
        initTitleView();
        needRefresh = true;
        return rootView;
    }

    private void initTitleView() {
        nicknameView = (TextView) rootView.findViewById(R.id.titleName);
        // The title doubles as a login button; when logged in, it shows the nickname from the
        // stored user info.
        if (UserManager.isLogin()) {
            nicknameView.setText(UiUtils.convertText(UserManager.getUserInfo().NICKNAME));
        } else {
            nicknameView.setText(UiUtils.convertText("点击登录"));
        }
        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title does something only when logged out; a tap while logged in is
                // ignored.
                if (!UserManager.isLogin()) {
                    UiUtils.startActivity(LoginActivity.class, new Intent());
                }
            }
        });
        ImageView setting = (ImageView) rootView.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings requires a session. The nickname field is passed along and may still be
                // null if no profile has been applied.
                if (!UserManager.isLogin()) {
                    UiUtils.startActivity(LoginActivity.class, new Intent());
                } else {
                    MobclickAgent.onEvent(getActivity(), "MySetupClick");
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("userNickname", nickname);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

        // On the first call the adapter is still null at this point, so a cache hit updates the
        // title but skips adapter.updateInfo and the nickname field.
        refreshUserInfo();
        headRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_head_recyclerView);
        // Each loadData call builds a new adapter, replacing any earlier one.
        adapter = new MySimpleAdapter();
        RecyclerViewUtils.initRecyclerView(headRecyclerView, adapter);
        adapter.setItemClickListener(new OnItemClickListener<MySimpleAdapter.SimpleViewHolder>() {
            @Override
            public void onItemClick(View view, MySimpleAdapter.SimpleViewHolder holder) {
                Intent intent = null;
                // The adapter position minus one picks the entry: position 1 opens subscriptions,
                // 2 collections and 3 published items. Position 0 and anything past 3 fall to
                // default and do nothing.
                switch (holder.getAdapterPosition() - 1) {
                    case 0:
                        if (!UserManager.isLogin()) {
                            UiUtils.startActivity(LoginActivity.class, new Intent());
                            return;
                        }
                        MobclickAgent.onEvent(getActivity(), "MySubscribeClick");
                        intent = new Intent(getActivity(), SubscribeListActivity.class);
                        break;
                    case 1:
                        if (!UserManager.isLogin()) {
                            UiUtils.startActivity(LoginActivity.class, new Intent());
                            return;
                        }
                        intent = new Intent(getActivity(), MyCollectActivity_revise.class);
                        // Collection counts are added, as strings, only once profile data has been
                        // applied.
                        if (null != myInfo) {
                            intent.putExtra("storyCount", "" + myInfo.my_collect_story);
                            intent.putExtra("imageCount", "" + myInfo.my_collect_picture);
                        }
                        break;
                    case 2:
                        if (!UserManager.isLogin()) {
                            UiUtils.startActivity(LoginActivity.class, new Intent());
                            return;
                        }
                        MobclickAgent.onEvent(getActivity(), "MyPublishClick");
                        intent = new Intent(getActivity(), PublishActivity.class);
                        break;
                    default:
                        break;
                }
                // Every screen opened from here also receives the count text shown in the tapped
                // row.
                if (intent != null) {
                    intent.putExtra("itemCount", holder.countView.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // An analytics event is sent on every resume.
        MobclickAgent.onEvent(getActivity(), "MyShowed");
        if (!needRefresh) {
            refreshUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needRefresh = false;
    }

    /**
     * The profile endpoint is built from the configured base URL.
     */
    private String profileUrl = ApiConfig.BASE_URL + "api/profile/";

    /**
     * When logged out, this only resets the title. When logged in with a non-empty session key, it
     * applies the cached profile at once and then requests a fresh one. An empty session key
     * leaves everything as it was.
     */
    public void refreshUserInfo() {
        if (!UserManager.isLogin()) {
            try {
                // nicknameView stays null until createView has run, so a failure here is ignored.
                nicknameView.setText(UiUtils.convertText("点击登录"));
            } catch (Exception e) {

            }
        } else {
            String session_key = UserManager.getUserInfo().SESSION_KEY;
            if (!TextUtils.isEmpty(session_key)) {
                // The empty default stands for "no cached profile", and in that case the method
                // goes straight to the network request.
                String json = UserManager.getSharedPreferences().getString("CACHE_MYINFO", "");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        MyInfoBean myInfoBean = JsonUtils.fromJson(json, MyInfoBean.class);
                        // Only a success value of 1 is applied; any other response leaves the
                        // current data in place.
                        if (1 == myInfoBean.success) {
                            MyInfoBean.DataEntity data = myInfoBean.data;
                            if (data != null) {
                                myInfo = data;
                                // Text fields pass through StringUtils.clean before they are
                                // stored, while band_info and phone are copied as they are. Unlike
                                // the network path, this branch does not copy is_password_none.
                                UserManager.getUserInfo().AVATAR = StringUtils.clean(data.user_avatar);
                                UserManager.getUserInfo().EMAIL = StringUtils.clean(data.user_email);
                                UserManager.getUserInfo().NICKNAME = StringUtils.clean(data.user_nickname);
                                UserManager.getUserInfo().USER_INTRO = StringUtils.clean(data.user_intro);
                                UserManager.getUserInfo().BAND_INFO = data.band_info;
                                UserManager.getUserInfo().PHONE = data.phone;

                                try {
                                    if (UserManager.isLogin()) {
                                        nicknameView.setText(UiUtils.convertText(UserManager.getUserInfo().NICKNAME));
                                    } else {
                                        nicknameView.setText(UiUtils.convertText("点击登录"));
                                    }
                                } catch (Exception e) {

                                }
                                if (adapter != null) {
                                    adapter.updateInfo(data);
                                    nickname = data.user_nickname;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The request carries the session key. The parser turns the body into the
                // MyInfoBean that onSuccess casts, and saveJson receives JSON that becomes the
                // cache the next call reads first.
                HttpClient.request(profileUrl, MyInfoBean.class, RequestParams.withSessionKey
                        (session_key), new MyInfoBeanParser(), new HttpClient.ResponseCallback
                        () {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            MyInfoBean myInfoBean = (MyInfoBean) response;

                            if (1 == myInfoBean.success) {
                                MyInfoBean.DataEntity data = myInfoBean.data;

                                if (data != null) {
                                    myInfo = data;
                                    UserManager.getUserInfo().AVATAR = StringUtils.clean(data.user_avatar);
                                    UserManager.getUserInfo().EMAIL = StringUtils.clean(data.user_email);
                                    UserManager.getUserInfo().NICKNAME = StringUtils.clean(data.user_nickname);
                                    UserManager.getUserInfo().USER_INTRO = StringUtils.clean(data.user_intro);
                                    UserManager.getUserInfo().BAND_INFO = data.band_info;
                                    UserManager.getUserInfo().PHONE = data.phone;
                                    // is_password_none is set only from the network response.
                                    UserManager.getUserInfo().is_password_none = data.is_password_none;

                                    if (UserManager.isLogin()) {
                                        nicknameView.setText(UiUtils.convertText(UserManager.getUserInfo().NICKNAME));
                                    } else {
                                        nicknameView.setText(UiUtils.convertText("点击登录"));
                                    }
                                    if (adapter != null) {
                                        adapter.updateInfo(data);
                                        nickname = data.user_nickname;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors are only logged; any cached data already applied stays on screen.
                        Logger.d(error);
                    }

                    @Override
                    public void saveJson(String json) {
                        // commit() writes synchronously, so the cache is persisted before this
                        // returns.
                        UserManager.getSharedPreferences().edit()
                                .putString("CACHE_MYINFO", json).commit();
                    }
                });
            }
        }
    }
}
