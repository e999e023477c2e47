package com.torronex.xiaofindbook.bean;

import java.util.List;

/**
 * The app server's list of extra search tabs.
 */
public class LoadMore {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * It is named as the answer's key and has no setter.
         */
        private String name;

        public String getName() {
            return name;
        }
    }
}
