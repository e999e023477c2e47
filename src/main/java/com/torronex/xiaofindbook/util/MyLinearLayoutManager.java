package com.torronex.xiaofindbook.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical LinearLayoutManager of the paged book lists.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
