/*
 * Holds one source's parsed results as a list of entries, each with a title, a page link and a
 * download link, all null until filled from outside, since nothing here sets them.
 */
package com.torronex.xiaofindbook.bean;

import java.util.List;

/**
 * Results of one of the app server's sources.
 */
public class MoreResult {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String link;
        private String downlink;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getDownlink() {
            return downlink;
        }
    }
}
