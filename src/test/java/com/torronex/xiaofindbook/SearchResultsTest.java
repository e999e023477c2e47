/*
 * Checks the results screen that a query typed into MainActivity's search bar brings up. The test
 * covers its four tabs, what each tab's fragment lists, the more screen it opens, the return to
 * home on an empty query, and how it looks when the sites can't be reached. Each test builds its
 * own MainActivity and submits through the search bar's EditText with an enter key. It then idles
 * the main looper until the container holds SRusltFragment. The tab fragments live in that
 * fragment's child fragment manager, where SearchTest's helpers find and read their groups.
 */
package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torronex.xiaofindbook.adapter.BookSearchAdapter;
import com.torronex.xiaofindbook.adapter.BookSearchDeatils2Adapter;
import com.torronex.xiaofindbook.view.activity.MoreActivity;
import com.torronex.xiaofindbook.view.fragment.HomeFragment;
import com.torronex.xiaofindbook.view.fragment.SRusltFragment;
import com.torronex.xiaofindbook.view.fragment.Search2Fragment;
import com.torronex.xiaofindbook.view.fragment.Search3Fragment;
import com.torronex.xiaofindbook.view.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A tall 360 by 1280 dp screen, so the lists lay out enough rows for the child indexes used below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SearchResultsTest {

    /** Types a query into the floating search bar and submits it. */
    private static void type(MainActivity activity, String query) {
        EditText input = activity.findViewById(R.id.search_bar_text);
        input.setText(query);
        // Only the down half of enter is dispatched, straight to the EditText.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Submits a query from a new MainActivity; returns the results screen. */
    private static SRusltFragment submit(String query) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, query);
        // The fragment swap is not immediate, so the main looper is idled until the container
        // holds SRusltFragment.
        Ui.waitUntil("the results screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof SRusltFragment);
        return (SRusltFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View tab(SRusltFragment results, int position) {
        // The first child of book_tab is taken as the strip holding one view per tab; position
        // picks a tab, and a click on it switches tabs.
        return ((ViewGroup) ((ViewGroup) results.getView().findViewById(R.id.book_tab)).getChildAt(0)).getChildAt(position);
    }

    @Test
    public void submittingAQueryShowsTheResultTabs() {
        // Points sites.base at the running sites so the lookups behind the tabs succeed.
        Ui.sites();
        SRusltFragment results = submit("三体");
        // Tab titles appear only once the lookups finish; 4 texts means every tab is in the strip.
        Ui.waitUntil("the tabs", () -> Ui.texts(results.getView().findViewById(R.id.book_tab)).size() == 4);
        assertEquals(Arrays.asList("下载一", "下载二", "下载三", "下载四"),
                Ui.texts(results.getView().findViewById(R.id.book_tab)));
        FragmentManager tabs = results.getChildFragmentManager();
        // The first tab's SearchFragment, found among the results screen's child fragments, lists
        // six groups.
        assertEquals(Arrays.asList("盘多多", "我的小书屋", "鸠摩搜书", "威锋", "书语者", "苦瓜书盘"),
                SearchTest.names(SearchTest.groups(tabs, SearchFragment.class, 6)));
        // Tab 1 holds Search3Fragment, whose three groups are the last three of the six.
        tab(results, 1).performClick();
        assertEquals(Arrays.asList("威锋", "书语者", "苦瓜书盘"), SearchTest.names(SearchTest.groups(tabs, Search3Fragment.class, 3)));
    }

    @Test
    public void anEmptyQueryShowsHomeAgain() {
        Ui.sites();
        MainActivity activity = (MainActivity) submit("三体").getActivity();
        // An empty query on a screen showing results must bring the home fragment back.
        type(activity, "");
        Ui.waitUntil("the home page", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void leavingBeforeTheTabsArriveKeepsTheAppRunning() {
        Ui.sites();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ui.uncaught records the first throwable another thread leaves uncaught while these steps
        // run; null means none did.
        assertNull(Ui.uncaught(() -> {
            type(activity, "三体");
            // The empty query follows at once, so the results screen is left before its tab
            // lookups can have finished.
            type(activity, "");
            Ui.waitUntil("the home page", () -> activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container) instanceof HomeFragment);
            // Idles about one more second so late worker threads end inside the watched window.
            Ui.settle();
        }));
    }

    @Test
    public void aServerTabListsItsSourcesAndTheirMoreScreens() {
        Ui.sites();
        SRusltFragment results = submit("三体");
        Ui.waitUntil("the tabs", () -> Ui.texts(results.getView().findViewById(R.id.book_tab)).size() == 4);
        tab(results, 2).performClick();
        // Tab 2 shows Search2Fragment with two groups, named as the server lists them.
        RecyclerView list = SearchTest.groups(results.getChildFragmentManager(), Search2Fragment.class, 2);
        assertEquals(Arrays.asList("书香网盘", "云读书库"), SearchTest.names(list));
        assertEquals(Arrays.asList("三体 epub", "三体 azw3", "三体 txt"),
                SearchTest.titles(((BookSearchAdapter) list.getAdapter()).mModels.get(0).getImgList()));
        // Row 0 of group 0's inner grid; tapping it opens that book's address with ACTION_VIEW.
        Intent open = SearchTest.tapResult(list, 0, 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://findbook.example.com/book/shuxiang/10053", open.getDataString());

        // The group's more link starts MoreActivity, with the group's listing address in the path
        // extra.
        Intent more = SearchTest.tap(list.getChildAt(0).findViewById(R.id.tv_more));
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("http://findbook.example.com/SearchBook/shuxiang.php", more.getStringExtra("path"));
        Activity activity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        RecyclerView all = activity.findViewById(R.id.search_results_list);
        // MoreActivity loads four rows, one more than the group showed.
        Ui.waitUntil("all results", () -> all.getChildCount() == 4);
        assertEquals(Arrays.asList("三体 epub", "三体 azw3", "三体 txt", "三体 chm"),
                SearchTest.titles(((BookSearchDeatils2Adapter) all.getAdapter()).mModels));
        // Row 3 is the fourth book, the one the group itself did not list.
        assertEquals("https://pan.baidu.com/s/1shuxiang10052", SearchTest.tap(all.getChildAt(3)).getDataString());
    }

    @Test
    public void withTheServerUnreachableTheResultsScreenStaysWithoutTabs() {
        // Nothing listens at the address unreachable sets, so every lookup fails.
        Ui.unreachable();
        SRusltFragment results = submit("三体");
        // A failed lookup gives no event to wait for, so the looper is idled for a fixed 1.5
        // seconds before checking.
        long settle = System.currentTimeMillis() + 1500;
        Ui.waitUntil("the lookups to fail", () -> System.currentTimeMillis() > settle);
        assertTrue(Ui.texts(results.getView().findViewById(R.id.book_tab)).isEmpty());
        // No pager adapter was ever set, so the screen holds no tabs at all.
        assertNull(((ViewPager) results.getView().findViewById(R.id.book_view_pager)).getAdapter());
    }
}
