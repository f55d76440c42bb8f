/*
 * Holds one scrolling notice: an id and its text content.
 */
package com.branevio.bean;

/**
 * 首页滚动公告
 */
public class MarqueeListBean {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
