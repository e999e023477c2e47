/*
 * Gathers candidate book links from several remote sources, and each static method turns one
 * source's HTML page or JSON reply into a Vector of BookDetails holding a title, a size or
 * description, and a link. Most page methods load HTML through Services.parseDocumentFromUrl and
 * select elements by CSS class with jsoup; the JSON methods post or get through Services and map
 * the reply with Gson. A type of "home" limits the scraping methods to three rows, while getJiumo
 * uses it to keep only local sources instead. When a request returns null, a list-returning method
 * gives back an empty vector; getPanduoduoGO resolves a single link and may return null.
 */
package com.torronex.xiaofindbook.Service;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.Jiumo;
import com.torronex.xiaofindbook.bean.JiumoRoot;
import com.torronex.xiaofindbook.bean.MoreResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchBook {

    private static String TAG = "SearchBook";

    /**
     * 获取盘多多的资源
     *
     * @param url  url
     * @param type 类别，首页还是搜索页 home
     */
    public static Vector<BookDetails> getPanduoduo(String url, String type) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        Document doc = Services.parseDocumentFromUrl(url);
        if (doc != null) {
            Elements rows = doc.getElementsByClass("row");
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    // With "home", the break comes at i == 3, so only rows 0, 1 and 2 are read,
                    // which is three rows at most.
                    if (type.equals("home") && i > 2) {
                        break;
                    }
                    // attr on an Elements list reads the first anchor that has the attribute, so a
                    // row with several links yields only one.
                    String title = rows.get(i).getElementsByTag("a").attr("title");
                    String go = rows.get(i).getElementsByTag("a").attr("href");
                    // A row without a size element gets an empty size string, not null.
                    String size = rows.get(i).getElementsByClass("size").text();
                    // jsoup attr returns an empty string rather than null for a missing attribute,
                    // so a row without a link is recognised by its empty href.
                    if (title != null && !go.isEmpty()) {
                        list.add(new BookDetails(title, size, go, ""));
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取jiumodiary的资源
     *
     * @param name 书名
     * @param type 类别，首页还是搜索页 home
     */
    public static Vector<BookDetails> getJiumo(String name, String type) {
        // A first POST sends the search term as "q"; its reply only supplies an id for the second
        // request.
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", name);
        Vector<BookDetails> list = new Vector<BookDetails>();
        String json = Services.requestPost("https://www.jiumodiary.com/init_hubs.php", map);
        if (json != null) {
            Gson gson = new Gson();
            JiumoRoot jiuMoRoot = gson.fromJson(json, new TypeToken<JiumoRoot>() {

            }.getType());
            if (jiuMoRoot != null) {
                String id = jiuMoRoot.getId();
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("id", id);
                map2.put("set", "0");
                // The second POST returns the sources for that id, with "set" fixed at "0".
                String json2 = Services.requestPost("https://www.jiumodiary.com/ajax_fetch_hubs.php", map2);
                if (json2 != null) {
                    Log.d(TAG, "getJiumo: " + json2);
                    Jiumo jiumo = gson.fromJson(json2, new TypeToken<Jiumo>() {

                    }.getType());
                    if (jiumo != null) {
                        List<Jiumo.SourcesBean> s = jiumo.getSources();
                        if (s != null) {
                            for (int i = 0; i < s.size(); i++) {
                                Jiumo.SourcesBean bean = s.get(i);
                                String view_type = bean.getView_type();
                                // With "home", only sources whose view_type contains "view_local"
                                // are kept, and there is no three-row limit.
                                if (type.equals("home")) {
                                    // A source without details is skipped.
                                    if (view_type.indexOf("view_local") != -1 && bean.getDetails() != null) {
                                        List<Jiumo.SourcesBean.DetailsBean.DataBean> d = bean.getDetails().getData();
                                        if (d != null) {
                                            for (int j = 0; j < d.size(); j++) {
                                                Jiumo.SourcesBean.DetailsBean.DataBean bean1 = d.get(j);
                                                // The description goes into the slot that other
                                                // methods fill with a size.
                                                list.add(new BookDetails(bean1.getTitle(),
                                                        bean1.getDes(), bean1.getLink(), ""));
                                            }
                                        }
                                    }
                                } else if (bean.getDetails() != null) {
                                    // Outside "home", every source with details contributes all of
                                    // its entries.
                                    List<Jiumo.SourcesBean.DetailsBean.DataBean> d = bean.getDetails().getData();
                                    if (d != null) {
                                        for (int j = 0; j < d.size(); j++) {
                                            Jiumo.SourcesBean.DetailsBean.DataBean bean1 = d.get(j);
                                            list.add(new BookDetails(bean1.getTitle(),
                                                    bean1.getDes(), bean1.getLink(), ""));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        return list;
    }

    /**
     * 获取Mebook的资源
     *
     * @param name 书名
     * @param type 类别，首页还是搜索页 home
     */
    public static Vector<BookDetails> getmebook(String name, String type) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        // The term is URL-encoded, so spaces and non-ASCII titles reach the query intact.
        Document doc = Services.parseDocumentFromUrl("http://mebook.cc/?s=" + Uri.encode(name));
        if (doc != null) {
            Elements rows = doc.getElementsByClass("thumbnail");
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (type.equals("home") && i > 2) {
                        break;
                    }
                    Elements rows1 = rows.get(i).getElementsByClass("img");
                    String go = null;
                    String title = null;
                    if (rows1 != null) {
                        // A later matching anchor overwrites an earlier one, so the last match in
                        // a row wins.
                        for (int j = 0; j < rows1.size(); j++) {
                            // This is a substring match; an empty name is found in every title, so
                            // every anchor matches.
                            if (rows1.get(j).getElementsByTag("a").attr("title").indexOf(name) != -1) {
                                go = rows1.get(j).getElementsByTag("a").attr("href");
                                title = rows1.get(j).getElementsByTag("a").attr("title");
                            }
                        }
                    }
                    // A row with no matching anchor leaves both values null and is skipped.
                    if (title != null && go != null) {
                        list.add(new BookDetails(title, "", go, ""));
                    }
                }
            }

        }
        return list;
    }

    /**
     * 获取feng.com的资源
     *
     * @param name 书名
     * @param type 类别，首页还是搜索页 home
     */
    public static Vector<BookDetails> getfeng(String name, String type) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        // Only the search term varies; the other query parameters are fixed.
        Document doc = Services.parseDocumentFromUrl("http://s.feng.com/index.php?srchtxt=" + Uri.encode(name)
                + "&srchfid=224&srchmod=thread");
        if (doc != null) {
            Elements rows = doc.getElementsByClass("article_item");
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (type.equals("home") && i > 2) {
                        break;
                    }
                    // first() gives null when a row has no h2, and the row is skipped.
                    Element go = rows.get(i).getElementsByTag("h2").first();
                    if (go != null) {
                        // text() joins the text of every anchor inside the h2 into one title.
                        String title = go.getElementsByTag("a").text();
                        String go1 = go.getElementsByTag("a").attr("href");
                        if (title != null && !go1.isEmpty()) {
                            list.add(new BookDetails(title, "", go1, ""));
                        }
                    }
                }
            }
        }
        return list;

    }

    /**
     * 获取书语者的资源
     *
     * @param name 书名
     * @param type 类别，首页还是搜索页 home
     */
    public static Vector<BookDetails> getshuyuzhe(String name, String type) {
        Vector<BookDetails> list = new Vector<BookDetails>();
        Document doc = Services.parseDocumentFromUrl("https://book.shuyuzhe.com/search/" + Uri.encode(name));
        if (doc != null) {
            // Each element with class "table" is scanned on its own, so the home limit applies per
            // table.
            Elements rows = doc.getElementsByClass("table");
            if (rows != null) {
                for (Element element : rows) {
                    Elements rows1 = element.getElementsByTag("td");
                    // The limit counts cells, not added results: in "home" mode cells 0 to 2 of
                    // each table are read, and cells without the marker still use up a place.
                    for (int i = 0; i < rows1.size(); i++) {
                        // jsoup's getElementsByTag includes the element itself, so get(0) is the
                        // cell being read.
                        String t = rows1.get(i).getElementsByTag("td").get(0).getElementsByTag("a").attr("href");
                        String title = rows1.get(i).getElementsByTag("td").get(0).getElementsByTag("a").attr("title");
                        if (title != null && t != null) {
                            if (type.equals("home") && i > 2) {
                                break;
                            }
                            // Only titles that carry the site-name suffix are kept, and the suffix
                            // and underscores are removed before the title is stored.
                            if (title.indexOf("Book.ShuYuZhe.com书语者") != -1) {
                                title = title.replace("Book.ShuYuZhe.com书语者", "").replace("_", "");
                            list.add(new BookDetails(title, "", t, ""));
                            }

                        }

                    }
                }
            }
        }
        return list;
    }

    /**
     * 酷瓜
     *
     * @param name 书名
     * @param type 类别，首页还是搜索页 home
     */
    public static Vector<BookDetails> getkugua(String name, String type) {
        // The search is posted as a form, and the keyword is the only field that changes.
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyboard", name);
        Log.d(TAG, "getkugua: " + name);
        map.put("show", "title,booksay,bookwriter");
        map.put("tbname", "download");
        map.put("tempid", "1");
        map.put("submit", "搜索");
        Vector<BookDetails> list = new Vector<BookDetails>();
        String doc1 = Services.requestPostkugua("https://kgbook.com/e/search/index.php", map);
        if (doc1 != null) {
            Document doc = Jsoup.parse(doc1);
            if (doc != null) {
                // Results are read only from an element with id "slist" inside "main"; if either
                // is missing, the list stays empty.
                Element slist = doc.getElementById("main");
                if (slist != null) {
                    slist = slist.getElementById("slist");
                    if (slist != null) {
                        Elements rows = slist.getElementsByTag("li");
                        for (int i = 0; i < rows.size(); i++) {
                            String t = rows.get(i).getElementsByTag("a").attr("href");
                            String title = rows.get(i).getElementsByTag("a").text();
                            // 相对链接补全为站点地址
                            if (!t.startsWith("http")) {
                                t = "https://kgbook.com" + t;
                            }
                            if (title != null && t != null) {
                                // The home check runs after the link is built, so the loop still
                                // stops at the fourth item, i == 3.
                                if (type.equals("home") && i > 2) {
                                    break;
                                }
                                list.add(new BookDetails(title, "", t, ""));
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Resolves a relative detail path to a download link: follows the dbutton2 href and, if that
     * page has an anchor inside its first "main" element, returns that instead; otherwise returns
     * the intermediate href. Returns null when the first page fails to load or has no download
     * button.
     */
    public static String getPanduoduoGO(String path) {
        Document doc = Services.parseDocumentFromUrl("http://www.panduoduo.net" + path);
        if (doc != null) {
            if (doc.getElementsByClass("dbutton2") != null) {
                // Reads the href of the first dbutton2 element that has one; the result is empty
                // when none does.
                String go = doc.getElementsByClass("dbutton2").attr("href");
                if (!go.isEmpty()) {
                    Document doc2 = Services.parseDocumentFromUrl(go);
                    if (doc2 != null) {
                        Elements x = doc2.getElementsByClass("main");
                        // The second page is only examined; if it gives no anchor, the
                        // intermediate href is still used.
                        if (x != null && x.size() != 0) {
                            if (x.get(0) != null && x.get(0).getElementsByTag("a").size() != 0) {
                                return x.get(0).getElementsByTag("a").attr("href");
                            }

                        }
                    }
                    // Reached when the second page fails to load or has no anchor in its first
                    // "main" element.
                    return go;
                }
            }
        }
        return null;
    }

    /**
     * 获取加载更多的资源
     *
     * @param url
     * @param title
     * @param from
     */
    public static Vector<BookDetails> getLoadMore(String url, String title, String from) {
        Vector<BookDetails> list = new Vector<BookDetails>();

        // The title is URL-encoded into the query.
        String json = Services.getRequest(url + "?query=" + Uri.encode(title) + "&content=" + from);
        // A null reply gives an empty list.
        if (json != null) {
            Gson gson = new Gson();
            MoreResult moreResult = gson.fromJson(json, new TypeToken<MoreResult>() {
            }.getType());
            if (moreResult != null) {
                List<MoreResult.DataBean> l=moreResult.getData();
                if(l!=null){
                    for(int i=0;i<l.size();i++){
                        // Results from this endpoint have no size, so an empty string fills that
                        // slot and the download link becomes the link.
                        list.add(new BookDetails(l.get(i).getTitle(),"",l.get(i).getDownlink(),""));
                    }
                }
            }
        }
        return list;
    }

}
