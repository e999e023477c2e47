package com.torronex.xiaofindbook.Service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Network helper of the scrapers. Every call returns null when the request fails.
 * <p>
 * Setting: when the system property {@code sites.base} is set (e.g. http://127.0.0.1:8099), every
 * request goes to {@code <sites.base>/<host><path>?<query>} instead of the real host, so that runs
 * and tests use the stand-in sites on this machine; a request already addressed to it is left as it
 * is. Unset, requests go where they are addressed.
 */
public class Services {

    /**
     * Every request carries this mobile browser user agent.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 8.0.0) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/70.0.3538.110 Mobile Safari/537.36";

    public static Document parseDocumentFromUrl(String url) {
        try {
            // Null on any failure, a malformed url included, not only on a network error.
            return connect(url).get();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRequest(String url) {
        try {
            return connect(url).execute().body();
        } catch (Exception e) {
            return null;
        }
    }

    public static String requestPost(String url, Map<String, String> form) {
        try {
            return connect(url).data(form).method(Connection.Method.POST).execute().body();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * kgbook answers its search post with a redirect to the result page; this returns that page.
     */
    public static String requestPostkugua(String url, Map<String, String> form) {
        try {
            // Redirects are not followed, so the Location header can still be read off this
            // response.
            Connection.Response response = connect(url).data(form).method(Connection.Method.POST)
                    .followRedirects(false).execute();
            String location = response.header("Location");
            // No redirect: the post's own body is the answer.
            if (location == null) {
                return response.body();
            }
            // Location may be relative; "/result?q=1" is resolved against the posted url's scheme
            // and host.
            return getRequest(new URL(new URL(url), location).toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getRequestBitmap(String url) {
        try {
            byte[] bytes = connect(url).execute().bodyAsBytes();
            // BitmapFactory gives null for bytes it can't decode, so a non-image answer also gives
            // null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static Connection connect(String url) throws IOException {
        String base = System.getProperty("sites.base");
        // The startsWith check keeps a url already under the base from being rewritten a second
        // time.
        if (base != null && !url.startsWith(base)) {
            URL address = new URL(url);
            url = base + "/" + address.getHost() + address.getFile();
        }
        // maxBodySize(0) lifts jsoup's body size limit, and ignoreContentType lets images and JSON
        // through execute(); the timeout is 15 seconds.
        return Jsoup.connect(encode(url)).userAgent(USER_AGENT).timeout(15000).maxBodySize(0)
                .ignoreContentType(true);
    }

    /**
     * Percent-encodes, as UTF-8, what a browser would not send as it is: non-ASCII text and spaces.
     */
    private static String encode(String url) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Bytes of multibyte UTF-8 characters are negative in Java. "中" gives the bytes E4 B8
            // AD and so %E4%B8%AD. A '%' already in the url is kept, so encoded urls pass through
            // unchanged.
            if (b < 0 || b == ' ') {
                // b & 0xff maps the signed byte to 0–255 before formatting; byte -28 prints as E4.
                encoded.append(String.format("%%%02X", b & 0xff));
            } else {
                encoded.append((char) b);
            }
        }
        return encoded.toString();
    }
}
