package com.eldevel.yuntoosearch.view.imglayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One image-group row of a story: its images, each with the crop and display-width rate from the
 * story, and after ImageLayoutUtils.measure its cell type, aspect ratio and position in the row.
 */
public class ImgBean {
    public List<ImgList> imgList;

    public ImgBean(ArrayList<ImgList> imgList) {
        this.imgList = imgList;
    }

    public static class ImgList {
        public String image_url;
        public String resource;
        public String ImageCropRect;
        public String ImageDisplayWidthRate;
        public String ImageCropRectRate;
        /** "TYPE_1_1", "TYPE_1_2", "TYPE_1_3" or "TYPE_2_3": the cell's share of the row width. */
        public String imgType;
        /** Height over width of the cropped image. */
        public float ratio;
        public int left, top;

        public ImgList(String image_url, String resource, String imageCropRect, String imageDisplayWidthRate,
                       String imageCropRectRate) {
            this.image_url = image_url;
            this.resource = resource;
            this.ImageCropRect = imageCropRect;
            this.ImageDisplayWidthRate = imageDisplayWidthRate;
            this.ImageCropRectRate = imageCropRectRate;
        }
    }
}
