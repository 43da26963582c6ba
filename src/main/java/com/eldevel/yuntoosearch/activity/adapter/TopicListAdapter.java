/*
 * Shows a paged list of topics, each row with a cover, title, formatted time and optional
 * description; a tap opens the topic through UserManager.openSubject. The constructor first fills
 * the list from JSON cached in preferences, then requests a fresh first page of firstPageSize
 * entries. saveJson writes that response back to the cache for the next start. loadMore then
 * requests pages of pageSize from offset loadedCount and appends them. Rows entering below the
 * last animated position slide in through an animated top padding.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.LoadingFooter;
import com.eldevel.yuntoosearch.bean.FindListBean.DataEntity.SubjectsEntity;
import com.eldevel.yuntoosearch.bean.TopicListBean;
import com.eldevel.yuntoosearch.bean.parser.TopicListBeanParser;
import com.eldevel.yuntoosearch.utils.JsonUtils;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.http.HttpClient;
import com.eldevel.yuntoosearch.utils.http.api.ApiConfig;
import com.eldevel.yuntoosearch.utils.http.api.params.RequestParams;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;
import com.eldevel.yuntoosearch.view.pullrefreshlayout.RefreshLayout2;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseRecyclerViewAdapter {

	private RefreshLayout2 refreshLayout;

	private final String subjectsUrl = ApiConfig.baseUrl + "api/subject/";
	/**
	 * Offset for the next page: firstPageSize after the first page, then plus pageSize per
	 * appended page, so 8, 14, 20.
	 */
	private int loadedCount = 0;
	private int pageSize = 6;
	private int firstPageSize = 8;
	private List<SubjectsEntity> subjects = new ArrayList<SubjectsEntity>();
	/**
	 * Only rows bound at a position above this marker animate. Starting at 1 keeps positions 0 and
	 * 1 still.
	 */
	private int lastAnimatedPosition = 1;
	private LoadingFooter loadListener;

	public TopicListAdapter(RefreshLayout2 refreshLayout) {
		this.refreshLayout = refreshLayout;
		setHeadView(UiUtils.inflate(R.layout.nullview));

		setFootView(UiUtils.inflate(R.layout.item_foot_loadingview));

		// The cached response is the raw JSON that saveJson stored under the same key.
		String topics = UserManager.getPrefs().getString("CACHE_TOPIC_LIST", "");
		if (!TextUtils.isEmpty(topics)) {
			try {
				TopicListBean bean = JsonUtils.fromJson(topics, TopicListBean.class);
				if (1 == bean.success) {
					subjects.clear();
					subjects.addAll(bean.data);
					if (subjects == null || subjects.size() == 0) {
						showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
					} else {
						notifyDataSetChanged();
						// loadedCount is set to firstPageSize whatever number of entries arrived;
						// this is what allows loadMore to run.
						loadedCount = firstPageSize;
					}
				} else {
					if (footView != null) {
						showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
					}
				}
			} catch (Exception e) {
				if (footView != null) {
					showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
				}
			}
		}
		loadFirstPage();
	}

	/**
	 * Accepts data indexes 0 to size-1 and scrolls one past the index except for the last. With 10
	 * topics, index 3 scrolls to 4 and index 9 scrolls to 9.
	 */
	public void scrollToNext(int position) {
		if (position > -1 && subjects != null && position < subjects.size()) {
			if (position == subjects.size() - 1) {
				recyclerView.smoothScrollToPosition(position);
			} else {
				recyclerView.smoothScrollToPosition(position + 1);
			}
		}
	}

	private synchronized void loadFirstPage() {
		// Uses the same two-argument form that loadMore fills with loadedCount and pageSize, here
		// starting at "0".
		RequestParams params = RequestParams.create("0", firstPageSize + "");
		HttpClient.request(subjectsUrl, params, new TopicListBeanParser(), new HttpClient.ResponseCallback() {

			@Override
			public void onSuccess(Object result) {
				if (loadListener != null) {
					loadListener.dismiss();
				}
				try {
					TopicListBean bean = (TopicListBean) result;
					if (1 == bean.success) {
						// Clearing first makes a fresh first page replace the cached entries
						// instead of repeating them.
						subjects.clear();
						subjects.addAll(bean.data);
						if (subjects == null || subjects.size() == 0) {
							notifyDataSetChanged();
							showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
						} else {
							notifyDataSetChanged();
							loadedCount = firstPageSize;
						}
					} else {
						if (footView != null) {
							showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
						}
					}
				} catch (Exception e) {
					if (footView != null) {
						showNoMore(UiUtils.getString(R.string.reloadTip_nodata));
					}
				}
			}

			@Override
			public void onError(String error) {
				if (loadListener != null) {
					loadListener.dismiss();
				}
				if (null != refreshLayout) {
					refreshLayout.setRefreshing(false);
				}
				// Hides the loading footer before showing the reload prompt in its place.
				if (footView != null) {
					footView.setVisibility(View.GONE);
					showNoMore(UiUtils.getString(R.string.reloadTip));
				}
			}

			@Override
			public void saveJson(String json) {
				// commit writes synchronously, so the next constructor can show this list before
				// its own request returns.
				UserManager.getPrefs().edit().putString("CACHE_TOPIC_LIST", json).commit();
				if (null != refreshLayout) {
					refreshLayout.setRefreshing(false);
				}
			}

		});

	}

	@Override
	protected ViewHolder wrapViewHolder(View convertView) {
		return new TopicViewHolder(convertView);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return UiUtils.inflate(R.layout.item_topic_new);
	}

	@Override
	protected int getDataItemType(int position) {
		// All rows share type 99 and the single item_topic_new layout.
		return 99;
	}

	@Override
	protected boolean bindItem(ViewHolder holder, final int position, int viewType) {
		TopicViewHolder myholder = (TopicViewHolder) holder;
		// animate
		if (position > lastAnimatedPosition) {
			holder.itemView.setBackgroundColor(0);
			final int padding = UiUtils.getDimenPixels(R.dimen.base100dp);
			holder.itemView.setPadding(0, padding, 0, 0);
			ValueAnimator animator = ValueAnimator.ofInt(padding, 0).setDuration(1000);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					holder.itemView.setPadding(0, value, 0, 0);
				}
			});
			animator.start();
		}
		if (position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
		}
		try {
			SubjectsEntity item = subjects.get(position);
			ImageLoader.load(item.cover, myholder.cover);
			myholder.titleView.setText(UiUtils.nonNullText(StringUtils.nullToEmpty(item.subject_name)));
			// formatDate may return null, which is shown as an empty time.
			String timepub = UserManager.formatDate(item.update_time);
			myholder.timeView.setText(UiUtils.nonNullText(timepub == null ? "" : timepub));
			// An empty or null description hides the view, so a recycled row never keeps an old
			// description.
			if (TextUtils.isEmpty(item.description)) {
				myholder.descriptionView.setVisibility(View.GONE);
			} else {
				myholder.descriptionView.setText(UiUtils.nonNullText(StringUtils.nullToEmpty(item.description)));
				myholder.descriptionView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looks the entry up at click time using the position captured when the row was
				// bound.
				SubjectsEntity entity = subjects.get(position);
				UserManager.openSubject(entity.url, entity.subject_name, entity.cover, entity.id + "");
			}
		});
		return false;
	}

	@Override
	public int getDataCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public void loadMore() {

		// Nothing is requested until a first page, fresh or cached, has set loadedCount.
		if (loadedCount < firstPageSize) {
			return;
		}

		if (subjects == null) {
			setLoadMoreEnabled(true);
		} else {
			if (enabled)
				return;

			// enabled marks a request in flight; onError and saveJson clear it again.
			enabled = true;
			loadMoreEnabled = false;
			if (footView != null) {
				footView.setVisibility(View.VISIBLE);
			}

			RequestParams params = RequestParams.create(loadedCount + "", pageSize + "");
			HttpClient.request(subjectsUrl, params, new TopicListBeanParser(), new HttpClient.ResponseCallback() {

				@Override
				public void onSuccess(Object result) {
					try {
						TopicListBean bean = (TopicListBean) result;
						if (1 == bean.success && bean.data != null && !bean.data.isEmpty()) {
							// Advances by pageSize, not by the number of entries actually
							// returned.
							loadedCount += pageSize;
							// Reports the inserted range one past the current size for the header
							// row, so with 8 topics the new rows are announced from position 9.
							int insertStartPosition = subjects.size() + 1;
							subjects.addAll(bean.data);
							notifyItemRangeInserted(insertStartPosition, bean.data.size());
						} else {
							// An unsuccessful or empty page re-enables load-more and hides the
							// footer when both views exist and the list holds items.
							setLoadMoreEnabled(true);
							if (footView == null || recyclerView == null || getDataCount() == 0) {
								return;
							}
							footView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						setLoadMoreEnabled(true);
					}
				}

				@Override
				public void onError(String error) {
					enabled = false;
					Logger.d(error);
					setLoadMoreEnabled(true);
				}

				@Override
				public void saveJson(String json) {
					// Page responses are not cached, unlike the first page; receiving one only
					// clears the in-flight flag.
					enabled = false;
				}

			});
		}
	}

	@Override
	public void onRetry() {
		showLoading();
		loadFirstPage();
	}

	private class TopicViewHolder extends ViewHolder {

		private SimpleDraweeView cover;
		private TextView titleView;
		private YT_TextView descriptionView;
		private YT_TextView timeView;

		public TopicViewHolder(View itemView) {
			super(itemView);
			int viewType = (int) itemView.getTag();
			// Every row starts white; bindItem clears this for rows it animates.
			itemView.setBackgroundColor(UiUtils.getColor(R.color.colorWhiteS));
			cover = (SimpleDraweeView) itemView.findViewById(R.id.topicItem_image);
			titleView = (TextView) itemView.findViewById(R.id.topicItem_info_title);
			descriptionView = (YT_TextView) itemView.findViewById(R.id.topicItem_info_1);
			timeView = (YT_TextView) itemView.findViewById(R.id.item_time);
		}

	}

}
