/*
 * Plain holder of an image URL and two texts; its fields are public and writable.
 */
package com.eldevel.yuntoosearch.bean.parser;

public class ImagePopwInfoBean {
    public String imageUrl, text1, text2;

    public ImagePopwInfoBean(String imageUrl, String text1, String text2) {
        this.imageUrl = imageUrl;
        this.text1 = text1;
        this.text2 = text2;
    }
}
