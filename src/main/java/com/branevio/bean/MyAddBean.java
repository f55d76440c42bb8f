/*
 * Holds one delivery address. Implementing Serializable lets an instance travel in an Intent extra
 * or a Bundle. isDefault is an int flag rather than a boolean, and no values are checked here.
 */
package com.branevio.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class MyAddBean implements Serializable {
    private String id;
    private String addName;
    private String roomNo;
    private String userName;
    private String userMp;
    private int isDefault;

    public String getId() {
        return id;
    }

    public String getAddName() {
        return addName;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserMp() {
        return userMp;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
