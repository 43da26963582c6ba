/*
 * Provides the shared RecyclerView adapter frame: adapter position 0 is always a header, the last
 * position is always a footer, and the positions between are passed to the subclass as data
 * positions through toDataPosition. Subclasses supply the data count, item types, item views,
 * holders and binding, while this class routes creation and binding by type and caches the header
 * and footer views. Paging is triggered when the footer is bound or when a scroll settles on it,
 * and the footer also serves as a status area refilled by showLoading and showNoMore.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.base.ItemClickListener;
import com.eldevel.yuntoosearch.utils.Logger;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.PageSwitchHelper;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter {
	/**
	 * The fixed types are negative so they stay apart from the positive item types the subclasses
	 * here return from getDataItemType.
	 */
	protected final int headerType = -2;
	protected final int footType = -3;
	protected final int emptyType = -1;
	protected final int placeholderType = -4;
	
	protected boolean enabled = false;

	/**
	 * True while the footer holds the no-more tip; the delayed hide in setLoadMoreEnabled checks
	 * it so that tip stays on screen.
	 */
	private boolean noMoreShown = false;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder b, int position) {
		bindHolder((ViewHolder) b, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
		return createHolder(p, viewType);
	}

	/**
	 * Header and footer views are created once and then reused for every later holder of that
	 * type, so a view given to setHeadView or setFootView is the one shown. A null view, such as
	 * an unknown type from createItemView, falls back to an empty layout. The type is stored as
	 * the view's tag, which subclass holders read back.
	 */
	public ViewHolder createHolder(ViewGroup p, int viewType) {
		View view = null;
		if (viewType == headerType) {
			if (headView != null) {
				view = headView;
			} else {
				view = UiUtils.inflate(R.layout.nullview);
				headView = view;
			}
		} else if (viewType == footType) {
			if (footView != null) {
				view = footView;
			} else {
				view = UiUtils.inflate(R.layout.item_foot_loadingview);
				footView = view;
			}
		} else if (viewType == emptyType) {
			view = UiUtils.inflate(R.layout.nullview);
		} else {
			view = createItemView(p, viewType);
		}
		if (view == null) {
			view = UiUtils.inflate(R.layout.nullview);
		}
		view.setTag(viewType);
		return wrapViewHolder(view);
	}

	protected abstract ViewHolder wrapViewHolder(View view);

	protected abstract View createItemView(ViewGroup parent, int viewType);
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	protected synchronized void loadMore() {
	}

	protected abstract int getDataItemType(int dataPosition);

	@Override
	public int getItemViewType(int position) {
		// Example with three data items: getItemCount is 5, position 0 is the header, 4 is the
		// footer, and positions 1 to 3 ask the subclass about data positions 0 to 2.
		return position == 0 ? headerType
				: position == getItemCount() - 1 ? footType
						: getDataItemType(toDataPosition(position));
	}
	protected abstract boolean bindItem(ViewHolder holder, int dataPosition,
			int itemViewType);

	protected void onHeaderBound() {
	}

	protected void onFootBound() {
	}

	/**
	 * Binding the footer also calls loadMore, so bringing the footer into view requests more data.
	 * The generic click listener, which forwards to itemClickListener, is attached only when
	 * bindItem returns true.
	 */
	public void bindHolder(final ViewHolder holder, final int position) {
		final int itemViewType = getItemViewType(position);
		if (itemViewType == headerType) {
			onHeaderBound();
			return;
		}
		if (itemViewType == footType) {
			onFootBound();
			loadMore();
			return;
		}
		if (itemViewType == emptyType) {
			return;
		}
		if (bindItem(holder, toDataPosition(position), itemViewType)) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v,
								holder);
					}
				}
			});
		}
		try {
			holder.itemView.requestLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 数据项加上头部和尾部
	@Override
	public int getItemCount() {
		// The two extra slots exist even with no data, so an empty list still counts 2, which
		// showNoMore tests for.
		return getDataCount() + 2;
	}

	public abstract int getDataCount();

	public void setHeadView(View head) {
		this.headView = head;
		this.notifyItemChanged(0);
	}
	public void setHeaderView(View head) { setHeadView(head); }

	public View getHeadView() {
		return headView;
	}
	public View getHeaderView() { return headView; }

	/**
	 * footView must not be null, since its visibility is set before the change is announced.
	 */
	public void setFootView(View footView) {
		this.footView = footView;
		footView.setVisibility(View.VISIBLE);
		this.notifyItemChanged(getItemCount() - 1);
	}
	public void setFooterView(View footView) { setFootView(footView); }

	public View getFootView() {
		return footView;
	}

	/**
	 * Stores the list and replaces its single scroll listener. When a scroll state change finds
	 * the footer as the last visible item: with loadMoreEnabled set and the first child not flush
	 * with the top, the list scrolls back so the footer leaves view, the footer is hidden, and
	 * loadMoreEnabled is cleared 5.5 seconds later; otherwise loadMore is called.
	 */
	public void attachRecyclerView(final RecyclerView rv) {
		this.recyclerView = rv;
		rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int scrollState) {
				try {
					// 如果没有尾部，退出
					if (footView == null || rv == null)
						return;
					final int[] positions;
					boolean isFooterPosition = false;
					if (rv.getLayoutManager() instanceof LinearLayoutManager) {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv
								.getLayoutManager();
						// 获取最后一个可见view的位置
						final int lastItemPosition = linearLayoutManager
								.findLastVisibleItemPosition();
						isFooterPosition = lastItemPosition == (getItemCount() - 1);
					} else if (rv.getLayoutManager() instanceof StaggeredGridLayoutManager) {
						StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) rv
								.getLayoutManager();
						positions = staggeredGridLayoutManager
								.findLastVisibleItemPositions(null);
						// 获取最后一个可见view的位置
						final int lastItemPosition = positions.length == 2 ? (Math
								.max(positions[0], positions[1])) : (-1);
						isFooterPosition = lastItemPosition == (getItemCount() - 1);
					}

					// 判断是否滚动到底部
					if (isFooterPosition) {
						if (loadMoreEnabled) {
							if (isNotAtTop()) {
								// Example: list height 1000 and footer top 880 give 120, so the
								// content scrolls back 120 px toward the start.
								int offset = rv.getHeight()
										- footView.getTop();
								rv.smoothScrollBy(0, -offset);
								footView.setVisibility(View.GONE);
								if (resetLoadingRunnable == null) {
									resetLoadingRunnable = new Runnable() {
										public void run() {
											loadMoreEnabled = false;
										}
									};
								}
								// Removing before posting keeps one pending reset and restarts its
								// delay on each hit.
								UiUtils.removeCallbacks(resetLoadingRunnable);
								UiUtils.postDelayed(resetLoadingRunnable, 5500);
							}
						} else {
							loadMore();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void setRecyclerView(RecyclerView rv) { attachRecyclerView(rv); }

	/**
	 * Looks at child index 0, the first attached child, and reports whether its top edge is off
	 * zero; no list or no children reports false.
	 */
	private boolean isNotAtTop() {
		boolean isNotAtTop = false;
		if (recyclerView != null) {
			View lastView = recyclerView.getChildAt(0);
			if (lastView != null) {
				Logger.debug("top --> " + lastView.getTop());
				isNotAtTop = lastView.getTop() != 0;
			}
		}
		return isNotAtTop;
	}

	/**
	 * Puts a 40 dp loading view into the footer's footViewLayout, clears noMoreShown and hides the
	 * footer; if the footer lacks that layout the exception is only printed.
	 */
	protected void showLoading() {
		try {
			RelativeLayout footLayout = (RelativeLayout) footView
					.findViewById(R.id.footViewLayout);
			footLayout.removeAllViews();
			View emptyLoadingView = UiUtils
					.inflate(R.layout.item_loadingview);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					UiUtils.dp(40), UiUtils.dp(40));
			emptyLoadingView.setLayoutParams(params);
			PageSwitchHelper.applyTo(emptyLoadingView);
			footLayout.addView(emptyLoadingView);
			noMoreShown = false;
			footView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void resetLoadState() { showLoading(); }

	/**
	 * Acts only with no data, when the count is 2. It fills the footer with a tip, using a
	 * built-in retry prompt when failTip is empty, wires its click to onRetry, sizes it to screen
	 * width by two thirds of screen height (1920 px gives 1280), and shows the footer.
	 */
	protected void showNoMore(String failTip) {
		try {
			if (getItemCount() <= 2) {
				RelativeLayout footLayout = null;
				try {
					footLayout = (RelativeLayout) footView
							.findViewById(R.id.footViewLayout);
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				footLayout.removeAllViews();
				View tempView = UiUtils.inflate(
						R.layout.item_nomore);
				((TextView) tempView.findViewById(R.id.tipText))
						.setText(UiUtils
								.toText(TextUtils.isEmpty(failTip) ? "点击屏幕，重新加载"
										: failTip));
				tempView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRetry();
					}
				});
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						UiUtils.getScreenWidth(),
						(int) (UiUtils.getScreenHeight() / 1.5));
				tempView.setLayoutParams(params);
				PageSwitchHelper.applyTo(tempView);
				footLayout.addView(tempView);
				noMoreShown = true;
				footView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}
	protected void showEmptyTip(String tip) { showNoMore(tip); }
	protected void showReloadTip(String tip) { showNoMore(tip); }
	protected void showTip(String tip) { showNoMore(tip); }
	protected void showFooterTip(String tip) { showNoMore(tip); }

	// 位置0是头部
	private int toDataPosition(int position) {
		return position - 1;
	}

	/**
	 * Enabling also schedules a check one second later that hides a visible footer unless it holds
	 * the no-more tip; disabling only clears the flag.
	 */
	protected void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		if (enabled) {
			try {
				UiUtils.postDelayed(new Runnable() {
					public void run() {
						if (footView.getVisibility() == View.VISIBLE
								&& !noMoreShown) {
							footView.setVisibility(View.GONE);
						}
					}
				}, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected void showLoadFailed(boolean noMore) { setLoadMoreEnabled(noMore); }
	protected void setLoadMoreEnd(boolean noMore) { setLoadMoreEnabled(noMore); }
	protected void setNoMoreData(boolean noMore) { setLoadMoreEnabled(noMore); }
	protected void setLoadFinished(boolean noMore) { setLoadMoreEnabled(noMore); }

	/**
	 * Called when the no-more tip is clicked; the base calls refresh, so subclasses override either to
	 * reload.
	 */
	public void onRetry() {
		refresh();
	}
	public void refresh() { }

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View v) {
			super(v);
		}
	}

	protected View footView;
	protected View headView;
	protected RecyclerView recyclerView;
	private Runnable resetLoadingRunnable;
	protected boolean loadMoreEnabled = false;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private ItemClickListener itemClickListener;
}
