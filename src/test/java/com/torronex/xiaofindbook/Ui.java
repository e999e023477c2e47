package com.torronex.xiaofindbook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sites.Sites;

/** Starts the stand-in sites, waits for the app's worker threads, and reads what a screen shows. */
public final class Ui {
    private static Sites sites;

    private Ui() {
    }

    /** Starts the stand-in sites once, and points the app's sites.base setting at them. */
    public static synchronized Sites sites() {
        try {
            if (sites == null) {
                sites = Sites.start(0);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("sites.base", sites.base());
        return sites;
    }

    /** Points the app's sites.base setting at a port where nothing listens. */
    public static void unreachable() {
        System.setProperty("sites.base", "http://127.0.0.1:9");
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** What a pull on the SwipeRefreshLayout does once the spinner is let go: its listener's onRefresh. */
    public static void pull(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list of the tab whose fragment was made for that tab name ("type"), once it shows rows. */
    public static RecyclerView tabList(FragmentActivity activity, String tab) {
        RecyclerView[] list = new RecyclerView[1];
        waitUntil("the list of " + tab, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getArguments() != null && tab.equals(f.getArguments().getString("type")) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.search_results_list);
                }
            }
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
