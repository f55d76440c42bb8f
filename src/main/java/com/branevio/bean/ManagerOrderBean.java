/*
 * Holds one order row as seen by a manager. Every field, including counts, prices and time, is a
 * string, so any arithmetic on them needs parsing first.
 */
package com.branevio.bean;

/**
 * 管理员看到的订单（orderInfo/managerList）
 */
public class ManagerOrderBean {
    private String orderType;
    private String userName;
    private String userMp;
    private String goodsName;
    private String buyCount;
    private String goodsPrice;
    private String transPrice;
    private String orderTime;

    public String getOrderType() {
        return orderType;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserMp() {
        return userMp;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getBuyCount() {
        return buyCount;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getTransPrice() {
        return transPrice;
    }

    public String getOrderTime() {
        return orderTime;
    }
}
