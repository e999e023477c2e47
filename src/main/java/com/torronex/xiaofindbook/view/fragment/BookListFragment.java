/*
 * Searches for a title, optionally narrowed by a type, and shows the hits in a pull-to-refresh
 * list; tapping a row resolves its link and then opens it. getInstance stores title and type as
 * arguments. onCreateView posts a first load, and each pull-to-refresh waits one second, sets page
 * back to 1, and starts the same runnable. runnable calls loadDate on a worker thread, which
 * replaces mModels with the SearchBook.getPanduoduo result, and then sends message 123. handler
 * stops the spinner and either replaces the rows, showing the error layout when nothing came back,
 * or appends them, depending on page.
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

public class BookListFragment  extends Fragment  {

    private RecyclerView mSearchResultsList;
    private LinearLayout mError;
    private LinearLayout mErrl;
    private BookSearchDeatils2Adapter mBookSearchDeatilsAdapter;
    private String mLastQuery;
    private boolean mIsRefreshing;
    SwipeRefreshLayout mSwipeRefreshLayout;
    boolean isNull;
    private RecyclerView mRecyclerView;
    private final String TAG = BookListFragment.class.getSimpleName();
    /**
     * loadDate reads both arguments back; type chooses between the two query forms.
     */
    public static BookListFragment getInstance(String title, String type) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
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
                        // Setting page to 1 makes handler treat the result as a fresh first page
                        // and replace the rows instead of appending them.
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
                // Reads the adapter's own list, so the position matches the rows actually shown.
                String booklink = mBookSearchDeatilsAdapter.mModels.get(position).getBookDownLink();
                // getPanduoduoGO turns the row's link into the address to open, and it runs on its
                // own thread rather than the UI thread. A null result opens nothing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String link = SearchBook.getPanduoduoGO(booklink);
                        if (link != null) {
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

                    }
                }).start();


            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        return v;
    }

    /**
     * True when the visible extent plus the scroll offset reaches the total scroll range. For
     * example, an extent of 800 plus an offset of 1200 meets a range of 2000.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        //是否已滑到列表底部
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * Selects handler's branch: 1 replaces the list, and any other value appends to it.
     */
    int page = 1;
    public void loadDate() {

        String type = getArguments().getString("type");
        String title = getArguments().getString("title");
        // The literal "所有" uses the name-only search path. Any other type is appended as a filter
        // after the encoded title. Uri.encode keeps spaces and non-ASCII characters in the title
        // valid inside the path.
        switch(type) {
            case "所有":
                mModels = SearchBook.getPanduoduo("http://www.panduoduo.net/s/name/" + Uri.encode(title),"");
                break;

            default:
                mModels = SearchBook.getPanduoduo("http://www.panduoduo.net/s/comb/n-"+ Uri.encode(title) + "&f-" + type,"");
                break;
        }

    }

    private Vector<BookDetails> mModels;
    boolean isover = false;
    /**
     * Inflates a footer into the adapter only while the list and host activity exist. Passing view
     * as the parent, with attach set to false, lets the inflater apply the list's layout params.
     */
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
                // The spinner is stopped for every result, whether it holds rows or not.
                mSwipeRefreshLayout.setRefreshing(false);
                // A null mModels on page 1, as on a network error, shows the error layout like
                // an empty one.
                if (page == 1) {
                    mBookSearchDeatilsAdapter.clean(); //清空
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
                    // currentSize is read before addMore, so the notified range starts at the
                    // first new row. For example, 20 existing rows plus 10 new ones notify from
                    // index 20 with a count of 10.
                    int currentSize = mBookSearchDeatilsAdapter.getDataSize();
                    if (mModels != null) {
                        mBookSearchDeatilsAdapter.addMore(mModels);
                    }
                    mBookSearchDeatilsAdapter.notifyItemRangeChanged(currentSize, mModels.size());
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
            mIsLoading = true;
            loadDate();

            // The message is sent only after loadDate has assigned mModels, so handler reads the
            // new result.
            Message msg = new Message();
            msg.what = 123;
            handler.sendMessage(msg);

        }
    };

}
