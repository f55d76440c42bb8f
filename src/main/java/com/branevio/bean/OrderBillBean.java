/*
 * Holds one meal order with its id, time, count, price, status code and status name as strings,
 * plus a list of the goods it contains.
 */
package com.branevio.bean;

import java.util.List;

/**
 * 订单（取餐）
 */
public class OrderBillBean {
    private String orderId;
    private String orderTime;
    private String buyNum;
    private String orderPrice;
    private String transStat;
    private String transStatName;
    /**
     * Each entry carries only a goods name. The list is returned as the same reference.
     */
    private List<GoodListEntity> goodList;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getTransStat() {
        return transStat;
    }

    public String getTransStatName() {
        return transStatName;
    }

    public List<GoodListEntity> getGoodList() {
        return goodList;
    }

    /**
     * Static, so entries can be created without an enclosing OrderBillBean instance.
     */
    public static class GoodListEntity {
        private String goodName;

        public String getGoodName() {
            return goodName;
        }
    }
}
