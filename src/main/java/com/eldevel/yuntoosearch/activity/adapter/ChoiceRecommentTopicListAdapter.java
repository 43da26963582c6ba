/*
 * Lists the topics given at construction as cards with cover, title, update time and a shortened
 * description, each opening its topic on tap. An empty header and a spacer footer frame the items.
 * The data count reserves two slots beyond the topics, data position p in 1..size shows
 * topics[p-1], and slots outside that range become empty items.
 */
package com.eldevel.yuntoosearch.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntoosearch.R;
import com.eldevel.yuntoosearch.bean.HomeListBeanV2;
import com.eldevel.yuntoosearch.utils.StringUtils;
import com.eldevel.yuntoosearch.utils.TextMeasure;
import com.eldevel.yuntoosearch.utils.UiUtils;
import com.eldevel.yuntoosearch.utils.UserManager;
import com.eldevel.yuntoosearch.utils.image.ImageLoader;
import com.eldevel.yuntoosearch.view.YT_TextView;

import java.util.List;

public class ChoiceRecommentTopicListAdapter extends BaseRecyclerViewAdapter {
	private final int topType = 6;

	public ChoiceRecommentTopicListAdapter(List<HomeListBeanV2.DataEntity> topics) {
		super();
		//设置头部view
		setHeadView(UiUtils.inflate(R.layout.nullview));
		//设置尾部view
		setFootView(UiUtils.inflate(R.layout.width15dpview));
		// The caller's list is kept by reference.
		this.topics = topics;

	}

	@Override
	protected ViewHolder wrapViewHolder(View view) {
		return new TopicViewHolder(view);
	}

	@Override
	protected View createItemView(ViewGroup parent, int viewType) {
		return UiUtils.inflate(R.layout.item_home_image_card_topic_list_item);
	}

	@Override
	protected int getDataItemType(int position) {
		// Example with 3 topics: data count 5, item count 7; data positions 1 to 3 show topics 0
		// to 2, while 0 and 4 are empty items the base leaves unbound.
		return position > 0 && position <= topics.size() ? topType : emptyType;
	}

	@Override
	protected boolean bindItem(ViewHolder holder, final int position,
			int itemViewType) {
		TopicViewHolder topicHolder = (TopicViewHolder) holder;
		switch (itemViewType) {
		case topType:
			ImageLoader.load(topics.get(position-1).item_cover_url, topicHolder.coverImage);
			topicHolder.titleText.setText(UiUtils
					.toText(StringUtils.clean(topics.get(position - 1).item_title)));
			topicHolder.timeText.setText(UiUtils
					.toText(UserManager.formatTime(topics.get(position - 1).update_time)));
			//如果话题的描述为空 则将两个描述的布局隐藏
			if (TextUtils.isEmpty(topics.get(position - 1).item_description)){
				topicHolder.infoText1.setVisibility(View.GONE);
				topicHolder.infoText2.setVisibility(View.GONE);
			}else {
				topicHolder.infoText1.setVisibility(View.VISIBLE);
				// TextMeasure.ellipsize gets infoText1, the cleaned description and the cover's
				// measured width less 45 dp; its cleaned result goes into infoText2, which is
				// hidden when that result is empty.
				String line1 = StringUtils.clean(TextMeasure.ellipsize(
						topicHolder.infoText1,
						StringUtils.clean(topics.get(position - 1).item_description),
						topicHolder.coverImage.getMeasuredWidth()
						- UiUtils.dimenPx(R.dimen.base45dp)));

				if (TextUtils.isEmpty(line1)) {
					topicHolder.infoText2.setVisibility(View.GONE);
				} else {
					topicHolder.infoText2.setVisibility(View.VISIBLE);
					topicHolder.infoText2.setText(UiUtils.toText(line1));
				}

			}
		
			break;

		default:
			break;
		}
		// The listener captures this position, so a tap opens the topic bound here; the base adds
		// none since this returns false.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserManager.openTopic(
						topics.get(position - 1).subject_url,
						topics.get(position - 1).item_title,
						topics.get(position - 1).item_cover_url,
						topics.get(position - 1).item_id
								+ "");
			}
		});
		return false;
	}



	private List<HomeListBeanV2.DataEntity> topics;

	@Override
	public int getDataCount() {
		// Two more than the topic count, giving the empty slots on either side of the topics; null
		// topics give 0.
		return topics == null ? 0 : topics.size() + 2;
	}

	/**
	 * Empty items are built from the null layout, so their lookups come back null, which is
	 * harmless since they are never bound.
	 */
	public class TopicViewHolder extends ViewHolder {
		private SimpleDraweeView coverImage;
		private YT_TextView titleText;
		private YT_TextView infoText1;
		private YT_TextView infoText2;
		private YT_TextView timeText;

		public TopicViewHolder(View view) {
			super(view);
			coverImage = (SimpleDraweeView) view
					.findViewById(R.id.topicItem_image);
			titleText = (YT_TextView) view
					.findViewById(R.id.topicItem_info_title);
			infoText1 = (YT_TextView) view
					.findViewById(R.id.topicItem_info_1);
			infoText2 = (YT_TextView) view
					.findViewById(R.id.topicItem_info_2);
			timeText = (YT_TextView) view
					.findViewById(R.id.item_time);
		}
	}
}
