/*
 * Holds two lists, exhibitions and subjects; both entry types are reused by other beans.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class FindListBean {
    public int success;
    public DataEntity data;

    public static class DataEntity {
        public List<ExhibitionsEntity> exhibitions;
        public List<SubjectsEntity> subjects;

        /**
         * Subject entry, also used by HotTopicListBean, TopicDetailBean, TopicListBean and through
         * them by other beans.
         */
        public static class SubjectsEntity {
            public int id;
            public String subject_name, cover, description, url, activity_url, update_time;
        }

        /**
         * Exhibition entry, also the element type of ExhibitListBean; its start and end times are
         * strings.
         */
        public static class ExhibitionsEntity {
            public int exhibition_ref_story_id;
            public String exhibition_cover, exhibition_title, exhibition_location, exhibition_start_time, exhibition_end_time,
                    gallery_cover, gallery_name, image_ave;
        }
    }
}
