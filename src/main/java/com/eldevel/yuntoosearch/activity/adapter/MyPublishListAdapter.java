/*
 * Loads the user's published stories from the member story endpoint and shows them as
 * cover-and-title cards in a staggered grid, with long-press to delete. The constructor sets a
 * header and a full-span footer, then requests the first loadThreshold (7) stories; loadMore
 * appends pages of pageSize (4) from the number of stories held. selectedPosition picks the one
 * card that shows its delete icon, and a confirmed delete removes the story locally only when the
 * server reports success = 1. Tapping a card opens the detail screen with the ids of all loaded stories.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.activity.DetailActivity_revise;
import com.eldevel.yuntoosearch.bean.MyPublishListBean;
import com.eldevel.yuntoosearch.bean.UserInfo;
import com.eldevel.yuntoosearch.bean.parser.MyPublishListBeanParser;
import com.eldevel.yuntoosearch.event.LoadedEvent;
import com.eldevel.yuntoosearch.event.PublicationDeletedEvent;
import com.eldevel.yuntoosearch.event.ItemRemovedEvent;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyPublishListAdapter extends BaseRecyclerViewAdapter {
	private List<MyPublishListBean.DataEntity> storyList;
	private final String apiUrl = ApiConfig.BASE_URL + "api/member/story/";

	/**
	 * Position of the card showing its delete icon; -1 means none, so at most one card is
	 * selected.
	 */
	private int selectedPosition = -1;

	/**
	 * Count that gates paging: 7 after the first load, then 11, 15 and so on.
	 */
	private int loadedCount = 0;
	private int pageSize = 4;
	private int loadThreshold = 7;

	public MyPublishListAdapter() {
		// set header view
		View headView = UiUtils.inflate(R.layout.nullview);
		setHeadView(headView);

		// set loading footer view
		StaggeredGridLayoutManager.LayoutParams layoutParams_Footer = new StaggeredGridLayoutManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Makes the footer span every grid column instead of taking one cell.
		layoutParams_Footer.setFullSpan(true);
		View footView = UiUtils.inflate(R.layout.item_foot_loadingview);
		footView.setLayoutParams(layoutParams_Footer);
		setFootView(footView);

		// Called after setFootView, so the footer is visible during the first load.
		loadFirstPage();
	}

	private void loadFirstPage() {
		// 需要loading时
		if (null != footView)
			footView.setVisibility(View.VISIBLE);

		HttpClient.requestAndParse(apiUrl, UserInfo.class, RequestParams.ofPage("0", "" + loadThreshold), new MyPublishListBeanParser(), new HttpClient.ResponseCallback() {
			@Override
			public void saveJson(String json) {
				EventBus.getDefault().post(new LoadedEvent(true));
			}

			@Override
			public void onSuccess(Object obj) {
				try {
					MyPublishListBean bean = (MyPublishListBean) obj;
					if (1 == bean.success) {
						storyList = bean.data;
						if (null != storyList) {
							notifyDataSetChanged();
							// Set only when a list was stored, so loadMore stays off if the first
							// load brought no data.
							loadedCount = loadThreshold;
						}
					} else {
						if (null != footView) {
							// A non-1 success or a parse failure shows the no-data tip; a network
							// error shows the reload tip instead.
							showTip(UiUtils.getString(R.string.reloadTip_nodata));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != footView) {
						showTip(UiUtils.getString(R.string.reloadTip_nodata));
					}
				}
			}

			@Override
			public void onError(String msg) {
				Logger.logError(msg);
				if (null != footView) {
					showTip(UiUtils.getString(R.string.reloadTip));
				}
				EventBus.getDefault().post(new LoadedEvent(true));
			}
		});
	}

	@Override
	protected ViewHolder wrapViewHolder(View convertView) {
		return new PublishViewHolder(convertView);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return UiUtils.inflate(R.layout.item_collect_story);
	}

	@Override
	protected int getDataItemType(int position) {
		return 99;
	}

	@Override
	protected boolean bindItem(ViewHolder holder, final int position, int type) {
		final PublishViewHolder viewHolder = (PublishViewHolder) holder;
		final MyPublishListBean.DataEntity entity = storyList.get(position);

		viewHolder.titleView.setText(UiUtils.formatText(StringUtils.safeString(entity.story_title)));

		ImageLoader.load(entity.story_cover, viewHolder.coverView);

		// Visibility is set on every bind because holders are reused between positions.
		if (selectedPosition == position) {
			viewHolder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteIcon.setVisibility(View.GONE);
		}

		viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				selectedPosition = position;
				viewHolder.deleteIcon.setVisibility(View.VISIBLE);
				// Redraws every card so the one selected before hides its icon.
				notifyDataSetChanged();
				return true;
			}
		});

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != entity) {
					Intent intent = new Intent();

					intent.putExtra("storyId", "" + entity.story_id);
					intent.putExtra("isStoryList", false);

					// Joins the ids of every loaded story with a trailing comma, for example
					// "12,15,20,", and passes pageSize as limit.
					StringBuilder stringBuilder = new StringBuilder();
					for (int i = 0; i < storyList.size(); i++) {
						stringBuilder.append(storyList.get(i).story_id + ",");
					}

					intent.putExtra("storyIdList", stringBuilder.toString());
					intent.putExtra("limit", pageSize);
					intent.putExtra("style", "1");

					UiUtils.startActivityWithIntent(DetailActivity_revise.class, intent);
				}
			}
		});
		viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.showConfirmDialog("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != entity) {
							// Builds the delete URL for this story; this local apiUrl hides the
							// field.
							String apiUrl = ApiConfig.BASE_URL + "api/story/" + entity.story_id + "/delete/";

							HttpClient.request(apiUrl, RequestParams.create(), new HttpClient.ResponseCallback() {
								@Override
								public void onSuccess(Object result) {
								}

								@Override
								public void onError(String errMsg) {
									UiUtils.showToast("删除失败");
								}

								@Override
								public void saveJson(String json) {
									// The result is read here from the raw JSON success field,
									// because onSuccess does nothing; any parse error shows the
									// failure toast.
									try {
										JSONObject jsonObject = new JSONObject(json);
										int success = jsonObject.getInt("success");

										if (success == 1) {
											UiUtils.showToast("删除成功");
											selectedPosition = -1;
											// Removes by the position captured at bind time and
											// clears the selection; an empty list then shows the
											// no-data tip.
											storyList.remove(position);
											notifyDataSetChanged();

											EventBus.getDefault().post(new ItemRemovedEvent());

											EventBus.getDefault().post(new PublicationDeletedEvent());

											if (storyList.size() == 0) {
												showTip(UiUtils.getString(R.string.reloadTip_nodata));
											}

										} else {
											UiUtils.showToast("删除失败");
										}
									} catch (Exception e) {
										UiUtils.showToast("删除失败");
									}
								}
							});
						}
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling clears the selection and hides the icon.
						selectedPosition = -1;
						notifyDataSetChanged();
					}
				});
			}
		});

		return false;
	}

	@Override
	public int getDataCount() {
		return storyList == null ? 0 : storyList.size();
	}

	@Override
	public void loadMore() {

		// 目前加载消息少于“分页总数”时不启动第二次的获取
		if (loadedCount < loadThreshold)
			return;
		// 列表为空
		if (null == storyList) {
			setLoadMoreEnabled(true);
		} else if (!enabled) {
			enabled = true;
			loadMoreEnabled = false;

			// loading view
			if (null != footView) {
				footView.setVisibility(View.VISIBLE);
			}

			// API
			HttpClient.requestAndParse(apiUrl, UserInfo.class,
					RequestParams.ofPage(storyList.size() + "", pageSize + ""), new MyPublishListBeanParser(),
					new HttpClient.ResponseCallback() {
						@Override
						public void saveJson(String json) {
							enabled = false;
						}

						@Override
						public void onSuccess(Object obj) {
							try {
								MyPublishListBean bean = (MyPublishListBean) obj;
								if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
									loadedCount = loadedCount + pageSize;

									// The +1 skips the header row, the same as in the message
									// list.
									int curSize = storyList.size() + 1;
									storyList.addAll(bean.data);
									notifyItemRangeInserted(curSize, bean.data.size());
								} else {
									setLoadMoreEnabled(true);
									if (null != footView && null != recyclerView && getDataCount() > 0) {
										footView.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								setLoadMoreEnabled(true);
							}
						}

						@Override
						public void onError(String msg) {
							enabled = false;
							Logger.logError(msg);
							setLoadMoreEnabled(true);
						}
					});
		}
	}

	@Override
	public void onRetry() {
		showLoading();
		loadFirstPage();
	}

	private class PublishViewHolder extends ViewHolder {
		private SimpleDraweeView coverView;
		private TextView titleView;
		private ImageView deleteIcon;

		public PublishViewHolder(View convertView) {
			super(convertView);
			// The tag must be an Integer, or the cast fails.
			int position = (int) convertView.getTag();

			coverView = (SimpleDraweeView) convertView.findViewById(R.id.searchItemImage);
			titleView = (TextView) convertView.findViewById(R.id.tv_title);
			deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_collect);
		}
	}

}
