/*
 * Carries one group-buy pickup point (selfId, selfName, address) across screens as a Parcelable.
 * The three strings are written and read in the same order by writeToParcel and the Parcel
 * constructor.
 */
package com.branevio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 团购自提点（tgGoods/cmpsList）
 */
public class MyCmpsBean implements Parcelable {
    private String selfId;
    private String selfName;
    private String address;

    public String getSelfId() {
        return selfId;
    }

    public String getSelfName() {
        return selfName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * This is the only declared constructor, so the class has no no-argument constructor. Fields
     * are read in the order writeToParcel writes them.
     */
    protected MyCmpsBean(Parcel in) {
        selfId = in.readString();
        selfName = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selfId);
        dest.writeString(selfName);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this static CREATOR field. Its name and modifiers must
     * stay as they are for unparcelling to work.
     */
    public static final Creator<MyCmpsBean> CREATOR = new Creator<MyCmpsBean>() {
        @Override
        public MyCmpsBean createFromParcel(Parcel in) {
            return new MyCmpsBean(in);
        }

        @Override
        public MyCmpsBean[] newArray(int size) {
            return new MyCmpsBean[size];
        }
    };
}
