/*
 * Builds a tabbed list screen from the "type" and "title" intent extras. The type becomes the
 * toolbar title and picks one fixed set of tab labels: seven ranking lists, fifteen categories, or
 * eight file kinds for the third type. Each label gets its own fragment, held in tabFragments
 * alongside tabIndicators. A SlidingTabLayout is then bound to the ViewPager that shows them.
 */
package com.torronex.xiaofindbook.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.view.fragment.BookListFragment;
import com.torronex.xiaofindbook.view.fragment.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity {

    private static String TAG = "ListActivity";

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private List<Fragment> tabFragments;
    private List<String> tabIndicators;
    private ContentPagerAdapter contentAdapter;
    SlidingTabLayout mTabTl;
    ViewPager mContentVp;
    Toolbar mToolbar;
    private String title;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The type must be non-null, since initContent calls equals on it.
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        mToolbar.setTitle(type);
        setActionBar(mToolbar);
        mTabTl = (SlidingTabLayout) findViewById(R.id.book_tab);
        mContentVp = (ViewPager) findViewById(R.id.book_view_pager);
        initContent();
        initTab();
    }


    private void setActionBar(Toolbar toolbars) {
    }

    /**
     * setViewPager reads the pager's adapter for its tab titles, so initContent must run first.
     */
    private void initTab() {
        mTabTl.setBackgroundResource(R.color.colorPrimary);
        // 默认的ViewPager支持，标配
        mTabTl.setViewPager(mContentVp);
    }

    private void initContent() {
        tabIndicators = new ArrayList<>();
        // Any type other than the three listed adds no labels, which leaves the pager with no
        // pages.
        if(type.equals("排行榜")) {
            tabIndicators.add("豆瓣TOP250");
            tabIndicators.add("畅销榜");
            tabIndicators.add("月度榜");
            tabIndicators.add("好评榜");
            tabIndicators.add("豆瓣好评");
            tabIndicators.add("亚马逊热榜");
            tabIndicators.add("京东热销");

        }else if(type.equals("分类")){
            tabIndicators.add("小说");
            tabIndicators.add("科幻");
            tabIndicators.add("青春");
            tabIndicators.add("推理");
            tabIndicators.add("文化");
            tabIndicators.add("生活");
            tabIndicators.add("美食");
            tabIndicators.add("旅行");
            tabIndicators.add("历史");
            tabIndicators.add("哲学");
            tabIndicators.add("经济");
            tabIndicators.add("管理");
            tabIndicators.add("科技");
            tabIndicators.add("计算机");
            tabIndicators.add("心理学");
        }else if(type.equals("盘多多")){
            tabIndicators.add("所有");
            tabIndicators.add("电子书");
            tabIndicators.add("txt");
            tabIndicators.add("pdf");
            tabIndicators.add("chm");
            tabIndicators.add("epub");
            tabIndicators.add("mobi");
            tabIndicators.add("azw3");
        }


        tabFragments = new ArrayList<>();
        for (String indicator : tabIndicators) {
            // Tabs of the third type get BookListFragment keyed by the title extra and the label;
            // all others get ListFragment keyed by the type and the label.
            if(type.equals("盘多多")){
                tabFragments.add(BookListFragment.getInstance(title,indicator));
            }else {

                tabFragments.add(ListFragment.getInstance(type, indicator));
            }
        }
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Index i maps to fragment tabFragments[i] with title tabIndicators[i]; both lists come from
     * the same loop over the labels, so their sizes match.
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
