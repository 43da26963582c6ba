package com.eldevel.yuntoosearch.base;

/** ItemClickListener under the name some callers use. */
public interface OnItemClickListener<VH> extends ItemClickListener<VH> {
}
