/*
 * Holds one month card with its name, month, paid flag, amounts and payment details, all as
 * strings. The two list fields hold day strings that go with useDay and askDay.
 */
package com.branevio.bean;

import java.util.List;

/**
 * 月卡
 */
public class MonthCardBean {
    private String id;
    private String cardname;
    private String monthName;
    private String payed;
    private String totalAmt;
    private String price;
    private String useDay;
    /**
     * Day strings that go with useDay. The list is returned as the same reference, so changes
     * through the getter affect this object.
     */
    private List<String> useList;
    private String askDay;
    /**
     * Day strings that go with askDay and askAmt, and are returned as the same reference like
     * useList.
     */
    private List<String> askList;
    private String askAmt;
    private String payType;
    private String payTime;
    private String transNo;

    public String getId() {
        return id;
    }

    public String getCardname() {
        return cardname;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getPayed() {
        return payed;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public String getPrice() {
        return price;
    }

    public String getUseDay() {
        return useDay;
    }

    public List<String> getUseList() {
        return useList;
    }

    public String getAskDay() {
        return askDay;
    }

    public List<String> getAskList() {
        return askList;
    }

    public String getAskAmt() {
        return askAmt;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getTransNo() {
        return transNo;
    }
}
