/*
 * Holds one banner advertisement: an icon, a link URL, a memo and a remark, all plain read-only
 * strings with no checks.
 */
package com.branevio.bean;

/**
 * 广告（轮播图）
 */
public class AdvBean {
    private String icon;
    private String url;
    private String memo;
    private String remark;

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getMemo() {
        return memo;
    }

    public String getRemark() {
        return remark;
    }
}
