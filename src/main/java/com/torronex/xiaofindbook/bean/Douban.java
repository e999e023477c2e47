package com.torronex.xiaofindbook.bean;

/**
 * A Douban subject page's info block: its lines joined with the marker "findbook".
 */
public class Douban {
    private String bookinfo;

    /**
     * The text is empty when the info block holds no lines.
     */
    public Douban(String bookinfo) {
        this.bookinfo = bookinfo;
    }

    public String getBookinfo() {
        return bookinfo;
    }
}
