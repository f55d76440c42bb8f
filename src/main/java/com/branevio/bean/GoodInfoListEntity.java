/*
 * Carries one meal item between screens as a Parcelable, with the mutable num field used as the
 * quantity the user has picked. Every other field is a string set only from a Parcel or by field
 * name and read through getters. ProductAdapter treats a currentNum of "-1" as no stock limit, and
 * otherwise parses it as an integer.
 */
package com.branevio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品（自选餐/堂食）
 */
public class GoodInfoListEntity implements Parcelable {
    private String goodsNumId;
    private String goodsName;
    private String goodsPrice;
    private String currentNum;
    private String saleNum;
    private String imageUrl1;
    private String imageUrl2;
    private String receiveDate;
    private String week;
    /**
     * Cart quantity: the only field with a setter, so it is the one value changed after the object
     * is built.
     */
    private int num;

    public String getGoodsNumId() {
        return goodsNumId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getCurrentNum() {
        return currentNum;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public String getWeek() {
        return week;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * A no-argument constructor leaves every field null and num at 0, ready to be filled by field
     * name.
     */
    public GoodInfoListEntity() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together, or values shift into the wrong fields.
     */
    protected GoodInfoListEntity(Parcel in) {
        goodsNumId = in.readString();
        goodsName = in.readString();
        goodsPrice = in.readString();
        currentNum = in.readString();
        saleNum = in.readString();
        imageUrl1 = in.readString();
        imageUrl2 = in.readString();
        receiveDate = in.readString();
        week = in.readString();
        num = in.readInt();
    }

    /**
     * The flags are not used here. num is written last as an int, matching the readInt at the end
     * of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsNumId);
        dest.writeString(goodsName);
        dest.writeString(goodsPrice);
        dest.writeString(currentNum);
        dest.writeString(saleNum);
        dest.writeString(imageUrl1);
        dest.writeString(imageUrl2);
        dest.writeString(receiveDate);
        dest.writeString(week);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this exact static field named CREATOR to rebuild instances from a Parcel,
     * so it must stay public, static and final.
     */
    public static final Creator<GoodInfoListEntity> CREATOR = new Creator<GoodInfoListEntity>() {
        @Override
        public GoodInfoListEntity createFromParcel(Parcel in) {
            return new GoodInfoListEntity(in);
        }

        @Override
        public GoodInfoListEntity[] newArray(int size) {
            return new GoodInfoListEntity[size];
        }
    };
}
