/*
 * Holds one refundable month-card day as a date string and a price string, both settable so the
 * records can be built in code.
 */
package com.branevio.bean;

/**
 * 月卡退单日期
 */
public class MonthrefundBean {
    private String date;
    private String price;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
