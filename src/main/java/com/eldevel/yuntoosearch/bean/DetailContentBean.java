/*
 * Holds a story's content blocks as one list; each block has a type, an image url, a resource id,
 * and a description with image, cover, text, title and video settings.
 */
package com.eldevel.yuntoosearch.bean;

import java.util.List;

public class DetailContentBean {
    public List<ResourceArrayDataEntity> resource_array_data;

    public static class ResourceArrayDataEntity {
        public int type, types, start, imgs;
        public String image_url, resource_id;
        public ResourceDescriptionEntity resource_description;

        /**
         * Only the type is set; every other field stays zero or null until it is assigned.
         */
        public ResourceArrayDataEntity(int type) {
            this.type = type;
        }

        public static class ResourceDescriptionEntity {
            public int type, VideoTotalTime;
            /**
             * Widths, rates, crop rectangles and text style settings are all kept as strings.
             */
            public String ImageDisplayWidthRate, CoverDisplayWidthRate, ImageDescription, CoverDescription, ImageCropRect, ImageCropRectRate,
                    CoverCropRect, TextInfo, TextFontSize, TextFontIsBold, TextFontIsItalic, TextAlignment, TextColor, TitleInfo,
                    VideoUrl, VideoPicUrl, VideoTextInfo;
        }
    }
}
