/*
 * Carries one bookable date as a Parcelable, with its receive date and three int counts named
 * aliveNums, limitBuyNum and buyNum. The Parcel constructor and writeToParcel use the same order:
 * the string, then the three ints.
 */
package com.branevio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可订餐日期及当日/当月限购
 */
public class GoodTopdataBean implements Parcelable {
    private String receiveDate;
    private int aliveNums;
    private int limitBuyNum;
    private int buyNum;

    public String getReceiveDate() {
        return receiveDate;
    }

    public int getAliveNums() {
        return aliveNums;
    }

    public int getLimitBuyNum() {
        return limitBuyNum;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public GoodTopdataBean() {
    }

    /**
     * The read order must match writeToParcel exactly. Swapping two of the int reads would
     * silently swap their values, since all three are ints.
     */
    protected GoodTopdataBean(Parcel in) {
        receiveDate = in.readString();
        aliveNums = in.readInt();
        limitBuyNum = in.readInt();
        buyNum = in.readInt();
    }

    /**
     * Writes the date first and then aliveNums, limitBuyNum and buyNum, the order the Parcel
     * constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiveDate);
        dest.writeInt(aliveNums);
        dest.writeInt(limitBuyNum);
        dest.writeInt(buyNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoodTopdataBean> CREATOR = new Creator<GoodTopdataBean>() {
        @Override
        public GoodTopdataBean createFromParcel(Parcel in) {
            return new GoodTopdataBean(in);
        }

        @Override
        public GoodTopdataBean[] newArray(int size) {
            return new GoodTopdataBean[size];
        }
    };
}
