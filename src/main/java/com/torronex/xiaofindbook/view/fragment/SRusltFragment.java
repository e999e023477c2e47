/*
 * Shows the search results for one book title as swipeable tabs. getInstance stores the title in
 * the arguments. onCreateView starts a worker thread that fetches a host address from
 * baseapi.homeapi and then fetches the list of extra sources from that host's
 * /SearchBook/load.php. Once that list arrives and the fragment is still attached, the UI thread
 * fills the tab titles and child fragments in initContent, then binds the tab strip in initTab.
 * The pager adapter reads the tabIndicators and tabFragments lists that initContent fills, so they
 * must exist before the adapter is set.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.Services;
import com.torronex.xiaofindbook.api.baseapi;
import com.torronex.xiaofindbook.bean.LoadMore;
import com.torronex.xiaofindbook.bean.host;

import java.util.ArrayList;
import java.util.List;

public class SRusltFragment extends Fragment {
    ViewPager mContentVp;
    SlidingTabLayout mTabTl;
    private ContentPagerAdapter contentAdapter;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    CollapsingToolbarLayout toolbar;
    /**
     * The search text travels in the "query" argument, which onCreateView reads back into
     * bookname.
     */
    public static SRusltFragment getInstance(String str){
        SRusltFragment f=new SRusltFragment();
        Bundle bundle=new Bundle();
        bundle.putString("query",str);
        f.setArguments(bundle);
        return f;
    }
    String hostapi=null;
    String bookname=null;
    /**
     * Source entries from the load.php response. They are written on the worker thread and read by
     * initContent on the UI thread.
     */
    List<LoadMore.DataBean> loaddataBeans=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_sruslt, container, false);
        bookname= getArguments().getString("query");
        mTabTl=(SlidingTabLayout)view.findViewById(R.id.book_tab);
        mContentVp=(ViewPager)view.findViewById(R.id.book_view_pager);
        // The network calls run off the UI thread. If any step returns null, the chain just stops
        // and no tabs are ever built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String sc = Services.getRequest(baseapi.homeapi);//获取地址
                if(sc != null) {
                    host host = gson.fromJson(sc, new TypeToken<host>() {
                    }.getType());
                    hostapi = host.getHost();//得到host
                    if (hostapi != null) {
                        // The host from the first request is the base address for the source list;
                        // without it there is nothing to build.
                        String lad = Services.getRequest(hostapi + "/SearchBook/load.php");
                        if (lad != null) {
                            LoadMore loadMore = gson.fromJson(lad, new TypeToken<LoadMore>() {
                            }.getType());
                            // Once the user has left, the fragment has no activity and nothing is built.
                            final FragmentActivity activity = getActivity();
                            if (loadMore != null && activity != null) {
                                loaddataBeans = loadMore.getData();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The user may also have left while this waited its turn.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        initContent();//此方法一定要在主线程中
                                        // initTab binds the tab strip to the pager, which takes
                                        // its titles from the adapter set in initContent, so the
                                        // two calls must run in this order.
                                        initTab();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }).start();
        return view;
    }
    private void initTab() {
        mTabTl.setBackgroundResource(R.color.colorPrimary);
        mTabTl.setViewPager(mContentVp);
    }
    private void initContent() {
        // Two fixed tabs come first, then one tab per source name in the server's order. For
        // example, a response with sources A and B gives four tabs: the two fixed ones, then A,
        // then B.
        tabIndicators = new ArrayList<>();
        tabIndicators.add("下载一");
        tabIndicators.add("下载二");
        for(int i=0;i<loaddataBeans.size();i++){
            tabIndicators.add(loaddataBeans.get(i).getName());
        }

        tabFragments = new ArrayList<>();
        for (String indicator : tabIndicators) {
            // The == test matches the first two entries because they are the same literal objects
            // added above. A name parsed from the server is a different object even with equal
            // text, so it always goes to the last branch.
            if(indicator=="下载一"){
                tabFragments.add(SearchFragment.getInstance(bookname));
            }else if(indicator=="下载二"){
                tabFragments.add(Search3Fragment.getInstance(bookname));
            }else{
                // Each server source gets a Search2Fragment keyed by its name, and that fragment
                // sends the name as the page parameter to load2.php.
                tabFragments.add(Search2Fragment.getInstance(bookname,indicator));
            }
        }

        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        mContentVp.setAdapter(contentAdapter);
    }

    /**
     * Pages come from tabFragments by position, and the count and titles come from tabIndicators.
     * initContent builds one fragment per title, so both lists have the same length.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
