/*
 * Holds a story's content blocks as one list; each block carries a type, a resource id and a
 * description. The description holds its images as a list, and its text styles as lists of spans.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.ArrayList;
import java.util.List;

public class DetailContentNewBean {
    public List<ResourceArrayDataEntity> resource_array_data;

    public static class ResourceArrayDataEntity {
        public int type, types;
        public String resource_id;
        /**
         * Created together with the block, so a block's description is never null after
         * construction.
         */
        public Resource_Description resource_description = new Resource_Description();

        public ResourceArrayDataEntity(int type) {
            this.type = type;
        }
    }

    public static class Resource_Description {
        public int type, TextFontSize, VideoTotalTime;
        /**
         * Starts empty rather than null, so images can be added to it at once.
         */
        public ArrayList<ImgList> imgList = new ArrayList<>();
        public String TextContent, TextAlignment, TitleInfo, VideoUrl, VideoPicUrl, VideoTextInfo;
        /**
         * Each Pos covers the span from start to end of the text, with a colour, background colour
         * or url; these lists start null.
         */
        public ArrayList<Pos> TextColor, TextFontIsBold, TextFontIsItalic, TextBackground, TextLink;

        public static class Pos {
            public int start, end, type;
            public String color, bgColor, url;
        }

        public static class ImgList {
            public ImgDescription resource_description;
        }

        public static class ImgDescription {
            public int type;
            /**
             * ImageUrl and image_url are two distinct fields; neither is filled from the other.
             */
            public String ImageUrl, image_url, ImageDescription, CoverDescription, ImageCropRect, ImageCropRectRate, CoverCropRect, CoverCropRectRate;
            /**
             * The display width rates are floats here, whereas DetailContentBean keeps them as
             * strings.
             */
            public float ImageDisplayWidthRate, CoverDisplayWidthRate;
        }
    }
}
