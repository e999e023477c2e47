package com.torronex.xiaofindbook.bean;

import java.util.List;

/**
 * The app server's source list for one tab: each source's group name and address.
 */
public class MorePage {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        /**
         * Both fields are named as the answer's keys, so a renamed field goes unread.
         */
        private String link;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }
    }
}
