package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torronex.xiaofindbook.Service.SearchBook;
import com.torronex.xiaofindbook.Service.getData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules that the scrapers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * First with the sites answering but for unknown pages, a tag no site has and a page past the
     * end, then with nothing listening. Every call gives null or an empty list instead of
     * throwing.
     */
    @Test
    public void getDataGivesEmptyResultsForPagesThatFail() {
        Ui.sites();
        assertNull(getData.getbookDetails("https://book.douban.com/subject/9999/"));
        assertNull(getData.getbookSummary("http://www.duokan.com/book/9999"));
        assertEquals(0, getData.gethomexsbydouban("all", "没有的标签", 1).size());
        assertEquals(0, getData.gethometop250bydouban(2).size());

        Ui.unreachable();
        assertEquals(0, getData.gethomexsbydouban("home", "小说", 1).size());
        assertEquals(0, getData.gethometop250bydouban(1).size());
        assertEquals(0, getData.getcxbbyduokan("畅销榜", 1).size());
        assertNull(getData.getbookDetails("https://book.douban.com/subject/1001/"));
        assertNull(getData.getbookSummary("https://book.douban.com/subject/1001/"));
    }

    @Test
    public void searchBookKeepsOnlyWhatEachSitesRuleAllows() {
        Ui.sites();
        // the popular-books table under the results carries no site suffix
        assertEquals(Arrays.asList("人类简史", "人性的弱点"), SearchTest.titles(SearchBook.getshuyuzhe("人", "")));
        // mebook also finds the query in authors, where the title doesn't hold it
        assertEquals(0, SearchBook.getmebook("余华", "").size());
        assertEquals(Arrays.asList("活着 epub+mobi+azw3"), SearchTest.titles(SearchBook.getmebook("活着", "")));
        // home keeps the local source only; a search keeps every source
        assertEquals(Arrays.asList("人类简史.epub", "人性的弱点.epub"), SearchTest.titles(SearchBook.getJiumo("人", "home")));
        // Without "home" the pdf entries follow the local ones, so two results become four.
        assertEquals(Arrays.asList("人类简史.epub", "人性的弱点.epub", "人类简史.pdf", "人性的弱点.pdf"),
                SearchTest.titles(SearchBook.getJiumo("人", "")));
    }
}
