package com.torronex.xiaofindbook.util;

import android.app.Activity;
import android.os.Build;

/**
 * Colours the status bar where the platform allows it (Lollipop and later).
 */
public class StatusBarCompat {

    public static void compat(Activity activity, int statusColor) {
        // setStatusBarColor exists only from API 21 on. Below that the call is skipped and the bar
        // keeps its theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }
}
