/*
 * Carries one public String that is set at construction and can be replaced directly afterwards.
 */
package com.eldevel.yuntoosearch.event;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
