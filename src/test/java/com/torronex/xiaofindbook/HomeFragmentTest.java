/*
 * Robolectric tests of MainActivity's home feed and of the adapters behind it. The feed must show
 * six sections headed 文学 to 科技, each holding exactly the books of one catalogue tag; a cover click
 * opens BookDetailsActivity and the 'more' link opens ListActivity on 分类. Other tests check that a
 * pull during loading shows no section twice, that BookAdapter and BookDetailsAdapter place their
 * header and footers, that a section emptied of books hides its grid, and that unreachable sites
 * show the error row instead of the feed.
 */
package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torronex.xiaofindbook.adapter.BookAdapter;
import com.torronex.xiaofindbook.adapter.BookDetailsAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.view.activity.BookDetailsActivity;
import com.torronex.xiaofindbook.view.activity.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import sites.Sites;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The titles of the catalogue's books that carry a tag, in catalogue order. */
    private static List<String> tagged(Sites sites, String tag) {
        List<String> titles = new ArrayList<>();
        for (Sites.Book b : sites.books) {
            if (b.tags.contains(tag)) {
                titles.add(b.title);
            }
        }
        return titles;
    }

    @Test
    public void showsSixSectionsOfTaggedBooksAndOpensThem() {
        Sites sites = Ui.sites();
        MainActivity activity = start();
        RecyclerView feed = activity.findViewById(R.id.search_results_list);
        BookAdapter adapter = (BookAdapter) feed.getAdapter();
        Ui.waitUntil("six sections", () -> adapter.getDataSize() == 6);

        List<String> headings = new ArrayList<>();
        for (InfoBean section : adapter.mModels) {
            headings.add(section.getText());
            List<String> titles = new ArrayList<>();
            for (BookDetails book : section.getImgList()) {
                titles.add(book.getBookTitle());
            }
            // ofOneTag turns true when some tag's full title list, in catalogue order, equals this
            // section's titles; an empty section never matches because of the isEmpty check, and a
            // section holding only part of a tag's books fails.
            boolean ofOneTag = false;
            for (Sites.Book b : sites.books) {
                for (String tag : b.tags) {
                    ofOneTag |= !titles.isEmpty() && titles.equals(tagged(sites, tag));
                }
            }
            assertTrue(section.getText() + " shows the books of one tag: " + titles, ofOneTag);
        }
        // Headings must come in this fixed order, not in load order.
        assertEquals(Arrays.asList("文学", "流行", "文化", "生活", "经管", "科技"), headings);

        View first = feed.getChildAt(0);
        RecyclerView covers = first.findViewById(R.id.rv_grid);
        Ui.waitUntil("the covers", () -> covers.getChildCount() > 0);
        covers.getChildAt(0).performClick();
        // getNextStartedActivity takes the recorded intent off the shadow's list, so the later
        // call sees only the intent from the 'more' click.
        Intent details = shadowOf(activity).getNextStartedActivity();
        BookDetails book = adapter.mModels.get(0).getImgList().get(0);
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(book.getBookTitle(), details.getStringExtra("title"));
        // Checked by pattern, as the test does not know which subject id the first cover carries.
        assertTrue(details.getStringExtra("link").matches("https://book\\.douban\\.com/subject/\\d+/"));
        assertEquals(book.getBookCover(), details.getStringExtra("cover"));

        first.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("分类", more.getStringExtra("type"));
    }

    @Test
    public void aPullWhileTheSectionsLoadShowsEachSectionOnce() throws InterruptedException {
        Ui.sites();
        MainActivity activity = start();
        BookAdapter adapter = (BookAdapter) ((RecyclerView) activity.findViewById(R.id.search_results_list)).getAdapter();
        // pulled while the first page loads; its delay passes before that page comes back
        Ui.pull(activity.findViewById(R.id.swipeRefreshLayout));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Ui.waitUntil("six sections", () -> adapter.getDataSize() == 6);
        // The real half-second sleep and the looper idle let any late, second load post its
        // sections, so a repeated load would show up as extra headings below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> headings = new ArrayList<>();
        for (InfoBean section : adapter.mModels) {
            headings.add(section.getText());
        }
        assertEquals(Arrays.asList("文学", "流行", "文化", "生活", "经管", "科技"), headings);
    }

    @Test
    public void theFeedsListsShareOneLastRowBetweenTheirFootersAndPutAHeaderFirst() {
        List<String> names = Arrays.asList("文学", "流行", "文化");
        // Built without a RecyclerView, so the check rests on the adapter's own rows alone.
        BookAdapter sections = new BookAdapter(RuntimeEnvironment.getApplication(), (RecyclerView) null);
        sections.addMore(Ui.groups(names));
        Ui.assertExtras(sections, names);
        Ui.assertExtras(new BookDetailsAdapter(RuntimeEnvironment.getApplication(), Ui.books(names)), names);
    }

    @Test
    public void aSectionThatLosesItsBooksHidesTheirList() {
        BookAdapter adapter = new BookAdapter(RuntimeEnvironment.getApplication(), (RecyclerView) null);
        Vector<InfoBean> sections = new Vector<>();
        sections.add(new InfoBean("文学", "", Ui.books(Arrays.asList("活着"))));
        adapter.addMore(sections);
        RecyclerView list = Ui.list(adapter);
        View row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.rv_grid).isShown());

        // Same heading, empty book list: only the book count changes between the two bindings of
        // the same row view.
        adapter.mModels.set(0, new InfoBean("文学", "", new Vector<>()));
        Ui.rebindFirstRow(list);
        assertFalse(row.findViewById(R.id.rv_grid).isShown());
        // The error line takes the grid's place in that row.
        assertTrue(row.findViewById(R.id.ll_error).isShown());
    }

    @Test
    public void showsTheErrorWhenTheSitesAreUnreachable() {
        Ui.unreachable();
        MainActivity activity = start();
        View error = activity.findViewById(R.id.ll_error);
        Ui.waitUntil("the error line", error::isShown);
        // With the error shown the feed list must be hidden, not shown empty.
        assertFalse(activity.findViewById(R.id.search_results_list).isShown());
    }
}
