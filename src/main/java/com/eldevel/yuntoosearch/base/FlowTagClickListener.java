package com.eldevel.yuntoosearch.base;

/** ClickCallback under the name some callers use. */
public interface FlowTagClickListener extends ClickCallback {
}
