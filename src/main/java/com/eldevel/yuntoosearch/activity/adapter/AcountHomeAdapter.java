/*
 * Shows one member's home page as a list: position 0 is a header with avatar, name, intro,
 * subscribe toggle and story count, and every later position is one of the member's stories. The
 * constructor starts two independent requests, loadStories for the first page and loadProfile for
 * the profile. Each calls notifyDataSetChanged when it lands, so the header is bound again with
 * whatever has arrived so far. The ContinueCallback gets a "success" flag map after the first
 * page, null when that page fails, and a user-info map whenever the header binds with a loaded
 * profile. Binding the last row triggers loadMore, which appends further pages using storyOffset
 * and the base class's enabled and loadMoreEnabled flags.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.activity.WebViewActivity;
import com.eldevel.yuntoosearch.activity.login_regist.LoginActivity;
import com.eldevel.yuntoosearch.base.ContinueCallback;
import com.eldevel.yuntoosearch.bean.ArtsInfoBean;
import com.eldevel.yuntoosearch.bean.ArtsStoryListBean;
import com.eldevel.yuntoosearch.bean.parser.ArtsInfoBeanParser;
import com.eldevel.yuntoosearch.bean.parser.ArtsStoryListBeanParser;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品展示
 *
 */
public class AcountHomeAdapter extends BaseRecyclerViewAdapter {

	/**
	 * Raw first-page response, kept even when success is not 1; its total drives the header count,
	 * while stories holds the rows, including later appended pages.
	 */
	private ArtsStoryListBean storyList;
	private List<ArtsStoryListBean.DataEntity> stories;
	private String memberId;
	/**
	 * Stays 0 until the first page succeeds, which makes loadMore return early; after that it is
	 * the start index of the next page, e.g. 8, then 14, then 20.
	 */
	private int storyOffset = 0;
	private int loadMoreSize = 6;
	private int pageSize = 8;
	private ArtsInfoBean.DataEntity profile = null;
	/**
	 * Filled from profile.owner_intro once the profile request succeeds; until then it reads as an
	 * empty string.
	 */
	public String shareText = "";
	/**
	 * Header fallback read under the keys "name", "info" and "cover" while profile is still null.
	 */
	private Map<String, String> cachedUserInfo;
	private ContinueCallback callback;

	private String buildStoryUrl(String id) {
		return ApiConfig.BASE_URL + "api/member/" + id + "/story/";
	}

