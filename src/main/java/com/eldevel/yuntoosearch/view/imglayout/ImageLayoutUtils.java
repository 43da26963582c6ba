package com.eldevel.yuntoosearch.view.imglayout;

import com.eldevel.yuntoosearch.utils.UiUtils;
import com.google.gson.Gson;

import java.util.Collection;

/**
 * Sizes the cells of an image-group row. Each image takes 1, 2/3, 1/2 or 1/3 of maxWidth (the
 * window width) by its display-width rate, and a height from its crop aspect. Cells fill rows left
 * to right and wrap when the row is full.
 */
public class ImageLayoutUtils {

    public static int maxWidth;

    public static ImgBean setData(String json) {
        return new Gson().fromJson(json, ImgBean.class);
    }

    public static int getWindowWidth() {
        return UiUtils.getScreenWidth();
    }

    /** Sets imgType, ratio and the cell position of every image, and returns the images. */
    public static Collection<ImgBean.ImgList> measure(ImgBean bean) {
        maxWidth = getWindowWidth();
        int x = 0, y = 0, rowHeight = 0;
        for (ImgBean.ImgList img : bean.imgList) {
            img.imgType = typeOf(img.ImageDisplayWidthRate);
            img.ratio = aspect(img.ImageCropRect);
            int w = cellWidth(img);
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            img.left = x;
            img.top = y;
            x += w;
            rowHeight = Math.max(rowHeight, cellHeight(img));
        }
        return bean.imgList;
    }

    /** Height of the whole group: the bottom of its lowest cell. */
    public static int getMaxCustom(ImgBean bean) {
        measure(bean);
        int max = 0;
        for (ImgBean.ImgList img : bean.imgList) {
            max = Math.max(max, img.top + cellHeight(img));
        }
        return max;
    }

    static int cellWidth(ImgBean.ImgList img) {
        if ("TYPE_2_3".equals(img.imgType)) return maxWidth / 3 * 2;
        if ("TYPE_1_2".equals(img.imgType)) return maxWidth / 2;
        if ("TYPE_1_3".equals(img.imgType)) return maxWidth / 3;
        return maxWidth;
    }

    static int cellHeight(ImgBean.ImgList img) {
        int full = (int) (maxWidth * img.ratio);
        if ("TYPE_2_3".equals(img.imgType)) return full / 3 * 2;
        if ("TYPE_1_2".equals(img.imgType)) return full / 2;
        if ("TYPE_1_3".equals(img.imgType)) return full / 3;
        return full;
    }

    private static String typeOf(String widthRate) {
        float rate;
        try {
            rate = Float.parseFloat(widthRate);
        } catch (Exception e) {
            rate = 1f;
        }
        if (rate > 0.9f) return "TYPE_1_1";
        if (rate > 0.6f) return "TYPE_2_3";
        if (rate > 0.4f) return "TYPE_1_2";
        return "TYPE_1_3";
    }

    /** "x,y,w,h" gives h / w; anything else gives 1 (a square). */
    private static float aspect(String cropRect) {
        try {
            String[] parts = cropRect.split(",");
            float w = Float.parseFloat(parts[2].trim());
            float h = Float.parseFloat(parts[3].trim());
            if (w > 0 && h > 0) return h / w;
        } catch (Exception e) {
            // falls through to a square cell
        }
        return 1f;
    }
}
