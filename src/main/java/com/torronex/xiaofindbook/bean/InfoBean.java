package com.torronex.xiaofindbook.bean;

import java.util.Vector;

/**
 * One section of a list: its heading (text), the query or tag it was made for (title), its books,
 * and, for the server's sources, the address that lists all of that source's results (path).
 */
public class InfoBean {
    private String text;
    private String title;
    private Vector<BookDetails> imgList;
    private String path;

    /**
     * With this constructor path stays null.
     */
    public InfoBean(String text, String title, Vector<BookDetails> imgList) {
        this.text = text;
        this.title = title;
        // The vector is kept as passed, not copied, so later changes to it show in this section.
        this.imgList = imgList;
    }

    /**
     * Only the server's sources have a path, so only they use this form.
     */
    public InfoBean(String text, String title, Vector<BookDetails> imgList, String path) {
        this(text, title, imgList);
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public Vector<BookDetails> getImgList() {
        return imgList;
    }

    public String getPath() {
        return path;
    }
}
