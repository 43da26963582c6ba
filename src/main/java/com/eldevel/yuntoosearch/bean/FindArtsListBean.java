/*
 * Holds a list of galleries with names, description, cover and read count; each gallery also lists
 * stories, given only by their cover url.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class FindArtsListBean {
    public int success;
    public List<DataEntity> data;

    public static class DataEntity {
        public int id, gallery_read_count;
        public String name, en_name, description, cover;
        public List<StoryListEntity> story_list;

        public static class StoryListEntity {
            public String story_cover;
        }
    }
}
