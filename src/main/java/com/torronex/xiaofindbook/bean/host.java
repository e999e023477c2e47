package com.torronex.xiaofindbook.bean;

/**
 * The app server's host lookup answer.
 */
public class host {
    /**
     * The field shares the class's name because it is named as the answer's key.
     */
    private String host;

    public String getHost() {
        return host;
    }
}