	// ---------------------------------------------------------
	public AcountHomeAdapter(String member_id,
							 Map<String, String> userInfo,
							 ContinueCallback continueCallback) {
		super();
		memberId = member_id;
		callback = continueCallback;
		cachedUserInfo = userInfo;
		// The empty view and footer are registered before any request starts, so the request
		// callbacks below can toggle the footer.
		setHeadView(UiUtils.inflate(R.layout.nullview));
		setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));
		// Nothing orders these two requests, so either may finish first; bindItem handles the
		// header with stories, profile, both or neither loaded.
		loadStories();
		loadProfile();
	}

	/**
	 * @category 获取作品
	 */
	private void loadStories() {
		// With an empty memberId no request is made, stories stays null and the list shows only
		// the header.
		if (!TextUtils.isEmpty(memberId)) {
			if (footView != null)
				footView.setVisibility(View.VISIBLE);
			HttpClient.requestFor(buildStoryUrl(memberId),
					AccountHomeActivity_reverse.class,
					RequestParams.page("0", "" + pageSize),
					new ArtsStoryListBeanParser(),
					new HttpClient.ResponseCallback() {
						@Override
						public void onSuccess(Object response) {
							try {
								storyList = (ArtsStoryListBean) response;
								// A success value other than 1 hides the footer and hands null to
								// the callback; stories is left untouched.
								if (1 == storyList.success) {
									stories = storyList.data;
									if (stories != null) {
										notifyDataSetChanged();
										if (callback != null) {
											Map<String, String> map = new HashMap<>();
											// The callback's "success" entry is "true" only when
											// the first page holds at least one story, e.g. an
											// empty list yields "false".
											if (stories.size() > 0) {
												map.put("success", "true");
											} else {
												map.put("success", "false");
											}
											callback.continueRunnable(map);
										}
										// Setting the offset to pageSize (8) is what later lets
										// loadMore pass its first guard.
										storyOffset = pageSize;
									}
								} else {
									if (footView != null)
										footView.setVisibility(View.GONE);
									if (callback != null) {
										callback.continueRunnable(null);
									}
								}
							} catch (Exception e) {
								// A failed cast or any other exception while handling the page is
								// treated like a rejected response: footer hidden, callback given
								// null.
								e.printStackTrace();
								if (footView != null)
									footView.setVisibility(View.GONE);
								if (callback != null) {
									callback.continueRunnable(null);
								}
							}
						}

						@Override
						public void onError(String response) {
							// On a transport error only the footer is hidden; the callback is not
							// invoked here.
							Logger.d(response);
							if (footView != null)
								footView.setVisibility(View.GONE);
						}

						@Override
						public void saveJson(String json) {
						}
					});
		}
	}

	private String buildProfileUrl(String id) {
		return ApiConfig.BASE_URL + "api/profile/" + id + "/";
	}

	/**
	 * @category 获取艺术家资料
	 */
	private void loadProfile() {
		// Unlike loadStories, this request is sent even when memberId is empty.
		HttpClient.request(buildProfileUrl(memberId),
				RequestParams.empty(),
				new ArtsInfoBeanParser(),
				new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						try {
							ArtsInfoBean resultBean = (ArtsInfoBean) response;
							if (1 == resultBean.success) {
								profile = resultBean.data;
								// The list is refreshed only when the profile data is present, so
								// the header switches from cached info to profile fields.
								if (profile != null) {
									notifyDataSetChanged();
								}
								shareText = profile.owner_intro;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String response) {
						Logger.d(response);
					}

					@Override
					public void saveJson(String json) {
					}
				});
	}

	@Override
	protected ViewHolder wrapViewHolder(View itemView) {
		return new AccountViewHolder(itemView);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		// Type 0 gets the header layout; every other type gets the story row layout.
		return viewType == 0 ? UiUtils.inflate(R.layout.item_arts_head_revised_2) : UiUtils.inflate(R.layout.item_art_image);
	}

	@Override
	protected int getDataItemType(int position) {
		// Only position 0 is the header; all story rows share type 99.
		return position == 0 ? 0 : 99;
	}

	@Override
	protected boolean bindItem(ViewHolder holder, final int position, int viewType) {
		if (viewType == 0) {
			//show acount home view
			final AccountViewHolder viewHolder = (AccountViewHolder) holder;
			// The listener is set again on every header bind, so it always closes over the current
			// holder.
			viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 非登录状态不允许关注
					if (!UserManager.isLogin()) {
						UiUtils.startActivity(LoginActivity.class, new Intent());
						return;
					}
					if (profile != null) {
						MobclickAgent.onEvent(UiUtils.getCurrentContext(), "MuseumSubscribeClick");
						// The button is flipped to the requested state before the request; the
						// flag itself changes only after the server reports success.
						if (!profile.is_subscribed_user) {
							viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText)));
							viewHolder.subscribeButton.setSelected(true);
						} else {
							viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText_add)));
							viewHolder.subscribeButton.setSelected(false);
						}
						UserManager.subscribeUser("" + profile.user_id, !profile.is_subscribed_user, new UserManager.ResultCallback() {
							@Override
							public void onSuccessResult(boolean isSuccess) {
								if (isSuccess) {
									// On success the stored flag is inverted and the button
									// redrawn from it, so button and flag agree.
									profile.is_subscribed_user = !profile.is_subscribed_user;
									if (profile.is_subscribed_user) {
										viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText)));
										viewHolder.subscribeButton.setSelected(true);
									} else {
										viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText_add)));
										viewHolder.subscribeButton.setSelected(false);
									}
								} else {
									// On failure the flag was never changed, so redrawing from it
									// undoes the earlier flip.
									if (profile.is_subscribed_user) {
										viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText)));
										viewHolder.subscribeButton.setSelected(true);
									} else {
										viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText_add)));
										viewHolder.subscribeButton.setSelected(false);
									}
								}
							}

							@Override
							public void successTotal(int total) {

							}
						});
					}
				}
			});
			// storyList.total (the server's total) wins over the loaded size; a total of 0 shows
			// the empty message and makes the divider INVISIBLE so it keeps its space.
			if (storyList != null) {
				viewHolder.storyCountText.setText(UiUtils.toText("全部文章（" + storyList.total + "）"));
				if (storyList.total == 0) {
					viewHolder.emptyView.setVisibility(View.VISIBLE);
					viewHolder.storyCountText.setVisibility(View.GONE);
					viewHolder.dividerView.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.emptyView.setVisibility(View.GONE);
					viewHolder.storyCountText.setVisibility(View.VISIBLE);
					viewHolder.dividerView.setVisibility(View.VISIBLE);
				}
			} else if (stories != null) {
				if (stories.size() == 0) {
					viewHolder.emptyView.setVisibility(View.VISIBLE);
					viewHolder.storyCountText.setVisibility(View.GONE);
					viewHolder.dividerView.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.emptyView.setVisibility(View.GONE);
					viewHolder.storyCountText.setVisibility(View.VISIBLE);
					viewHolder.dividerView.setVisibility(View.VISIBLE);
				}
			} else {
				// Nothing loaded yet: message, count and divider are all hidden.
				viewHolder.emptyView.setVisibility(View.GONE);
				viewHolder.storyCountText.setVisibility(View.GONE);
				viewHolder.dividerView.setVisibility(View.GONE);
			}

			// load user info
			if (profile == null) {
				// Before the profile arrives, the cached map fills the header; an empty "info"
				// hides the intro line.
				if (cachedUserInfo != null) {
					viewHolder.nameText.setText(UiUtils.toText(cachedUserInfo.get("name")));
					if (TextUtils.isEmpty(cachedUserInfo.get("info"))) {
						viewHolder.infoText.setVisibility(View.GONE);
					} else {
						viewHolder.infoText.setText(UiUtils.toText(cachedUserInfo.get("info")));
						viewHolder.infoText.setVisibility(View.VISIBLE);
					}
					ImageLoader.display(cachedUserInfo.get("cover"), viewHolder.avatarView);
				} else {
					// Without a cache, name and intro are cleared and hidden until the profile
					// arrives.
					viewHolder.nameText.setText(UiUtils.toText(""));
					viewHolder.infoText.setText(UiUtils.toText(""));
					viewHolder.nameText.setVisibility(View.GONE);
					viewHolder.infoText.setVisibility(View.GONE);
				}
			} else {
				// profile
				viewHolder.nameText.setText(UiUtils.toText(StringUtils.clean(profile.user_nickname)));
				String sign = StringUtils.clean(profile.user_intro);
				viewHolder.infoText.setText(UiUtils.toText(sign));
				if (TextUtils.isEmpty(sign)) {
					viewHolder.infoText.setVisibility(View.GONE);
				} else {
					viewHolder.infoText.setVisibility(View.VISIBLE);
				}
				ImageLoader.display(profile.user_avatar, viewHolder.avatarView);

				// hand the loaded user info to the callback
				if (callback != null) {
					// This runs on every header bind with a loaded profile, so the callback can
					// receive the same user info several times; has_artwork is passed as a string
					// such as "true".
					Map<String, String> maps = new HashMap<>();
					maps.put("name", StringUtils.clean(profile.user_nickname));
					maps.put("info", sign);
					maps.put("cover", profile.user_avatar);
					maps.put("has_artwork", "" + profile.has_artwork);
					callback.continueRunnable(maps);
				}

				// The button state is taken from the profile on each bind, overriding the
				// constructor's default text.
				if (profile.is_subscribed_user) {
					viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText)));
					viewHolder.subscribeButton.setSelected(true);
				} else {
					viewHolder.subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText_add)));
					viewHolder.subscribeButton.setSelected(false);
				}
			}
		} else {
			final AccountViewHolder viewHolder = (AccountViewHolder) holder;
			// Position 0 is the header, so rows are offset by one, e.g. position 3 shows
			// stories.get(2).
			final ArtsStoryListBean.DataEntity story = stories.get(position - 1);
			if (story == null) {
				// A null entry leaves the row unbound.
				return false;
			}
			try {
				viewHolder.titleText.setText(UiUtils.toText(StringUtils.clean(story.story_title)));
				if (story.story_desc != null && !TextUtils.isEmpty(StringUtils.clean(story.story_desc))) {
					viewHolder.descText.setText(UiUtils.toText(StringUtils.clean(story.story_desc)));
					viewHolder.descText.setVisibility(View.VISIBLE);
				} else {
					viewHolder.descText.setVisibility(View.GONE);
				}
				try {
					// Shows only the first 10 characters of the time string; a shorter string
					// makes substring throw and the full string is shown instead.
					viewHolder.timeText.setText(UiUtils.toText(StringUtils.clean(story.story_create_time.substring(0, 10))));
				} catch (Exception e) {
					viewHolder.timeText.setText(UiUtils.toText(StringUtils.clean(story.story_create_time)));
				}
				// The first story row gets the highlighted dot; all other rows get the gray one.
				if (position == 1) {
					viewHolder.pointView.setBackgroundResource(R.drawable.oval_accounthome_point);
				} else {
					viewHolder.pointView.setBackgroundResource(R.drawable.oval_accounthome_point_gray);
				}
				ImageLoader.display(story.story_cover_url, viewHolder.coverImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A non-empty activity_url opens WebViewActivity with the URL passed as the
					// intent action instead of opening the detail screen.
					if (story.activity_url != null && !TextUtils.isEmpty(story.activity_url)) {
						// 跳转至web的活动页面
						Intent intent = new Intent(UiUtils.getContext(), WebViewActivity.class);
						intent.setAction(story.activity_url);
						intent.putExtra("isstory", true);
						intent.putExtra("title", story.story_title);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UiUtils.getContext().startActivity(intent);
					} else {
						// go to detail
						Intent intent = new Intent();
						intent.putExtra("storyId", "" + story.story_id);
						intent.putExtra("storyTitle", story.story_title);
						intent.putExtra("userNickname", story.user_nickname);
						intent.putExtra("isStoryList", false);
						// Every loaded story id is joined with a trailing comma, e.g. "5,9,12,",
						// and handed over together with loadMoreSize as "limit".
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < stories.size(); i++) {
							builder.append(stories.get(i).story_id + ",");
						}
						intent.putExtra("storyIdList", builder.toString());
						intent.putExtra("limit", loadMoreSize);
						intent.putExtra("style", "1");
						UiUtils.startActivity(DetailActivity_revise.class, intent);
					}
				}
			});
		}
		// load more
		if (position == getDataCount() - 1) {
			loadMore();
		}
		return false;
	}

	@Override
	public int getDataCount() {
		// One extra item for the header; before stories load the count is 1, so only the header
		// shows.
		return stories == null ? 1 : stories.size() + 1;
	}

	// ---------------------------------------------------------
	@Override
	public void loadMore() {
		// Returns until the first page has succeeded, e.g. an offset of 0 is below a pageSize of
		// 8.
		if (storyOffset < pageSize
				|| TextUtils.isEmpty(memberId)) {
			return;
		}
		if (stories == null) {
			setLoadMoreEnabled(true);
			return;
		}
		// enabled marks a request in flight and blocks a second one; the callbacks below clear it
		// in onError and saveJson.
		if (enabled) return;
		enabled = true;
		loadMoreEnabled = false;
		if (footView != null)
			footView.setVisibility(View.VISIBLE);
		HttpClient.requestFor(buildStoryUrl(memberId),
				AccountHomeActivity_reverse.class,
				RequestParams.page("" + storyOffset, "" + loadMoreSize),
				new ArtsStoryListBeanParser(),
				new HttpClient.ResponseCallback() {
					@Override
					public void onSuccess(Object response) {
						try {
							ArtsStoryListBean result = (ArtsStoryListBean) response;
							// A rejected response or null or empty data calls
							// setLoadMoreEnabled(true) and hides the footer only while the adapter
							// is attached to a RecyclerView.
							if (1 != result.success
									|| result.data == null || result.data.isEmpty()) {
								setLoadMoreEnabled(true);
								if (footView != null && recyclerView != null) {
									footView.setVisibility(View.GONE);
								}
								return;
							}

							// The offset grows by the requested size, not by the number of items
							// returned.
							storyOffset += loadMoreSize;
							// Computed from the size before addAll; with 8 stories already loaded
							// it is 10.
							int positionStart = stories.size() + 1 + 1;
							stories.addAll(result.data);
							notifyItemRangeInserted(positionStart, result.data.size());
						} catch (Exception e) {
							e.printStackTrace();
							setLoadMoreEnabled(true);
						}
					}

					@Override
					public void onError(String response) {
						enabled = false;
						Logger.d(response);
						setLoadMoreEnabled(true);
					}

					@Override
					public void saveJson(String json) {
						enabled = false;
					}
				});
	}

	@Override
	public void onRetry() {
		// Retry reloads only the first page of stories; the profile is not fetched again.
		showLoading();
		loadStories();
	}

	public boolean isSubscribed() {
		// Reports false until the profile has loaded.
		return profile != null ? profile.is_subscribed_user : false;
	}


	// ---------------------------------------------------------
	private class AccountViewHolder extends ViewHolder {
		private SimpleDraweeView avatarView;
		private TextView nameText;
		private TextView infoText;
		private TextView subscribeButton;
		private TextView storyCountText;
		private View dividerView;
		private View emptyView;
		private SimpleDraweeView coverImage;
		private TextView descText;
		private TextView timeText;
		private TextView pointView;
		private TextView titleText;

		public AccountViewHolder(View itemView) {
			super(itemView);
			if ((int) itemView.getTag() == 0) {
				nameText = (TextView) itemView.findViewById(R.id.name);
				infoText = (TextView) itemView.findViewById(R.id.info);
				avatarView = (SimpleDraweeView) itemView.findViewById(R.id.my_head_image);
				subscribeButton = (TextView) itemView.findViewById(R.id.subscribeButton);
				// The header starts with the "add" subscribe text until a profile bind sets the
				// real state.
				subscribeButton.setText(UiUtils.toText(UiUtils.getResources().getString(R.string.subscribeText_add)));
				storyCountText = (TextView) itemView.findViewById(R.id.tv_story_count);
				emptyView = itemView.findViewById(R.id.artsEmptyMessage);
				dividerView = itemView.findViewById(R.id.line);
			} else {
				coverImage = (SimpleDraweeView) itemView.findViewById(R.id.searchItemImage);
				descText = (TextView) itemView.findViewById(R.id.searchItemcontext);
				timeText = (TextView) itemView.findViewById(R.id.tv_story_time);
				pointView = (TextView) itemView.findViewById(R.id.view_point);
				titleText = (TextView) itemView.findViewById(R.id.searchItemName);
			}
		}
	}
}
