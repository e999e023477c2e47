/*
 * Shows grouped book search results from fixed sources reached through SearchBook helpers. On
 * first display and on each pull-to-refresh, a worker thread runs loadDate and searchbook. These
 * query up to three sources for the "query" argument and collect one InfoBean per source that
 * returned results. Message 123 then reaches the handler on the UI thread, which stops the
 * spinner, clears mIsLoading and loads mModels into the adapter. The load field decides which
 * sources are queried: when it is null, all three are; when its data holds exactly five entries,
 * the show flags of entries 3 and 4 choose between the first two.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.SearchBook;
import com.torronex.xiaofindbook.adapter.BookSearchAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.bean.LoadMore;
import com.torronex.xiaofindbook.bean.LoadSH;

import java.util.List;
import java.util.Vector;

public class Search3Fragment extends Fragment {
    private final String TAG = Search3Fragment.class.getSimpleName();
    SwipeRefreshLayout mSwipeRefreshLayout;
    private BookSearchAdapter mBookAdapter;
    private RecyclerView mRecyclerView;
    private Vector<InfoBean> mModels;
    private String mLastQuery;
    int page = 1;//默认加载第一页
    String hostapi=null;
    /**
     * When set, its data decides which sources searchbook queries; when null, every source is
     * used.
     */
    LoadSH load=null;
    LoadMore loadmore=null;
    boolean isNull;
    private boolean mIsLoading = false;
    int pagesize=3;
    public static Search3Fragment getInstance(String str){
        Search3Fragment f=new Search3Fragment();
        Bundle b=new Bundle();
        b.putString("query",str);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_search_result, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED);
        // Posting defers the first load until the view is attached. Setting the flag first makes a
        // pull during this load do nothing.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);//首次进入页面的时候显示加载进度条
                mIsLoading = true;//在刷新数据的时候设置正在加载标志mIsLoading为true
                new Thread(runnable).start();
            }
        });
        /**
         * 所谓顶部刷新，其实就是把adapter中的数据先清空，需要再重新添加，
         * 通过 adapter.getDataSize()可以获取集合中数据的数量，这样方便我们重新加载数据。
         * */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh waits one second, then reloads page 1 unless a load is still
                // running.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsLoading) {
                            mIsLoading = true;//在刷新数据的时候设置正在加载标志mIsLoading为true
                            page = 1;
                            mSwipeRefreshLayout.setRefreshing(true);
                            new Thread(runnable).start();
                        }
                    }
                },1000);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_results_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBookAdapter = new BookSearchAdapter(getContext(), mRecyclerView);
        mRecyclerView.setAdapter(mBookAdapter);

        return view;
    }
    /**
     * Worker body. The message is posted after the search whether or not any source answered, so
     * the spinner is cleared either way.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadDate();
            Message msg = new Message();
            msg.what = 123;
            handler.sendMessage(msg);
        }
    };
    public void loadDate(){//获取首页
        // The query is read from the arguments on every load, and nothing is searched for a
        // missing or empty query.
        mLastQuery=getArguments().getString("query");
        if(mLastQuery!=null&&!mLastQuery.equals("")){
            searchbook();
        }
    }
    public void searchbook(){
        // A new Vector each run, so the handler receives only this run's groups.
        mModels = new Vector<InfoBean>();
        mLastQuery=getArguments().getString("query");
        Vector<BookDetails> netBooks;
        // With load set, only a data list of exactly five entries is used, and any other size
        // leaves mModels empty. For example, size 5 with entry 3 showing 1 and entry 4 showing 0
        // queries getfeng alone; getkugua is not queried in this branch.
        if( load!=null){
            List<LoadSH.DataBean> databean=load.getData();
            if(databean!=null)
                if(databean.size()==5) {
                if (databean.get(3).getShow() == 1) {
                    netBooks = SearchBook.getfeng(mLastQuery, "home");
                    if (netBooks != null) {
                        // The fixed label becomes the group name; a source that returned null adds
                        // no group.
                        InfoBean infoBean = new InfoBean("\u5a01\u950b", mLastQuery, netBooks);
                        mModels.add(infoBean);
                    }
                }
                if (databean.get(4).getShow() == 1) {
                    netBooks = SearchBook.getshuyuzhe(mLastQuery, "home");
                    if (netBooks != null) {
                        InfoBean infoBean = new InfoBean("\u4e66\u8bed\u8005", mLastQuery, netBooks);
                        mModels.add(infoBean);
                    }
                }
            }
        }else{
            // Without load, all three sources are queried in a fixed order, and each non-null
            // result becomes one group in that order.
            netBooks = SearchBook.getfeng(mLastQuery, "home");
            if (netBooks != null) {
                InfoBean infoBean = new InfoBean("\u5a01\u950b", mLastQuery, netBooks);
                mModels.add(infoBean);
            }
            netBooks = SearchBook.getshuyuzhe(mLastQuery, "home");
            if (netBooks != null) {
                InfoBean infoBean = new InfoBean("\u4e66\u8bed\u8005", mLastQuery, netBooks);
                mModels.add(infoBean);
            }
            netBooks = SearchBook.getkugua(mLastQuery, "home");
            if (netBooks != null) {
                InfoBean infoBean = new InfoBean("\u82e6\u74dc\u4e66\u76d8", mLastQuery, netBooks);
                mModels.add(infoBean);
            }
        }
    }
    /**
     * Bound to the thread that constructs the fragment, which is the UI thread when
     * SRusltFragment.initContent creates it, so adapter calls here run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                mIsLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);//隐藏SwipeRefreshLayout控件
                //如果下拉刷新
                if (page == 1) {
                    //之前显示的内容就没有用了，需要把之前的数据先清空，否则会造成数据叠加
                    mBookAdapter.clean();
                    if (mModels != null) {
                        mBookAdapter.addMore(mModels);
                    }
                    mBookAdapter.notifyDataSetChanged();
                } else {
                    // The append path starts the notified range at the old count and spans the new
                    // groups; a page-1 load instead clears the adapter and redraws everything.
                    int old =mBookAdapter.getDataSize();
                    if (mModels != null) {
                        mBookAdapter.addMore(mModels);
                    }
                    mBookAdapter.notifyItemRangeChanged(old,mModels.size());
                }
            }
            super.handleMessage(msg);
        }
    };
}
