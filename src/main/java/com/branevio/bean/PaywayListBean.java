/*
 * Holds one payment method. PaywayAdapter compares payTypeId with "3" to decide whether to show
 * the balance line, and parses balance with Double.valueOf.
 */
package com.branevio.bean;

/**
 * 支付方式：payTypeId 1 支付宝，2 微信，3 余额
 */
public class PaywayListBean {
    private String payTypeId;
    private String payTypeName;
    private String balance;
    private String payPwdFlg;

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getBalance() {
        return balance;
    }

    public String getPayPwdFlg() {
        return payPwdFlg;
    }
}
