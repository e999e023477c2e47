/*
 * Tests the 下载 tab of BookDetailsActivity, whose SearchFragment searches the sites that Ui.sites
 * serves for a book's title. The tab lists one group per site, and each group has an inner grid of
 * results. The helpers here are shared with SearchResultsTest. They wait on the main looper until
 * a fragment's list holds the expected number of groups, read group names and book titles from the
 * adapters, and tap rows to catch the started intent, which may come from a worker thread. Further
 * tests cover a pull while later sites load, the three result adapters' header and footer rows, ad
 * and error rows, and both more screens.
 */
package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torronex.xiaofindbook.adapter.BookSearchAdapter;
import com.torronex.xiaofindbook.adapter.BookSearchDeatils2Adapter;
import com.torronex.xiaofindbook.adapter.BookSearchDeatilsAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.view.activity.BookDetailsActivity;
import com.torronex.xiaofindbook.view.activity.ListActivity;
import com.torronex.xiaofindbook.view.activity.MoreActivity;
import com.torronex.xiaofindbook.view.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SearchTest {

    /**
     * Every test needs sites.base pointed at the running sites before any activity is built.
     */
    @Before
    public void sites() {
        Ui.sites();
    }

    /** A book's details, whose 下载 tab searches the book's title. */
    private static BookDetailsActivity details(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class)
                .putExtra("link", "https://book.douban.com/subject/1005/").putExtra("title", title).putExtra("cover", "");
        return Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
    }

    /** The 下载 tab of a book's details with its groups loaded. */
    private static RecyclerView search(String title) {
        // Six is the number of site groups the tab lists for a query.
        return groups(details(title).getSupportFragmentManager(), SearchFragment.class, 6);
    }

    /** The list of a shown fragment of that type that holds the given number of groups, once it does. */
    static RecyclerView groups(FragmentManager fragments, Class<? extends Fragment> type, int count) {
        // A one-slot array lets the lambda below hand the found list back.
        RecyclerView[] list = new RecyclerView[1];
        Ui.waitUntil(count + " groups", () -> {
            for (Fragment f : fragments.getFragments()) {
                // Fragments whose view doesn't exist yet are passed over until a later round.
                if (type.isInstance(f) && f.getView() != null) {
                    RecyclerView groups = f.getView().findViewById(R.id.search_results_list);
                    // The count must match and a row must be laid out; a list with fewer groups so
                    // far keeps the wait going, and if several fragments match, the last one
                    // scanned wins.
                    if (((BookSearchAdapter) groups.getAdapter()).getDataSize() == count && groups.getChildCount() > 0) {
                        list[0] = groups;
                    }
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's models directly, so names come in adapter order whether or not their
        // rows are on screen.
        for (InfoBean group : ((BookSearchAdapter) list.getAdapter()).mModels) {
            names.add(group.getText());
        }
        return names;
    }

    static List<String> titles(List<BookDetails> books) {
        List<String> titles = new ArrayList<>();
        for (BookDetails book : books) {
            titles.add(book.getBookTitle());
        }
        return titles;
    }

    /** Taps a row and returns the activity that it starts, which may be started off the main thread. */
    static Intent tap(View row) {
        // The start may come from a worker thread, so the application's shadow is polled while the
        // looper idles; getNextStartedActivity also removes the intent it returns.
        row.performClick();
        Intent[] started = new Intent[1];
        Ui.waitUntil("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return started[0];
    }

    static Intent tapResult(RecyclerView list, int group, int row) {
        // Each group row holds its own rv_grid, whose rows bind after the group does, so the wait
        // runs until the wanted row exists.
        RecyclerView results = list.getChildAt(group).findViewById(R.id.rv_grid);
        Ui.waitUntil("the results of group " + group, () -> results.getChildCount() > row);
        return tap(results.getChildAt(row));
    }

    @Test
    public void searchListsTheSitesGroupsAndOpensTheirResults() {
        // Groups come in site order, each holding only the books that site returned for 三体.
        RecyclerView list = search("三体");
        assertEquals(Arrays.asList("盘多多", "我的小书屋", "鸠摩搜书", "威锋", "书语者", "苦瓜书盘"), names(list));
        List<InfoBean> groups = ((BookSearchAdapter) list.getAdapter()).mModels;
        assertEquals(Arrays.asList("三体.epub", "三体.azw3"), titles(groups.get(0).getImgList()));
        assertEquals(Arrays.asList("三体 epub+mobi+azw3"), titles(groups.get(1).getImgList()));
        assertEquals(Arrays.asList("三体.epub"), titles(groups.get(2).getImgList()));
        assertEquals(Arrays.asList("[电子书] 三体 epub", "[电子书] 三体 azw3", "[电子书] 三体 txt"),
                titles(groups.get(3).getImgList()));
        assertEquals(Arrays.asList("三体"), titles(groups.get(4).getImgList()));
        assertEquals(Arrays.asList("三体"), titles(groups.get(5).getImgList()));

        // The first result of group 0 and of group 1 each start ACTION_VIEW for that book's own
        // address.
        Intent download = tapResult(list, 0, 0);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://pan.baidu.com/s/1pdd10053", download.getDataString());
        assertEquals("http://mebook.cc/21005.html", tapResult(list, 1, 0).getDataString());
    }

    @Test
    public void aPullWhileTheLaterSitesLoadListsEachGroupOnce() throws InterruptedException {
        // Only setup runs here; the loop below runs the main looper's queued tasks one at a time.
        FragmentManager fragments = details("三体").getSupportFragmentManager();
        SearchFragment[] tab = new SearchFragment[1];
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A wall-clock bound of 20 seconds, as in Ui.waitUntil.
        long end = System.currentTimeMillis() + 20000;
        // one main-thread task at a time, up to the one that shows the first sites' groups
        while (tab[0] == null || ((BookSearchAdapter) list(tab[0]).getAdapter()).getDataSize() == 0) {
            assertTrue("the first groups in time", System.currentTimeMillis() < end);
            // An empty queue means the workers are still busy, so sleep briefly instead of
            // spinning.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            // Scanned after every task, since the tab's view may appear at any step; the list is
            // only read once a fragment is found.
            for (Fragment f : fragments.getFragments()) {
                if (f instanceof SearchFragment && f.getView() != null) {
                    tab[0] = (SearchFragment) f;
                }
            }
        }
        // Fires the refresh listener directly, as a pull let go mid-load would.
        Ui.pull(tab[0].getView().findViewById(R.id.swipeRefreshLayout));
        // Moves the looper clock on a second so delayed tasks come due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView list = groups(fragments, SearchFragment.class, 6);
        // The extra sleep and idle give any group that would be added twice time to arrive;
        // exactly six names with no repeats shows each site listed once.
        Thread.sleep(500);
        main.idle();
        assertEquals(Arrays.asList("盘多多", "我的小书屋", "鸠摩搜书", "威锋", "书语者", "苦瓜书盘"), names(list));
    }

    private static RecyclerView list(Fragment f) {
        // The caller makes sure the fragment's view exists.
        return f.getView().findViewById(R.id.search_results_list);
    }

    @Test
    public void theResultListsShareOneLastRowBetweenTheirFootersAndPutAHeaderFirst() {
        List<String> titles = Arrays.asList("三体.epub", "三体.azw3", "三体.txt");
        // The adapter starts from null and is filled through addMore with three bookless groups
        // named by the titles.
        BookSearchAdapter groups = new BookSearchAdapter(RuntimeEnvironment.getApplication(), null);
        groups.addMore(Ui.groups(titles));
        Ui.assertExtras(groups, titles);
        // Both details adapters get books with those titles and must follow the same footer and
        // header rules.
        Ui.assertExtras(new BookSearchDeatilsAdapter(RuntimeEnvironment.getApplication(), Ui.books(titles)), titles);
        Ui.assertExtras(new BookSearchDeatils2Adapter(RuntimeEnvironment.getApplication(), Ui.books(titles)), titles);
    }

    @Test
    public void anAdRowShowsOnlyItsPanel() {
        BookSearchAdapter adapter = new BookSearchAdapter(RuntimeEnvironment.getApplication(), null);
        Vector<InfoBean> groups = new Vector<>();
        groups.add(new InfoBean("盘多多", "三体", Ui.books(Arrays.asList("三体.epub"))));
        adapter.addMore(groups);
        // Laid out once with a book group, so row 0 has a bound view to reuse.
        RecyclerView list = Ui.list(adapter);
        View row = list.getChildAt(0);

        // The model is swapped without notifying; rebindFirstRow then rebinds the same row view to
        // the 广告 group.
        adapter.mModels.set(0, new InfoBean("广告", "", new Vector<>()));
        Ui.rebindFirstRow(list);
        // Only the ad panel shows; the grid and the error line of the earlier binding are hidden.
        assertTrue(row.findViewById(R.id.ll_admob).isShown());
        assertFalse(row.findViewById(R.id.rv_grid).isShown());
        assertFalse(row.findViewById(R.id.ll_error).isShown());
    }

    @Test
    public void aResultThatNoAppOpensKeepsTheAppRunning() {
        RecyclerView results = search("三体").getChildAt(1).findViewById(R.id.rv_grid);
        Ui.waitUntil("the results", () -> results.getChildCount() > 0);
        // Robolectric now throws when no app resolves the started intent; the click must not leave
        // that uncaught on any thread.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(Ui.uncaught(() -> {
            results.getChildAt(0).performClick();
            Ui.settle();
        }));
    }

    @Test
    public void aQueryNoSiteKnowsShowsEachGroupsErrorLine() {
        // A title that no site has gives six groups.
        RecyclerView list = search("没有这本书");
        for (InfoBean group : ((BookSearchAdapter) list.getAdapter()).mModels) {
            assertEquals(0, group.getImgList().size());
        }
        // Only laid-out group rows are checked, and each must show its error line.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).findViewById(R.id.ll_error).isShown());
        }
    }

    @Test
    public void moreOnPanduoduoListsItsFileTypes() {
        // The first group's more link opens ListActivity, with the group name and the searched
        // title as extras.
        Intent intent = tap(search("三体").getChildAt(0).findViewById(R.id.tv_more));
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("盘多多", intent.getStringExtra("type"));
        assertEquals("三体", intent.getStringExtra("title"));

        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("所有", "电子书", "txt", "pdf", "chm", "epub", "mobi", "azw3"),
                Ui.texts(activity.findViewById(R.id.book_tab)));
        // Ui.tabList finds the fragment made for that tab through its type argument and waits
        // until it shows rows.
        RecyclerView all = Ui.tabList(activity, "所有");
        assertEquals(Arrays.asList("三体.epub", "三体.azw3", "三体.txt", "三体.chm"),
                titles(((BookSearchDeatils2Adapter) all.getAdapter()).mModels));
        assertEquals(Arrays.asList("三体.epub", "三体.azw3"),
                titles(((BookSearchDeatils2Adapter) Ui.tabList(activity, "电子书").getAdapter()).mModels));
        // Row 3, the chm book, starts a view of its own address.
        assertEquals("https://pan.baidu.com/s/1pdd10052", tap(all.getChildAt(3)).getDataString());
    }

    @Test
    public void moreOnAnotherSiteListsAllItsResults() {
        // The fourth group's more link opens MoreActivity instead, with the group name as type.
        Intent intent = tap(search("三体").getChildAt(3).findViewById(R.id.tv_more));
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("威锋", intent.getStringExtra("type"));

        Activity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.search_results_list);
        // Four rows once loaded, one more than the group showed.
        Ui.waitUntil("all results", () -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("[电子书] 三体 epub", "[电子书] 三体 azw3", "[电子书] 三体 txt", "[电子书] 三体 chm"),
                titles(((BookSearchDeatils2Adapter) list.getAdapter()).mModels));
        assertEquals("https://bbs.feng.com/read-htm-tid-10052.html", tap(list.getChildAt(3)).getDataString());
    }
}
