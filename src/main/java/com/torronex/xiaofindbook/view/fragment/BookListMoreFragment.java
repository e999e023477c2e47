/*
 * Runs a title search against one of several sources, chosen by the form argument, and lists the
 * hits in a pull-to-refresh list whose rows open their links directly. A posted first load and a
 * one-second-delayed pull-to-refresh both start runnable on a worker thread. loadDate fills
 * mModels there, and message 123 makes handler rebuild or extend the adapter. handler also has an
 * isNull branch that restarts runnable instead of updating the list. This class never assigns
 * isNull, so it keeps its default false and handler takes the update branch.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.LinearLayout;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.SearchBook;
import com.torronex.xiaofindbook.adapter.BookSearchDeatils2Adapter;
import com.torronex.xiaofindbook.bean.BookDetails;

import java.util.Vector;

public class BookListMoreFragment  extends Fragment  {

    private RecyclerView mSearchResultsList;
    private LinearLayout mError;
    private LinearLayout mErrl;
    private BookSearchDeatils2Adapter mBookSearchDeatilsAdapter;
    private String mLastQuery;
    private boolean mIsRefreshing;
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean isNull;
    private RecyclerView mRecyclerView;

    private final String TAG = BookListMoreFragment.class.getSimpleName();
    private Vector<BookDetails> mModels;

    /**
     * form chooses the source in loadDate; path is read only by the default branch.
     */
    public static BookListMoreFragment getInstance(String form, String title, String path) {
        BookListMoreFragment fragment = new BookListMoreFragment();
        Bundle args = new Bundle();
        args.putString("form", form);
        args.putString("title", title);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_search_result, container, false);
        mErrl = (LinearLayout) v.findViewById(R.id.ll_error);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        //设置下拉刷新控件的颜色
        mSwipeRefreshLayout.setColorSchemeColors(Color.GREEN,Color.RED);
        //此方法使在首次进入页面时，自动执行刷新操作
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                mIsLoading= true;
                new Thread(runnable).start();
            }
        });

        //初始化Swipelayout的监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                //此处加了延时操作
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override public void run() {
                        //重新设置page
                        mIsLoading= true;
                        // page 1 makes handler clear the adapter and show the new result in place
                        // of the old one.
                        page=1;
                        mSwipeRefreshLayout.setRefreshing(true);
                        new Thread(runnable).start();

                    }
                },1000);

            }
        });


        mRecyclerView = (RecyclerView)v.findViewById(R.id.search_results_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBookSearchDeatilsAdapter = new BookSearchDeatils2Adapter(getContext(),mRecyclerView);
        mRecyclerView.setAdapter(mBookSearchDeatilsAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }


        });

        mBookSearchDeatilsAdapter.setOnItemClickLitener(new BookSearchDeatils2Adapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's own list, which holds the rows shown.
                String link = mBookSearchDeatilsAdapter.mModels.get(position).getBookDownLink();
                // Unlike the list that resolves the link first, this tap opens the stored link as
                // it is.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(link));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens this link.
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });


        return v;
    }

    /**
     * True once the visible extent plus the offset reaches the scroll range. For example, 600 +
     * 1400 >= 2000 counts as the bottom.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        //是否已滑到列表底部
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    int page = 1;
    public void loadDate() {
        String title = getArguments().getString("title");
        String form = getArguments().getString("form");

        // Each named source has its own SearchBook call that takes the raw title. Any other form
        // falls back to getLoadMore, using the path argument stored by getInstance.
        switch(form) {
            case "苦瓜书盘":
                mModels = SearchBook.getkugua(title,"");
                break;
            case "鸠摩搜书":
                mModels = SearchBook.getJiumo(title,"");
                break;
            case "威锋":
                mModels = SearchBook.getfeng(title,"");
                break;
            case "我的小书屋":
                mModels = SearchBook.getmebook(title,"");
                break;
            case "书语者":
                mModels = SearchBook.getshuyuzhe(title,"");
                break;
            default:
                String path = getArguments().getString("path");
                mModels = SearchBook.getLoadMore(path,title,"");
                break;
        }


    }


    boolean isover = false;
    private void setFooterView(RecyclerView view) {
        if(mRecyclerView != null && getActivity() != null) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, view, false);
            mBookSearchDeatilsAdapter.setFooterView(footerView);
        }
    }
    private void setFooterOverView(RecyclerView view) {
        if(mRecyclerView != null && getActivity() != null) {
            View footerOverView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_over, view, false);
            mBookSearchDeatilsAdapter.setFooterOverView(footerOverView);
        }
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123){
                // When isNull is true, this branch only stops the spinner and starts runnable
                // again if the adapter already holds rows; it leaves the list unchanged.
                if  (isNull) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (mBookSearchDeatilsAdapter.getDataSize() != 0) {
                        Thread td = new Thread(runnable);
                        td.start();
                    }
                }else {

                    mSwipeRefreshLayout.setRefreshing(false);
                    // page 1 means a first load or a refresh, so old rows are dropped before the
                    // new ones are added.
                    if (page == 1) {
                        mBookSearchDeatilsAdapter.clean(); //清空
                        // A null result on page 1, as on a network error, shows the error layout
                        // like an empty one.
                        if (mModels != null && mModels.size() != 0) {
                            mErrl.setVisibility(View.INVISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mBookSearchDeatilsAdapter.addMore(mModels);
                            mBookSearchDeatilsAdapter.notifyDataSetChanged();

                        } else {
                            mErrl.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);

                        }
                    } else {//上拉刷新
                        // The size is taken before addMore, so the notified range begins at the
                        // first appended row. For example, 15 rows followed by 5 more notify from
                        // index 15.
                        int currentSize = mBookSearchDeatilsAdapter.getDataSize();
                        if (mModels != null) {
                            mBookSearchDeatilsAdapter.addMore(mModels);
                        }
                        mBookSearchDeatilsAdapter.notifyItemRangeChanged(currentSize, mModels.size());
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    private boolean mIsDarkSearchTheme = false;
    private boolean mIsLoading = false;
    Runnable  runnable = new Runnable(){

        @Override
        public void run(){
            // Runs on the worker thread, so every SearchBook call made by loadDate stays off the
            // UI thread.
            mIsLoading = true;
            loadDate();

            // Sent only after loadDate returns, so handler reads the assigned mModels.
            Message msg = new Message();
            msg.what = 123;
            handler.sendMessage(msg);

        }
    };

}
