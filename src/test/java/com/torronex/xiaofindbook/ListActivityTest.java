/*
 * Robolectric tests of ListActivity for its two kinds, 排行榜 and 分类, and of BookTypeAdapter. The
 * ranking tests check tab labels and order, that tapping the second tab selects pager page 1, that
 * the bestseller list starts with six titles and pages in the rest in rank order until the 没有更多了
 * footer, and that repeated scrolls before a page arrives add that page once. The category test
 * checks each 小说 book's title and summary in catalogue order.
 */
package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.torronex.xiaofindbook.adapter.BookTypeAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.view.activity.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sites.Sites;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    private ListActivity start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    private static List<String> tabs(ListActivity activity) {
        SlidingTabLayout tabs = activity.findViewById(R.id.book_tab);
        return Ui.texts(tabs);
    }

    /**
     * Titles as the list's adapter holds them, in row order, for comparing with the catalogue's
     * order below.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (BookDetails book : ((BookTypeAdapter) list.getAdapter()).mModels) {
            titles.add(book.getBookTitle());
        }
        return titles;
    }

    /**
     * Titles of catalogue books in the order given, so assertEquals compares order as well as
     * content.
     */
    private static List<String> titles(List<Sites.Book> books) {
        List<String> titles = new ArrayList<>();
        for (Sites.Book b : books) {
            titles.add(b.title);
        }
        return titles;
    }

    @Test
    public void rankingsListInRankOrderAndPageToTheEnd() {
        Sites sites = Ui.sites();
        ListActivity activity = start("排行榜");
        assertEquals(Arrays.asList("豆瓣TOP250", "畅销榜", "月度榜", "好评榜", "豆瓣好评", "亚马逊热榜", "京东热销"),
                tabs(activity));
        assertEquals(titles(sites.ranking("豆瓣TOP250")), titles(Ui.tabList(activity, "豆瓣TOP250")));

        // The tab layout's first child is the row with one view per tab, so child 1 is the 畅销榜 tab
        // in the order asserted above.
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.book_tab)).getChildAt(0);
        tabRow.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.book_view_pager)).getCurrentItem());
        assertTrue(tabRow.getChildAt(1).isSelected());

        RecyclerView bestsellers = Ui.tabList(activity, "畅销榜");
        List<String> ranking = titles(sites.ranking("畅销榜"));
        // The first load holds just the first six of the ranking.
        assertEquals(ranking.subList(0, 6), titles(bestsellers));
        Ui.waitUntil("the next page", () -> {
            // A 10000-pixel scroll reaches the bottom of the list, which is what asks for the next
            // page.
            bestsellers.scrollBy(0, 10000);
            return titles(bestsellers).size() > 6;
        });
        assertEquals(ranking, titles(bestsellers));
        Ui.waitUntil("the end of the list", () -> {
            // Scrolling up one pixel and back down gives a fresh scroll to the bottom each round
            // until the footer text 没有更多了 appears.
            bestsellers.scrollBy(0, -1);
            bestsellers.scrollBy(0, 10000);
            return Ui.texts(bestsellers).contains("没有更多了");
        });
        // Reaching the end must add no titles and repeat none.
        assertEquals(ranking, titles(bestsellers));
    }

    @Test
    public void scrollsBeforeAPageArrivesLoadOnlyTheNextPage() throws InterruptedException {
        Sites sites = Ui.sites();
        ListActivity activity = start("排行榜");
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.book_tab)).getChildAt(0);
        tabRow.getChildAt(1).performClick();
        RecyclerView bestsellers = Ui.tabList(activity, "畅销榜");
        // Nine trips to the bottom before the second page arrives; each is a chance to request the
        // same page again.
        for (int i = 0; i < 9; i++) {
            bestsellers.scrollBy(0, -1);
            bestsellers.scrollBy(0, 10000);
        }
        Ui.waitUntil("the next page", () -> titles(bestsellers).size() > 6);
        // The one-second sleep lets any extra requests come back before the list is compared, so a
        // page loaded twice would show as repeated titles.
        Thread.sleep(1000);
        Ui.waitUntil("the list", () -> bestsellers.getChildCount() > 0);
        assertEquals(titles(sites.ranking("畅销榜")), titles(bestsellers));
        // The extra scrolls must not mark the list as ended early.
        assertFalse(Ui.texts(bestsellers).contains("没有更多了"));
    }

    @Test
    public void theFootersShareOneLastRowAndAHeaderComesFirst() {
        List<String> titles = Arrays.asList("活着", "三体", "围城");
        Ui.assertExtras(new BookTypeAdapter(RuntimeEnvironment.getApplication(), Ui.books(titles)), titles);
    }

    @Test
    public void categoriesListTheTagsBooksWithDescriptions() {
        Sites sites = Ui.sites();
        ListActivity activity = start("分类");
        assertEquals(Arrays.asList("小说", "科幻", "青春", "推理", "文化", "生活", "美食", "旅行", "历史", "哲学",
                "经济", "管理", "科技", "计算机", "心理学"), tabs(activity));

        List<String> expected = new ArrayList<>();
        for (Sites.Book b : sites.books) {
            if (b.tags.contains("小说")) {
                // Expected rows are title, a space and summary for each 小说 book in catalogue
                // order, matching how the shown rows join title and getBooksum.
                expected.add(b.title + " " + b.summary);
            }
        }
        List<String> shown = new ArrayList<>();
        for (BookDetails book : ((BookTypeAdapter) Ui.tabList(activity, "小说").getAdapter()).mModels) {
            shown.add(book.getBookTitle() + " " + book.getBooksum());
        }
        assertEquals(expected, shown);
    }
}
