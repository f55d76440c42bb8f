/*
 * Holds a group header date. It is settable so headers can be built in code while grouping the
 * cart.
 */
package com.branevio.bean;

/**
 * 购物车分组头：用餐日期
 */
public class TopBean {
    private String receiveDate;

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }
}
