/*
 * Holds one service icon as three read-only strings: type, title and icon.
 */
package com.branevio.bean;

/**
 * 首页（团购页）服务图标
 */
public class MainIconBean {
    private String type;
    private String title;
    private String icon;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
