package com.torronex.xiaofindbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torronex.xiaofindbook.Service.getData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the scrapers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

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
}
