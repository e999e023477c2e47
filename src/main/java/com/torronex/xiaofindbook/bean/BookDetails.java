/*
 * Carries one book's fields as strings with plain getters and setters. Each constructor fills a
 * different subset, and every field it does not set stays null, so callers must know which
 * constructor built an instance before relying on a getter.
 */
package com.torronex.xiaofindbook.bean;

public class BookDetails{
    private String BookDownLink;
    private String BookCover;
    private String BookTitle;
    private String BookSize;
    /**
     * May hold a full douban URL or a path on the duokan site; BookTypeAdapter tells them apart by
     * whether it contains "douban".
     */
    private String BookDoubanLink;
    private String Booksum;

    public BookDetails() {
    }

    /**
     * Fills cover, title and link, leaving size, summary and download link null.
     */
    public BookDetails(String bookCover, String bookTitle, String bookDoubanLink) {
        BookCover = bookCover;
        BookTitle = bookTitle;
        BookDoubanLink = bookDoubanLink;
    }

    public BookDetails(String bookCover, String bookTitle, String bookDoubanLink,String booksum, String boo) {
        BookCover = bookCover;
        BookTitle = bookTitle;
        BookDoubanLink = bookDoubanLink;
        Booksum = booksum;
    }

    /**
     * Argument order here puts the title first, unlike the cover-first constructors, and cover and
     * summary stay null.
     */
    public BookDetails(String bookTitle, String bookSize, String bookDownLink,String bookDoubanLink) {
        BookSize = bookSize;
        BookTitle = bookTitle;
        BookDownLink = bookDownLink;
        BookDoubanLink = bookDoubanLink;
    }

    /**
     * Fills only title and download link; every other field stays null.
     */
    public BookDetails(String bookTitle, String bookDownLink) {
        BookTitle = bookTitle;
        BookDownLink = bookDownLink;
    }

    public String getBooksum() {
        return Booksum;
    }

    public void setBooksum(String booksum) {
        this.Booksum =booksum;
    }

    public String getBookSize() {
        return BookSize;
    }

    public void setBookSize(String bookSize) {
        BookSize = bookSize;
    }

    public String getBookDownLink() {
        return BookDownLink;
    }

    public void setBookDownLink(String bookDownLink) {
        BookDownLink = bookDownLink;
    }

    public String getBookCover() {
        return BookCover;
    }

    public void setBookCover(String bookCover) {
        BookCover = bookCover;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle) {
        BookTitle = bookTitle;
    }

    public String getBookDoubanLink() {
        return BookDoubanLink;
    }

    public void setBookDoubanLink(String bookDoubanLink) {
        BookDoubanLink = bookDoubanLink;
    }
}
