/*
 * Stand-in for the book sites that the app reads and that can't be reached here: book.douban.com,
 * www.duokan.com, and the download sites www.panduoduo.net, mebook.cc, s.feng.com,
 * book.shuyuzhe.com, www.jiumodiary.com and kgbook.com, and the app's own server (its host lookup
 * at api.example.com, the placeholder address of baseapi.homeapi). One small HTTP server on the JDK's com.sun.net.httpserver: a request arrives as
 * /<host><path>?<query> (the app's sites.base setting) and is answered from catalogue.tsv beside
 * this file, in the page structure that the app's scrapers read. Covers are plain images, one solid
 * muted colour per book, served by the same server.
 * Run alone with: java -cp target/classes sites.Sites [port]
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Sites {
    static final String DOUBAN = "https://book.douban.com";

    /** One book of the catalogue. */
    public static class Book {
        public String id, title, author, publisher, year, pages, isbn, summary;
        public List<String> tags;
        public Map<String, Integer> ranks = new HashMap<>();

        public int colour() {
            // muted: low saturation, middle lightness, away from Palette's red-orange band
            float hue = (70 + (Integer.parseInt(id) * 137.5f) % 270) / 360f;
            int rgb = Color.HSBtoRGB(hue, 0.4f, 0.62f);
            return rgb & 0xF8F8F8;
        }
    }

    private final HttpServer server;
    public final List<Book> books = new ArrayList<>();

    private Sites(int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                Sites.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f[0].equals("id")) {
                continue;
            }
            Book b = new Book();
            b.id = f[0];
            b.title = f[1];
            b.author = f[2];
            b.publisher = f[3];
            b.year = f[4];
            b.pages = f[5];
            b.isbn = f[6];
            b.tags = Arrays.asList(f[7].split(" "));
            for (String rank : f[8].split(" ")) {
                String[] r = rank.split("#");
                b.ranks.put(r[0], Integer.parseInt(r[1]));
            }
            b.summary = f[9];
            books.add(b);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the stand-in on a port (0: a free one). */
    public static Sites start(int port) throws IOException {
        return new Sites(port);
    }

    /** The address to give the app's sites.base setting. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Sites sites = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stand-in sites at " + sites.base());
    }

    /** A request as the handlers see it: the host and path it was addressed to, and its fields. */
    static class Request {
        HttpExchange exchange;
        String host, path, self;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();

        String get(String name, String otherwise) {
            return query.containsKey(name) ? query.get(name) : otherwise;
        }
    }

    /** An answer: status, content type, body and headers. */
    static class Answer {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();

        /**
         * Douban's real pages carry full heads, scripts and site navigation; every page here is
         * only the bare markup that the scrapers look for, wrapped in a minimal document.
         */
        static Answer html(String html) {
            Answer a = new Answer();
            a.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            return a;
        }

        static Answer text(String type, String text) {
            Answer a = new Answer();
            a.type = type;
            a.body = text.getBytes(StandardCharsets.UTF_8);
            return a;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            Request r = new Request();
            r.exchange = exchange;
            r.host = slash < 0 ? path.substring(1) : path.substring(1, slash);
            r.path = slash < 0 ? "/" : path.substring(slash);
            r.self = "http://" + exchange.getRequestHeaders().getFirst("Host");
            parse(exchange.getRequestURI().getRawQuery(), r.query);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parse(body.toString("UTF-8"), r.form);
            answer = answer(r);
        } catch (RuntimeException e) {
            answer = Answer.text("text/plain", "error: " + e);
            answer.status = 500;
        }
        if (answer == null) {
            answer = Answer.text("text/plain; charset=utf-8", "not found");
            answer.status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static void parse(String fields, Map<String, String> into) {
        if (fields == null || fields.isEmpty()) {
            return;
        }
        for (String field : fields.split("&")) {
            int eq = field.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? field : field.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Routes a request to the site it was addressed to; null answers 404. */
    Answer answer(Request r) {
        switch (r.host) {
            case "book.douban.com":
                return douban(r);
            case "www.duokan.com":
                return duokan(r);
            case "img3.doubanio.com":
                return cover(r);
            case "www.panduoduo.net":
                return panduoduo(r);
            case "mebook.cc":
                return mebook(r);
            case "s.feng.com":
                return feng(r);
            case "book.shuyuzhe.com":
                return shuyuzhe(r);
            case "www.jiumodiary.com":
                return jiumo(r);
            case "kgbook.com":
                return kgbook(r);
            case "api.example.com":
            case APP_HOST:
                return app(r);
            default:
                return null;
        }
    }

    public Book book(String id) {
        for (Book b : books) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** The books that a ranking lists, in rank order. */
    public List<Book> ranking(String name) {
        List<Book> list = new ArrayList<>();
        for (Book b : books) {
            if (b.ranks.containsKey(name)) {
                list.add(b);
            }
        }
        list.sort((a, b) -> a.ranks.get(name) - b.ranks.get(name));
        return list;
    }

    static <T> List<T> page(List<T> all, int start, int size) {
        return all.subList(Math.min(Math.max(start, 0), all.size()), Math.min(Math.max(start, 0) + size, all.size()));
    }

    /**
     * Douban's real cover addresses on img3.doubanio.com usually end in .jpg and carry an image
     * number of their own; here the file is a PNG named after the book's subject id, so cover()
     * can find the book from the address alone.
     */
    String coverUrl(Request r, Book b) {
        return r.self + "/img3.doubanio.com/view/subject/s/public/s" + b.id + ".png";
    }

    /** book.douban.com: /tag/<tag>?start=, /top250?start=, /subject/<id>/ */
    Answer douban(Request r) {
        int start = Integer.parseInt(r.get("start", "0"));
        StringBuilder html = new StringBuilder();
        if (r.path.startsWith("/tag/")) {
            String tag = r.path.substring("/tag/".length());
            List<Book> tagged = new ArrayList<>();
            for (Book b : books) {
                if (b.tags.contains(tag)) {
                    tagged.add(b);
                }
            }
            html.append("<h1>豆瓣图书标签: ").append(tag).append("</h1><div id=\"subject_list\"><ul class=\"subject-list\">");
            for (Book b : page(tagged, start, 20)) {
                String link = DOUBAN + "/subject/" + b.id + "/";
                html.append("<li class=\"subject-item\"><div class=\"pic\"><a class=\"nbg\" href=\"").append(link)
                        .append("\"><img class=\"\" src=\"").append(coverUrl(r, b)).append("\" width=\"90\"></a></div>")
                        .append("<div class=\"info\"><h2 class=\"\"><a href=\"").append(link).append("\" title=\"")
                        .append(b.title).append("\">").append(b.title).append("</a></h2><div class=\"pub\">")
                        .append(pub(b)).append("</div><p>").append(b.summary).append("</p></div></li>");
            }
            // Douban's tag pages end with a paginator of page links; none is written here, so only
            // the start parameter moves through the list.
            return Answer.html(html.append("</ul></div>").toString());
        }
        if (r.path.equals("/top250")) {
            html.append("<h1>豆瓣读书 Top 250</h1><div class=\"indent\">");
            // Douban's list holds 250 books across ten pages of 25; this one holds only the
            // catalogue books that carry a 豆瓣TOP250 rank, so it runs out after far fewer pages.
            for (Book b : page(ranking("豆瓣TOP250"), start, 25)) {
                String link = DOUBAN + "/subject/" + b.id + "/";
                html.append("<table width=\"100%\"><tr class=\"item\"><td width=\"100\" valign=\"top\"><a class=\"nbg\" href=\"")
                        .append(link).append("\"><img src=\"").append(coverUrl(r, b)).append("\" width=\"90\"></a></td>")
                        .append("<td valign=\"top\"><div class=\"pl2\"><a href=\"").append(link).append("\" title=\"")
                        .append(b.title).append("\">").append(b.title).append("</a></div><p class=\"pl\">")
                        .append(pub(b)).append("</p></td></tr></table>");
            }
            return Answer.html(html.append("</div>").toString());
        }
        Matcher subject = Pattern.compile("/subject/(\\d+)/?").matcher(r.path);
        Book b = subject.matches() ? book(subject.group(1)) : null;
        if (b == null) {
            return null;
        }
        // Douban's subject page also lists fields such as price and binding beside these; here
        // only author, publisher, year, pages and ISBN appear in the info block.
        html.append("<div id=\"wrapper\"><h1><span property=\"v:itemreviewed\">").append(b.title).append("</span></h1>")
                .append("<div id=\"mainpic\"><img src=\"").append(coverUrl(r, b)).append("\"></div><div id=\"info\">")
                .append("<span><span class=\"pl\"> 作者</span>: <a href=\"/author/").append(b.id).append("\">")
                .append(b.author).append("</a></span><br/>")
                .append("<span class=\"pl\">出版社:</span> ").append(b.publisher).append("<br/>")
                .append("<span class=\"pl\">出版年:</span> ").append(b.year).append("<br/>")
                .append("<span class=\"pl\">页数:</span> ").append(b.pages).append("<br/>")
                .append("<span class=\"pl\">ISBN:</span> ").append(b.isbn).append("<br/></div>")
                .append("<div id=\"link-report\"><span class=\"short\"><div class=\"intro\"><p>")
                .append(b.summary, 0, Math.min(20, b.summary.length())).append("...</p></div></span>")
                .append("<span class=\"all hidden\"><div class=\"intro\"><p>").append(b.summary)
                .append("</p></div></span></div></div>");
        return Answer.html(html.toString());
    }

    /**
     * Douban's listings end this publication line with the price, as author / publisher / date /
     * price; this one stops at the year.
     */
    static String pub(Book b) {
        return b.author + " / " + b.publisher + " / " + b.year;
    }

    /** www.duokan.com: /r/<ranking>/p<n> (6 books a page), /book/<id> */
    Answer duokan(Request r) {
        StringBuilder html = new StringBuilder();
        Matcher list = Pattern.compile("/r/([^/]+)/p(\\d+)").matcher(r.path);
        if (list.matches()) {
            html.append("<h2>").append(list.group(1)).append("</h2><ul class=\"j-list\">");
            for (Book b : page(ranking(list.group(1)), (Integer.parseInt(list.group(2)) - 1) * 6, 6)) {
                html.append("<li class=\"u-bookitm1 j-bookitm\" data-id=\"").append(b.id).append("\"><a class=\"book\" href=\"/book/")
                        .append(b.id).append("\"><img src=\"").append(coverUrl(r, b)).append("\" alt=\"").append(b.title)
                        .append("\"></a><div class=\"info\"><a class=\"title\" href=\"/book/").append(b.id).append("\">")
                        .append(b.title).append("</a><div class=\"u-author\"><span>").append(b.author)
                        .append("</span></div><p class=\"desc\">").append(b.summary).append("</p></div></li>");
            }
            return Answer.html(html.append("</ul>").toString());
        }
        Matcher page = Pattern.compile("/book/(\\d+)").matcher(r.path);
        Book b = page.matches() ? book(page.group(1)) : null;
        if (b == null) {
            return null;
        }
        html.append("<div class=\"m-bookdetail\"><h3>").append(b.title).append("</h3><p class=\"author\">").append(b.author)
                .append("</p></div><div id=\"book-intro\"><div class=\"intro\"><p>").append(b.summary).append("</p></div></div>");
        return Answer.html(html.toString());
    }

    /** The cover of a book: a plain image of its colour in a near-white frame, which Palette leaves out. */
    Answer cover(Request r) {
        Matcher m = Pattern.compile(".*/s(\\d+)\\.png").matcher(r.path);
        Book b = m.matches() ? book(m.group(1)) : null;
        if (b == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(90, 126, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 126; y++) {
                boolean frame = x < 4 || y < 4 || x >= 86 || y >= 122;
                image.setRGB(x, y, frame ? 0xF8F8F8 : b.colour());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Answer a = new Answer();
        a.type = "image/png";
        a.body = png.toByteArray();
        return a;
    }

    // ---- the download sites: they list the catalogue's books whose title holds the query ----

    static final List<String> FORMATS = Arrays.asList("txt", "pdf", "chm", "epub", "mobi", "azw3");
    static final List<String> EBOOK = Arrays.asList("epub", "mobi", "azw3");

    /** Searches that a site keeps between two requests (jiumodiary's hub ids, kgbook's search ids). */
    private final Map<String, String> searches = new ConcurrentHashMap<>();

    List<Book> matching(String query) {
        List<Book> found = new ArrayList<>();
        for (Book b : books) {
            if (!query.isEmpty() && b.title.contains(query)) {
                found.add(b);
            }
        }
        return found;
    }

    /** The file formats a book is shared in: epub, and two or three others. */
    static List<String> formats(Book b) {
        int id = Integer.parseInt(b.id);
        List<String> formats = new ArrayList<>(Arrays.asList("epub", id % 2 == 0 ? "mobi" : "azw3", id % 2 == 0 ? "pdf" : "txt"));
        if (id % 3 == 0) {
            formats.add("chm");
        }
        return formats;
    }

    /** One shared file: a book in one format, with an id of its own. */
    static String fileId(Book b, String format) {
        return b.id + FORMATS.indexOf(format);
    }

    static String size(Book b, String format) {
        return String.format("%.1f MB", Integer.parseInt(b.pages) * (FORMATS.indexOf(format) + 1) / 400.0);
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** www.panduoduo.net: /s/name/<q>, /s/comb/n-<q>&f-<type>, /r/<file> (detail), /go/<file> (download). */
    Answer panduoduo(Request r) {
        String query = null, type = null;
        if (r.path.startsWith("/s/name/")) {
            query = r.path.substring("/s/name/".length());
        } else if (r.path.startsWith("/s/comb/n-") && r.path.contains("&f-")) {
            query = r.path.substring("/s/comb/n-".length(), r.path.lastIndexOf("&f-"));
            type = r.path.substring(r.path.lastIndexOf("&f-") + 3);
        }
        StringBuilder html = new StringBuilder();
        if (query != null) {
            html.append("<div class=\"search-page\">");
            for (Book b : matching(query)) {
                for (String f : formats(b)) {
                    boolean ebook = "电子书".equals(type) || "f10".equals(type);
                    if (type == null || f.equals(type) || ebook && EBOOK.contains(f)) {
                        html.append("<div class=\"row\"><h3><a href=\"/r/").append(fileId(b, f)).append("\" title=\"")
                                .append(b.title).append('.').append(f).append("\" target=\"_blank\">").append(b.title)
                                .append('.').append(f).append("</a></h3><p class=\"info\">大小: <span class=\"size\">")
                                .append(size(b, f)).append("</span></p></div>");
                    }
                }
            }
            return Answer.html(html.append("</div>").toString());
        }
        Matcher file = Pattern.compile("/(r|go)/(\\d+)(\\d)").matcher(r.path);
        Book b = file.matches() ? book(file.group(2)) : null;
        if (b == null || Integer.parseInt(file.group(3)) >= FORMATS.size()) {
            return null;
        }
        String id = file.group(2) + file.group(3);
        if (file.group(1).equals("r")) {
            html.append("<h1>").append(b.title).append("</h1><a class=\"dbutton2\" href=\"http://www.panduoduo.net/go/")
                    .append(id).append("\" rel=\"nofollow\">去下载</a>");
        } else {
            html.append("<div class=\"main\"><p>即将前往网盘</p><a href=\"https://pan.baidu.com/s/1pdd").append(id)
                    .append("\">点击下载</a></div>");
        }
        return Answer.html(html.toString());
    }

    /** mebook.cc: /?s=<q>; like any WordPress search, it also finds the query in authors and summaries. */
    Answer mebook(Request r) {
        String query = r.get("s", "");
        if (!r.path.equals("/") || query.isEmpty()) {
            return null;
        }
        StringBuilder html = new StringBuilder("<ul class=\"list\">");
        for (Book b : books) {
            if (b.title.contains(query) || b.author.contains(query) || b.summary.contains(query)) {
                html.append("<li><div class=\"thumbnail\"><div class=\"img\"><a href=\"http://mebook.cc/")
                        .append(20000 + Integer.parseInt(b.id)).append(".html\" title=\"").append(b.title)
                        .append(" epub+mobi+azw3\"><img src=\"").append(coverUrl(r, b)).append("\"></a></div></div>")
                        .append("<div class=\"content\"><h2>").append(b.title).append("</h2><p>").append(b.author)
                        .append("</p></div></li>");
            }
        }
        return Answer.html(html.append("</ul>").toString());
    }

    /** s.feng.com: /index.php?srchtxt=<q>: one forum thread a shared file, then a notice without a heading. */
    Answer feng(Request r) {
        if (!r.path.equals("/index.php") || !r.query.containsKey("srchtxt")) {
            return null;
        }
        StringBuilder html = new StringBuilder();
        for (Book b : matching(r.query.get("srchtxt"))) {
            for (String f : formats(b)) {
                html.append("<div class=\"article_item\"><h2><a href=\"https://bbs.feng.com/read-htm-tid-")
                        .append(fileId(b, f)).append(".html\">[电子书] ").append(b.title).append(' ').append(f)
                        .append("</a></h2><p>").append(b.author).append("</p></div>");
            }
        }
        return Answer.html(html.append("<div class=\"article_item\"><p>没有更多了</p></div>").toString());
    }

    /** book.shuyuzhe.com: /search/<q>: the results, then a table of popular books. */
    Answer shuyuzhe(Request r) {
        if (!r.path.startsWith("/search/")) {
            return null;
        }
        StringBuilder html = new StringBuilder("<table class=\"table\">");
        for (Book b : matching(r.path.substring("/search/".length()))) {
            html.append("<tr><td><a href=\"https://book.shuyuzhe.com/book/").append(b.id).append("/\" title=\"")
                    .append(b.title).append("_Book.ShuYuZhe.com书语者\">").append(b.title).append("</a></td></tr>");
        }
        html.append("</table><h3>热门书籍</h3><table class=\"table\">");
        for (Book b : page(books, 0, 3)) {
            html.append("<tr><td><a href=\"/book/").append(b.id).append("/\" title=\"").append(b.title).append("\">")
                    .append(b.title).append("</a></td></tr>");
        }
        return Answer.html(html.append("</table>").toString());
    }

    /**
     * www.jiumodiary.com: POST init_hubs.php (q) gives an id; POST ajax_fetch_hubs.php (id, set) the sources, a hub
     * that found nothing without its details.
     */
    Answer jiumo(Request r) {
        if (r.path.equals("/init_hubs.php") && r.form.containsKey("q")) {
            String id = "hub" + searches.size() + "x" + Math.abs(r.form.get("q").hashCode());
            searches.put(id, r.form.get("q"));
            return Answer.text("application/json", "{\"status\":\"ok\",\"id\":" + json(id) + "}");
        }
        if (!r.path.equals("/ajax_fetch_hubs.php") || !searches.containsKey(r.form.get("id"))) {
            return null;
        }
        StringBuilder local = new StringBuilder(), cloud = new StringBuilder();
        for (Book b : matching(searches.get(r.form.get("id")))) {
            local.append(local.length() > 0 ? "," : "").append("{\"title\":").append(json(b.title + ".epub"))
                    .append(",\"des\":").append(json(b.author + " · 本地书库")).append(",\"link\":")
                    .append(json("https://www.jiumodiary.com/local/" + b.id)).append('}');
            cloud.append(cloud.length() > 0 ? "," : "").append("{\"title\":").append(json(b.title + ".pdf"))
                    .append(",\"des\":").append(json(b.author + " · 网盘")).append(",\"link\":")
                    .append(json("https://pan.baidu.com/s/1jm" + b.id)).append('}');
        }
        String sources = local.length() == 0 ? "{\"view_type\":\"view_local\"},{\"view_type\":\"view_cloud\"}"
                : "{\"view_type\":\"view_local\",\"details\":{\"data\":[" + local + "]}},"
                + "{\"view_type\":\"view_cloud\",\"details\":{\"data\":[" + cloud + "]}}";
        return Answer.text("application/json", "{\"status\":\"succeed\",\"sources\":[" + sources + "]}");
    }

    /** kgbook.com: POST /e/search/index.php (keyboard) redirects to /e/search/result/?searchid=<n>. */
    Answer kgbook(Request r) {
        if (r.path.equals("/e/search/index.php") && r.form.containsKey("keyboard")) {
            String id = String.valueOf(1000 + searches.size());
            searches.put(id, r.form.get("keyboard"));
            Answer a = Answer.text("text/html", "");
            a.status = 302;
            a.headers.put("Location", "result/?searchid=" + id);
            return a;
        }
        String query = searches.get(r.get("searchid", ""));
        if (!r.path.equals("/e/search/result/") || query == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<div id=\"main\"><h2>搜索结果</h2><div id=\"slist\"><ul>");
        for (Book b : matching(query)) {
            html.append("<li><a href=\"/book/").append(b.id).append(".html\">").append(b.title).append("</a> ")
                    .append(b.author).append("</li>");
        }
        return Answer.html(html.append("</ul></div></div>").toString());
    }

    // ---- the app's own server: its host lookup, its extra search tabs and their sources ----

    static final String APP_HOST = "findbook.example.com";
    /** Each extra tab's source list, and each source's group name. */
    static final String[][] TABS = {{"下载三", "list3.php", "书香网盘", "/shuxiang.php", "云读书库", "/yundu.php"},
            {"下载四", "list4.php", "电子书共享", "/gongxiang.php"}};

    /**
     * <host>/SearchBook/: host.php (the host lookup), load.php (the extra tabs' names),
     * load2.php?page=<tab> (the path of that tab's source list), the source list, and each source's
     * results (?query=<q>&content=home, or content= for all of them).
     */
    Answer app(Request r) {
        String json = null;
        if (r.path.equals("/SearchBook/host.php")) {
            json = "{\"host\":" + json("http://" + APP_HOST) + "}";
        } else if (r.path.equals("/SearchBook/load.php")) {
            StringBuilder names = new StringBuilder();
            for (String[] tab : TABS) {
                names.append(names.length() > 0 ? "," : "").append("{\"name\":").append(json(tab[0])).append('}');
            }
            json = "{\"data\":[" + names + "]}";
        }
        for (String[] tab : TABS) {
            if (r.path.equals("/SearchBook/load2.php") && tab[0].equals(r.get("page", ""))) {
                return Answer.text("text/plain; charset=utf-8", tab[1]);
            }
            StringBuilder sources = new StringBuilder();
            for (int i = 2; i < tab.length; i += 2) {
                sources.append(sources.length() > 0 ? "," : "").append("{\"name\":").append(json(tab[i]))
                        .append(",\"link\":").append(json(tab[i + 1])).append('}');
                if (r.path.equals("/SearchBook" + tab[i + 1]) && r.query.containsKey("query")) {
                    json = results(tab[i + 1].substring(1, tab[i + 1].indexOf('.')), r.query.get("query"),
                            "home".equals(r.query.get("content")));
                }
            }
            if (r.path.equals("/SearchBook/" + tab[1])) {
                json = "{\"data\":[" + sources + "]}";
            }
        }
        return json == null ? null : Answer.text("application/json; charset=utf-8", json);
    }

    /** A source's results: one a shared file of each book whose title holds the query; three for home. */
    String results(String source, String query, boolean home) {
        StringBuilder data = new StringBuilder();
        int count = 0;
        for (Book b : matching(query)) {
            for (String f : formats(b)) {
                if (home && count == 3) {
                    break;
                }
                count++;
                data.append(data.length() > 0 ? "," : "").append("{\"title\":").append(json(b.title + " " + f))
                        .append(",\"link\":").append(json("http://" + APP_HOST + "/book/" + source + "/" + fileId(b, f)))
                        .append(",\"downlink\":").append(json("https://pan.baidu.com/s/1" + source + fileId(b, f)))
                        .append('}');
            }
        }
        return "{\"data\":[" + data + "]}";
    }
}
