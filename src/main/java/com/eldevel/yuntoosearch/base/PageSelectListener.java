/*
 * Told the position of the page a pager has just selected.
 */
package com.eldevel.yuntoosearch.base;

public interface PageSelectListener {
    void onPageSelected(int position);
}
