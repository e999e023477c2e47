/*
 * Nested holders for one parsed answer: Jiumo keeps the list of sources, each SourcesBean a view
 * type and a DetailsBean, whose data list holds the DataBean results with a title, a description
 * and a link. No constructor or setter sets any field, so each getter returns null until something
 * outside these classes fills the field.
 */
package com.torronex.xiaofindbook.bean;

import java.util.List;

/**
 * Answer of jiumodiary's ajax_fetch_hubs.php: the sources, each with its view type and results.
 */
public class Jiumo {
    private List<SourcesBean> sources;

    public List<SourcesBean> getSources() {
        return sources;
    }

    public static class SourcesBean {
        private String view_type;
        private DetailsBean details;

        public String getView_type() {
            return view_type;
        }

        public DetailsBean getDetails() {
            return details;
        }

        public static class DetailsBean {
            private List<DataBean> data;

            public List<DataBean> getData() {
                return data;
            }

            public static class DataBean {
                private String title;
                private String des;
                private String link;

                public String getTitle() {
                    return title;
                }

                public String getDes() {
                    return des;
                }

                public String getLink() {
                    return link;
                }
            }
        }
    }
}
