/*
 * Holds a list of comments with a total; each comment has its author, text, time, inspire count
 * and flag, and the replies under it.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class CommentListBean {
    public int success, total;
    public List<DataEntity> data;

    public static class DataEntity {
        public int id, story_id, user_id, inspired_count;
        public String user_nickname, user_avatar, comment_text, create_time;
        public boolean is_inspired_comment;
        public List<ReplyCommentListEntity> reply_comment_list;

        /**
         * A reply holds only its id, the replier's nickname and its text.
         */
        public static class ReplyCommentListEntity {
            public int id;
            public String user_nickname, comment_text;
        }
    }
}
