package com.torronex.xiaofindbook.Service;

import com.torronex.xiaofindbook.api.baseapi;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.Douban;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.Vector;

/**
 * Scrapes Douban's tag, top250 and subject pages and Duokan's ranking and book pages. A page that
 * can't be had gives an empty Vector, or null for a single value.
 */
public class getData {

    /**
     * Page n of a Douban tag page, 20 books a page. "home" keeps cover, title and link; "all" also
     * the short description.
     */
    public static Vector<BookDetails> gethomexsbydouban(String type, String tag, int page) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        // page is 1-based: page 1 gives start=0, page 3 gives start=40.
        Document doc = Services.parseDocumentFromUrl(baseapi.homexs + tag + "?start=" + (page - 1) * 20 + "&type=T");
        if (doc != null) {
            for (Element item : doc.select("li.subject-item")) {
                Element link = item.select("div.info h2 a").first();
                // An item without a title link is skipped and not added with empty fields.
                if (link == null) {
                    continue;
                }
                // attr gives "" when no cover image is found, never null.
                String cover = item.select("div.pic img").attr("src");
                // Any type other than "all" gets the short form without description.
                if (type.equals("all")) {
                    list.add(new BookDetails(cover, link.attr("title"), link.attr("href"),
                            item.select("div.info p").text(), ""));
                } else {
                    list.add(new BookDetails(cover, link.attr("title"), link.attr("href")));
                }
            }
        }
        return list;
    }

    /**
     * Page n of Douban's top 250, 25 books a page, each with its publication line.
     */
    public static Vector<BookDetails> gethometop250bydouban(int page) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        // 25 a page: page 2 gives start=25.
        Document doc = Services.parseDocumentFromUrl(baseapi.homepage + "?start=" + (page - 1) * 25);
        if (doc != null) {
            for (Element item : doc.select("tr.item")) {
                Element link = item.select("div.pl2 a").first();
                if (link != null) {
                    list.add(new BookDetails(item.select("a.nbg img").attr("src"), link.attr("title"),
                            link.attr("href"), item.select("p.pl").text(), ""));
                }
            }
        }
        return list;
    }

    /**
     * Page n of a Duokan ranking list; the links stay site-relative (/book/ID).
     */
    public static Vector<BookDetails> getcxbbyduokan(String rankingName, int page) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        // The page number is appended as "/p2", not as a query.
        Document doc = Services.parseDocumentFromUrl(baseapi.duokancxb + rankingName + "/p" + page);
        if (doc != null) {
            for (Element item : doc.select("li.u-bookitm1")) {
                Element link = item.select("a.title").first();
                if (link != null) {
                    list.add(new BookDetails(item.select("a.book img").attr("src"), link.text(),
                            link.attr("href"), item.select("p.desc").text(), ""));
                }
            }
        }
        return list;
    }

    /**
     * The lines of a Douban subject page's info block, joined with "findbook".
     */
    public static Douban getbookDetails(String link) {
        Document doc = Services.parseDocumentFromUrl(link);
        // A page with no #info block, a Duokan page among them, gives null.
        if (doc == null || doc.getElementById("info") == null) {
            return null;
        }
        StringBuilder info = new StringBuilder();
        // Splitting the raw HTML at <br>, <br/> and <br /> gives one fragment per line;
        // Jsoup.parse then strips that fragment's tags.
        for (String line : doc.getElementById("info").html().split("<br\\s*/?>")) {
            String text = Jsoup.parse(line).text().trim();
            if (text.length() > 0) {
                // The marker only goes between lines, so "a" and "b" give "afindbookb". Lines that
                // are blank after trimming are dropped.
                info.append(info.length() > 0 ? "findbook" : "").append(text);
            }
        }
        return new Douban(info.toString());
    }

    /**
     * The summary of a Douban subject page or of a Duokan book page; the last intro is the full one.
     */
    public static String getbookSummary(String link) {
        Document doc = Services.parseDocumentFromUrl(link);
        if (doc == null) {
            return null;
        }
        // One selector serves both sites; null when neither kind of intro is on the page.
        Elements intro = doc.select("#link-report .intro, #book-intro .intro");
        return intro.isEmpty() ? null : intro.last().text();
    }
}
