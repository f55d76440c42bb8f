/*
 * Holds one balance-detail record as four strings (memo, creation time, withdraw and price) that
 * are only read through getters. No values are parsed or checked here.
 */
package com.branevio.bean;

/**
 * 余额明细
 */
public class AccountBean {
    private String memo;
    private String createTime;
    private String withdraw;
    private String price;

    public String getMemo() {
        return memo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public String getPrice() {
        return price;
    }
}
