package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;

import org.robolectric.Robolectric;

import sites.Sites;

/** Starts the stand-in sites, waits for the app's worker threads, and reads what a screen shows. */
public final class Ui {
    /**
     * Started once for the whole JVM and shared by every test class; sites() is synchronized.
     */
    private static Sites sites;

    private Ui() {
    }

    /** Starts the stand-in sites once, and points the app's sites.base setting at them. */
    public static synchronized Sites sites() {
        try {
            if (sites == null) {
                // Port 0 lets the system pick a free port; base() gives the address to use.
                sites = Sites.start(0);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Set again on every call, because unreachable() may have changed it in an earlier test.
        System.setProperty("sites.base", sites.base());
        return sites;
    }

    /** Points the app's sites.base setting at a port where nothing listens. */
    public static void unreachable() {
        // A system property, so it holds for the whole JVM until the next sites() call.
        System.setProperty("sites.base", "http://127.0.0.1:9");
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper on 50 ms, so posted and delayed tasks run. The
            // sleep gives worker threads real time, since their results come back through the main
            // looper.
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
        // fail throws, so a wait that times out ends the test.
        fail("timed out waiting for " + what);
    }

    /** What a pull on the SwipeRefreshLayout does once the spinner is let go: its listener's onRefresh. */
    public static void pull(SwipeRefreshLayout swipe) {
        try {
            // Reads the support library's private field by name; if the name changes, this throws
            // an AssertionError.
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
                // Fragments without arguments are skipped, and the last matching fragment wins.
                if (f.getArguments() != null && tab.equals(f.getArguments().getString("type")) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.search_results_list);
                }
            }
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    /** A list in an activity of its own, laid out by a plain LinearLayoutManager, showing the adapter. */
    static RecyclerView list(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an animator, a changed row is rebound into the same view at once; rebindFirstRow
        // relies on this with assertSame.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // A fixed 480 x 4000 px, tall enough that every row of these short lists is laid out, so
        // the child count matches the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /**
     * Gives the list's adapter a new view through the named setter (setHeaderView, setFooterView,
     * setFooterOverView) and lays the list out; then what each row shows: the name of the setter
     * that gave its view, else the row's first text.
     */
    private static List<String> extras(RecyclerView list, String setter) {
        View view = new View(list.getContext());
        // The tag carries the setter's name, so the extra row can be told apart from book rows.
        view.setTag(setter);
        try {
            list.getAdapter().getClass().getMethod(setter, View.class).invoke(list.getAdapter(), view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = texts(row);
            // A row that shows no text is recorded as an empty string.
            rows.add(row.getTag() instanceof String ? (String) row.getTag() : texts.isEmpty() ? "" : texts.get(0));
        }
        return rows;
    }

    /**
     * Checks a list adapter's extra rows around the rows with the given titles: an over footer
     * alone takes a last row of its own, a loading footer then takes that row over, and a header
     * comes first; the rows announced as inserted always add up to the adapter's count.
     */
    public static void assertExtras(RecyclerView.Adapter<?> adapter, List<String> titles) {
        RecyclerView list = list(adapter);
        // Starts from the count before any extra row. With three titles, the over footer announces
        // one insert for a count of 4, the loading footer inserts nothing, and the header makes it
        // 5.
        int[] announced = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }
        });
        List<String> rows = new ArrayList<>(titles);
        rows.add("setFooterOverView");
        assertEquals(rows, extras(list, "setFooterOverView"));
        assertEquals(announced[0], adapter.getItemCount());
        // The loading footer takes over the last row, at index titles.size().
        rows.set(titles.size(), "setFooterView");
        assertEquals(rows, extras(list, "setFooterView"));
        assertEquals(announced[0], adapter.getItemCount());
        // The header goes in front of every title.
        rows.add(0, "setHeaderView");
        assertEquals(rows, extras(list, "setHeaderView"));
        assertEquals(announced[0], adapter.getItemCount());
    }

    /** Announces the list's first row as changed and lays the list out again, which binds that same row view anew. */
    static void rebindFirstRow(RecyclerView list) {
        View row = list.getChildAt(0);
        list.getAdapter().notifyItemChanged(0);
        layout(list);
        // The same view means the row was bound again, not replaced, so anything left from the
        // earlier bind could still show.
        assertSame(row, list.getChildAt(0));
    }

    /** Books with these titles, as the scrapers give them. */
    static Vector<BookDetails> books(List<String> titles) {
        Vector<BookDetails> books = new Vector<>();
        for (String title : titles) {
            books.add(new BookDetails("", title, "https://book.douban.com/subject/1/", "", ""));
        }
        return books;
    }

    /** Groups under the given names, each with no books, as the home feed and the search hold them. */
    static Vector<InfoBean> groups(List<String> names) {
        Vector<InfoBean> groups = new Vector<>();
        for (String name : names) {
            groups.add(new InfoBean(name, "", new Vector<>()));
        }
        return groups;
    }

    /** Runs the steps and returns the first throwable that another thread left uncaught meanwhile, or null. */
    static Throwable uncaught(Runnable steps) {
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps only the first throwable and drops later ones. Only threads without a handler of
        // their own reach it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = thrown[0] == null ? e : thrown[0]);
        try {
            steps.run();
        } finally {
            // Restored even if the steps throw, so later tests keep the handler they had.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown[0];
    }

    /** Idles the main looper for about a second, while worker threads finish. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second to pass", () -> System.currentTimeMillis() > end);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are skipped, as are TextViews with no text.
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
