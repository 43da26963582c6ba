/*
 * The outer class has no fields; the nested entry pairs an image url with its position and height,
 * all set by its constructor.
 */
package com.eldevel.yuntoosearch.bean;

public class DetailInfoStateBean {

    public static class ImgsInitPostEntity {
        public int position, sizeHeight;
        public String image_url;

        public ImgsInitPostEntity(int position, String image_url, int sizeHeight) {
            this.position = position;
            this.image_url = image_url;
            this.sizeHeight = sizeHeight;
        }
    }
}
