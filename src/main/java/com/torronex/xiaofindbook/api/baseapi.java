/*
 * Holds, as public static string fields, the base addresses the app builds its page and API
 * requests from.
 */
package com.torronex.xiaofindbook.api;

public class baseapi {
    //首页获取图书API
    public static String homepage = "https://book.douban.com/top250";
    //首页获取小说推荐图书
    public static String homexs = "https://book.douban.com/tag/";
    //获取图书下载页面API
    public static String duokancxb = "http://www.duokan.com/r/";
    //应用服务器的地址查询，返回 {"host": ...}（真实地址不在源码中，此为占位地址）
    public static String homeapi = "http://api.example.com/SearchBook/host.php";
}
