package com.torronex.xiaofindbook.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The vertical LinearLayoutManager of the paged book lists. Should RecyclerView report an
 * inconsistency between the adapter's notifications and its row count while laying out, that
 * layout pass is dropped, and the next one lays the list out as it is.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, since that is how RecyclerView reports the
        // inconsistency. Any other layout failure still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the next layout pass lays the list out as it is
        }
    }
}
