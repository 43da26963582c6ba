/*
 * Holds one ranking: its name and type, and the galleries in it, each with an id, read count,
 * cover, name and description.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class FindHotListBean {
    public int success;
    public DataEntity data;

    public static class DataEntity {
        public RankingInfo ranking_info;
        public List<GalleryListEntity> gallery_list;

        public static class RankingInfo {
            public String ranking_name;
            /**
             * Unlike the ranking in ChoiceHotListBean, this one also carries an int type.
             */
            public int ranking_type;
        }

        public static class GalleryListEntity {
            public int read_count, item_id;
            public String cover, item_name, description;
        }
    }
}
