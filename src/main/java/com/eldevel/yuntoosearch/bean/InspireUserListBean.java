/*
 * Holds a list of inspired-user entries with a total, and goes through a Parcel by turning itself
 * into one JSON string with Gson and rebuilding itself from that string.
 */
package com.eldevel.yuntoosearch.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class InspireUserListBean implements Parcelable {
    public int success, total;
    public List<DetailInfoBean.DataEntity.InspiredUserListEntity> data;

    public List<DetailInfoBean.DataEntity.InspiredUserListEntity> getUserList() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, list included, is written as a single string, so there is no
        // field-by-field order for writing and reading to keep in step.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<InspireUserListBean> CREATOR = new Creator<InspireUserListBean>() {
        @Override
        public InspireUserListBean createFromParcel(Parcel in) {
            // Builds a new object from that string; any field missing from the JSON keeps its
            // default value.
            return new Gson().fromJson(in.readString(), InspireUserListBean.class);
        }

        @Override
        public InspireUserListBean[] newArray(int size) {
            return new InspireUserListBean[size];
        }
    };
}
