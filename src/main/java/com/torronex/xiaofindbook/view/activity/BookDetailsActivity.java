/*
 * Shows one book's details screen from the "title", "link" and "cover" intent extras. onCreate
 * shows the title and loads the cover, then starts a background thread. That thread downloads the
 * cover bitmap to tint the toolbar, tab bar and status bar from its muted colour. For links not on
 * duokan it also fetches the book's details and fills the author, publisher, date, pages and ISBN
 * views on the UI thread. initContent then builds a two-tab ViewPager, and initTab binds the
 * TabLayout to it.
 */
package com.torronex.xiaofindbook.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.Services;
import com.torronex.xiaofindbook.Service.getData;
import com.torronex.xiaofindbook.bean.Douban;
import com.torronex.xiaofindbook.util.StatusBarCompat;
import com.torronex.xiaofindbook.view.fragment.BookDownFragment;
import com.torronex.xiaofindbook.view.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class BookDetailsActivity extends AppCompatActivity{

    private static String TAG = "BookDetailsActivity";

    private List<Fragment> tabFragments;
    private List<String> tabIndicators;
    private ContentPagerAdapter contentAdapter;

    TabLayout mTabTl;
    ViewPager mContentVp;
    CollapsingToolbarLayout toolbar;
    private ImageView iv_bookcover;
    private TextView tv_booktitle;
    private TextView tv_bookauthor;
    private TextView tv_bookpublisher;
    private TextView tv_bookpubdate;
    private TextView tv_bookisbn13;
    private TextView tv_pages;
    private String bookname;
    private String booklink;
    private String bookcover;
    /**
     * Written by the background thread in onCreate and only read there.
     */
    private Bitmap myBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_details);
        mTabTl = (TabLayout) findViewById(R.id.video_tab);
        mContentVp = (ViewPager) findViewById(R.id.video_view_pager);
        toolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar);
        iv_bookcover = (ImageView) findViewById(R.id.bookcover);
        tv_booktitle = (TextView) findViewById(R.id.booktitle);
        tv_bookauthor = (TextView) findViewById(R.id.bookauthor);
        tv_bookpublisher = (TextView) findViewById(R.id.bookpublisher);
        tv_bookpubdate = (TextView) findViewById(R.id.bookpubdate);
        tv_pages = (TextView) findViewById(R.id.pages);
        tv_bookisbn13 = (TextView) findViewById(R.id.bookisbn13);
        // The extras are read before the thread starts and before initContent, both of which
        // depend on them.
        bookname = getIntent().getStringExtra("title");
        booklink = getIntent().getStringExtra("link");
        bookcover = getIntent().getStringExtra("cover");
        tv_booktitle.setText(bookname);
        Glide.with(getBaseContext()).load(bookcover).apply(new RequestOptions().error(R.mipmap.ic_book)).into(iv_bookcover);
        // The network calls run off the main thread; the status bar and detail view updates are
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                myBitmap = Services.getRequestBitmap(bookcover);
                // A failed bitmap fetch leaves this null, and the colours then stay at their
                // layout defaults.
                if (myBitmap !=null){
                    Palette.from(myBitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            final Palette.Swatch muted = palette.getMutedSwatch();
                            // Palette may find no muted swatch, in which case no colour is
                            // changed.
                            if (muted != null) {
                                // 将背景变色
                                toolbar.setBackgroundColor(muted.getRgb());
                                mTabTl.setBackgroundColor(muted.getRgb());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatusBarCompat.compat(BookDetailsActivity.this, muted.getRgb());
                                    }
                                });
                            }

                        }
                    });
                }
                // Detail lookup is skipped for duokan links, leaving the detail views as the
                // layout defines them.
                if(booklink.indexOf("duokan") == -1) {
                    final Douban douban = getData.getbookDetails(booklink);
                    if (douban != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String bookinfo = douban.getBookinfo();
                                if (bookinfo != null) {
                                    // The info string is split on the "findbook" marker, and each
                                    // piece is matched by its label: author, publisher,
                                    // publication year, page count or ISBN. The whole trimmed
                                    // piece, label included, is shown, and if two pieces carry the
                                    // same label the later one wins.
                                    String[] info = bookinfo.split("findbook");
                                    for (int i = 0; i < info.length; i++) {
                                        if (info[i].indexOf("作者") != -1) {
                                            tv_bookauthor.setText(info[i].trim());
                                        }
                                        if (info[i].indexOf("出版社") != -1) {
                                            tv_bookpublisher.setText(info[i].trim());
                                        }
                                        if (info[i].indexOf("出版年") != -1) {
                                            tv_bookpubdate.setText(info[i].trim());
                                        }
                                        if (info[i].indexOf("页数") != -1) {
                                            tv_pages.setText(info[i].trim());
                                        }
                                        if (info[i].indexOf("ISBN") != -1) {
                                            tv_bookisbn13.setText(info[i].trim());
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

            }
        }).start();
        // initContent must come before initTab because setupWithViewPager takes its tabs from the
        // pager's adapter.
        initContent();
        initTab();

    }

    private void initTab() {
        mTabTl.setTabMode(TabLayout.MODE_FIXED);
        mTabTl.setTabTextColors(ContextCompat.getColor(this, R.color.tabTextColor), ContextCompat.getColor(this, R.color.tabSelectedTextColor));
        mTabTl.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tabSelectedTextColor));

        mTabTl.setupWithViewPager(mContentVp);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        tabIndicators.add("简介");
        tabIndicators.add("下载");

        tabFragments = new ArrayList<>();
        for (String indicator : tabIndicators) {
            // The introduction tab gets BookDownFragment with the book link, and the download tab
            // gets SearchFragment with the book name; the comparison is by reference, which
            // matches here because both sides are the same string literal.
            if(indicator == "下载"){
                tabFragments.add(SearchFragment.getInstance(bookname));
            }else{
                tabFragments.add(BookDownFragment.getInstance(booklink));
            }
        }
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Does not call super, so nothing, including view and fragment state, is written to the
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Serves pages and titles by index from tabFragments and tabIndicators, which initContent
     * builds in step so each fragment lines up with its label.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

}
