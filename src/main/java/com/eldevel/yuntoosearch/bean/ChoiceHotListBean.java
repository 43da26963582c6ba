/*
 * Holds one data object with two parts: picked pictures, which reuse EldevelImageListBean's
 * picture entry, and a hot-story ranking made of a ranking name and its list of stories.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class ChoiceHotListBean {
    public int success;
    public DataEntity data;

    public static class DataEntity {
        public List<EldevelImageListBean.DataEntity> picture_pick;
        public HotStoryEntity hot_story;

        public static class HotStoryEntity {
            public RankingInfo ranking_info;
            public List<StoryListEntity> story_list;

            public static class RankingInfo {
                public String ranking_name;
            }

            /**
             * One ranked story: its counts and ids are ints, and every other field, creation time
             * included, is text.
             */
            public static class StoryListEntity {
                public int read_count, user_id, item_id;
                public String cover, item_name, description, user_nickname, user_avatar, create_time;
            }
        }
    }
}
