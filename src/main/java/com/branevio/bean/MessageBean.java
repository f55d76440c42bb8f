/*
 * Holds one message: issue time, title and content, all strings.
 */
package com.branevio.bean;

/**
 * 消息
 */
public class MessageBean {
    private String issueTime;
    private String title;
    private String content;

    public String getIssueTime() {
        return issueTime;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
