package com.torronex.xiaofindbook.bean;

/**
 * Answer of jiumodiary's init_hubs.php: the id that ajax_fetch_hubs.php takes.
 */
public class JiumoRoot {
    /**
     * It is named as the answer's key. This id is passed on to ajax_fetch_hubs.php.
     */
    private String id;

    public String getId() {
        return id;
    }
}
