package com.torronex.xiaofindbook.bean;

import java.util.List;

/**
 * Which download sources to show: show == 1 for each one shown.
 */
public class LoadSH {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A primitive, so a source the answer gives no show for reads as 0, not 1.
         */
        private int show;

        public int getShow() {
            return show;
        }
    }
}
