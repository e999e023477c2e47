/*
 * Robolectric tests of BookDetailsActivity opened with a link, a title and a cover, as a list row
 * opens it. The Douban test expects the info fields, the summary in the download tab and a colour
 * from the cover on the toolbar, the tab strip and the status bar; the Duokan test expects the
 * title and summary only. Each test builds its intent with open and reads views through text, tab
 * and summary.
 */
package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torronex.xiaofindbook.view.activity.BookDetailsActivity;
import com.torronex.xiaofindbook.view.fragment.BookDownFragment;
import com.torronex.xiaofindbook.view.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import sites.Sites;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailsActivityTest {

    private BookDetailsActivity open(String link, Sites.Book book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class)
                .putExtra("link", link).putExtra("title", book.title)
                .putExtra("cover", Ui.sites().base() + "/img3.doubanio.com/view/subject/s/public/s" + book.id + ".png");
        return Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
    }

    private static String text(BookDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given class, failing the test with an
     * AssertionError that names the class when none is attached.
     */
    private static <T extends Fragment> T tab(BookDetailsActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String summary(BookDetailsActivity activity) {
        // getView is null until the fragment has made its view, so this throws if called before
        // the download tab exists.
        View view = tab(activity, BookDownFragment.class).getView();
        return ((TextView) view.findViewById(R.id.tv_summary)).getText().toString();
    }

    @Test
    public void doubanBookShowsItsDetailsSummaryAndCoverColour() {
        Sites.Book book = Ui.sites().book("1001");
        BookDetailsActivity activity = open("https://book.douban.com/subject/1001/", book);
        View header = activity.findViewById(R.id.toolbar);
        // All three must hold at once: an ISBN line, a summary, and a toolbar background that is a
        // ColorDrawable other than colorPrimary, which shows the cover's colour has been applied.
        Ui.waitUntil("the details, summary and colour", () -> text(activity, R.id.bookisbn13).length() > 0
                && summary(activity).length() > 0 && header.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) header.getBackground()).getColor() != activity.getResources().getColor(R.color.colorPrimary));

        // The five info lines must keep their labels and this order: author, publisher, year,
        // pages, ISBN.
        assertEquals(Arrays.asList("作者: " + book.author, "出版社: " + book.publisher, "出版年: " + book.year,
                "页数: " + book.pages, "ISBN: " + book.isbn), Arrays.asList(text(activity, R.id.bookauthor),
                text(activity, R.id.bookpublisher), text(activity, R.id.bookpubdate), text(activity, R.id.pages),
                text(activity, R.id.bookisbn13)));
        assertEquals(book.summary, summary(activity));
        // OR-ing sets the alpha byte to FF, so a book colour of 0x336699 is compared as
        // 0xFF336699, the opaque ARGB value that ColorDrawable.getColor and the status bar report.
        int muted = 0xFF000000 | book.colour();
        assertEquals(muted, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(muted, ((ColorDrawable) activity.findViewById(R.id.video_tab).getBackground()).getColor());
        assertEquals(muted, activity.getWindow().getStatusBarColor());

        assertEquals(Arrays.asList("简介", "下载"), Ui.texts(activity.findViewById(R.id.video_tab)));
        // The search tab is handed the book's title as its "query" argument.
        assertEquals(book.title, tab(activity, SearchFragment.class).getArguments().getString("query"));
    }

    @Test
    public void duokanBookShowsItsSummaryAndNoDoubanFields() {
        Sites.Book book = Ui.sites().book("1002");
        BookDetailsActivity activity = open("http://www.duokan.com/book/1002", book);
        Ui.waitUntil("the summary", () -> summary(activity).length() > 0);
        assertEquals(book.summary, summary(activity));
        assertEquals(book.title, text(activity, R.id.booktitle));
        // The Duokan page has no Douban info block, so both views must stay empty; joining them
        // checks both with one comparison.
        assertEquals("", text(activity, R.id.bookauthor) + text(activity, R.id.bookisbn13));
    }
}
