/*
 * Holds one nutrition article: its name, icon and link URL, all read-only strings.
 */
package com.branevio.bean;

/**
 * 营养膳食文章
 */
public class NutritionBean {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
