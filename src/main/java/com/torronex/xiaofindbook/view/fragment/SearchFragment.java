/*
 * Runs a keyword book search as a chain of three pages, each fetched on a background thread and
 * shown in a pull-to-refresh list. Each worker thread calls loadDate, which has searchbook fill
 * mModels, and then sends message 123 to handler on the thread that built the fragment. The
 * handler either replaces the list (page 1) or appends to it (later pages), then starts the next
 * page's thread until page reaches pagesize. The fields page, mModels and mIsLoading are shared
 * between the worker threads and the handler, and the chain depends on only one page thread
 * running at a time. When load holds five entries, each entry's show flag decides whether one back
 * end runs; when load is null, every back end listed for that page runs.
 */
package com.torronex.xiaofindbook.view.fragment;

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

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.SearchBook;
import com.torronex.xiaofindbook.adapter.BookSearchAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.bean.LoadMore;
import com.torronex.xiaofindbook.bean.LoadSH;

import java.util.List;
import java.util.Vector;

public class SearchFragment extends Fragment {
    private final String TAG = "SearchFragment";

    SwipeRefreshLayout mSwipeRefreshLayout;
    private BookSearchAdapter mBookAdapter;
    private RecyclerView mRecyclerView;
    boolean isNull;
    private String mLastQuery;

    /**
     * Current page number, from 1 up to pagesize; searchbook uses it to choose which back ends to
     * query.
     */
    int page = 1;
    String daourl = null;
    /**
     * When non-null with exactly five data entries, entry i enables back end i: entries 0 and 1
     * are read on page 1, entry 2 on page 2, and entries 3 and 4 on page 3.
     */
    LoadSH load = null;

    LoadMore loadmore = null;

    /**
     * True while a page chain runs; the refresh listener starts a new chain only when this is
     * false.
     */
    private boolean mIsLoading = false;
    /**
     * Caps the chain at pages 1, 2 and 3.
     */
    int pagesize = 3;

    /**
     * Beans from the latest searchbook call, written by a worker thread and read by the handler
     * after the message arrives.
     */
    private Vector<InfoBean> mModels;

    /**
     * The query is stored in the arguments because loadDate and searchbook read it back with
     * getArguments. A fragment built without them gets null arguments, and getString then throws.
     */
    public static SearchFragment getInstance(String query) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED);
        // The first chain starts with page still at its initial value of 1, so the handler clears
        // the list and refills it.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                mIsLoading = true;
                new Thread(runnable).start();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // After a 1000 ms delay, a new chain starts only if none is running.
                        // Resetting page to 1 makes the handler replace the list instead of
                        // appending to it.
                        mSwipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsLoading) {
                                    mIsLoading = true;
                                    page = 1;
                                    mSwipeRefreshLayout.setRefreshing(true);
                                    new Thread(runnable).start();

                                }
                            }
                        }, 1000);
                    }
                }
        );


        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_results_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBookAdapter = new BookSearchAdapter(getContext(), mRecyclerView);
        mRecyclerView.setAdapter(mBookAdapter);

        return view;
    }


    //查询数据异步线程
    public void loadDate() {
        // Runs on the worker thread. A null or empty query skips searchbook, but runnable still
        // sends the message, so the page chain keeps advancing.
        mLastQuery = getArguments().getString("query");
        if (mLastQuery != null && !mLastQuery.equals("")) {
            searchbook();
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and can update views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 123 is the only code handled here; other messages go only to the superclass.
            if (msg.what == 123) {

                // mIsLoading is cleared here and set again when the next page's thread starts, so
                // it stays true for the whole chain and the refresh guard sees false only after
                // the last page.
                mIsLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // Page 1 rebuilds the whole list, so a full notify is used.
                if(page==1){
                    mBookAdapter.clean();
                    if(mModels!=null){
                        mBookAdapter.addMore(mModels);
                    }
                    mBookAdapter.notifyDataSetChanged();
                }
                else{
                    int index = mBookAdapter.getDataSize();
                    if (mModels != null) {
                        mBookAdapter.addMore(mModels);
                    }
                    // The range starts at the old data size, so only the newly appended items are
                    // inserted. With 2 existing items and 1 new bean, the range is (2, 1).
                    mBookAdapter.notifyItemRangeInserted(index, mModels == null ? 0 : mModels.size());
                }
                // Trace: after page 1, 1 < 3, so page becomes 2 and another thread starts. After
                // page 3, 3 < 3 fails, the chain ends and mIsLoading stays false.
                if (page < pagesize) {
                    mIsLoading = true;
                    page++;
                    new Thread(runnable).start();
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Shared by every thread start; each run fetches exactly the page that page holds at that
     * moment.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            loadDate();
            Message message = new Message();
            message.what = 123;
            handler.sendMessage(message);

        }
    };

    //根据关键字搜索图书
    public void searchbook() {
        // A fresh Vector on each call means the handler sees only this page's beans. A back end
        // that returns null adds no bean.
        mModels = new Vector<>();
        mLastQuery = getArguments().getString("query");
        // A page value outside 1 to 3 leaves mModels empty.
        if (page == 1) {
            if (load != null) {
                List<LoadSH.DataBean> data = load.getData();
                // When load is set but its data is null or does not have exactly five entries, no
                // back end runs for this page, unlike the null-load fallback.
                if (data != null && data.size() == 5) {
                    if (data.get(0).getShow() == 1) {
                        // Uri.encode percent-encodes the query so it can sit inside the URL.
                        String pandurl = "http://www.panduoduo.net/s/comb/n-" + Uri.encode(mLastQuery) + "&f-f10";
                        Vector<BookDetails> bookDetailsesp = SearchBook.getPanduoduo(pandurl, "home");
                        if (bookDetailsesp != null) {
                            InfoBean bean = new InfoBean("盘多多", mLastQuery, bookDetailsesp);
                            mModels.add(bean);
                        }
                    }

                    if (data.get(1).getShow() == 1) {
                        Vector<BookDetails> bookDetailsesm = SearchBook.getmebook(mLastQuery, "home");
                        if (bookDetailsesm != null) {
                            InfoBean bean = new InfoBean("我的小书屋", mLastQuery, bookDetailsesm);
                            mModels.add(bean);
                        }
                    }
                }
            } else {
                // With no load settings, both page 1 back ends run.
                String pandurl = "http://www.panduoduo.net/s/comb/n-" + Uri.encode(mLastQuery) + "&f-f10";
                Vector<BookDetails> bookDetailsesp = SearchBook.getPanduoduo(pandurl, "home");
                if (bookDetailsesp != null) {
                    InfoBean bean = new InfoBean("盘多多", mLastQuery, bookDetailsesp);
                    mModels.add(bean);
                }

                Vector<BookDetails> bookDetailsesm = SearchBook.getmebook(mLastQuery, "home");
                if (bookDetailsesm != null) {
                    InfoBean bean = new InfoBean("我的小书屋", mLastQuery, bookDetailsesm);
                    mModels.add(bean);
                }
            }
        } else if (page == 2) {
            // Page 2 has a single back end, gated by entry 2.
            if (load != null) {
                List<LoadSH.DataBean> data = load.getData();
                if (data != null && data.size() == 5) {
                    if (data.get(2).getShow() == 1) {
                        Vector<BookDetails> bookDetailsesjo = SearchBook.getJiumo(mLastQuery, "home");
                        if (bookDetailsesjo != null) {
                            InfoBean bean = new InfoBean("鸠摩搜书", mLastQuery, bookDetailsesjo);
                            mModels.add(bean);
                        }
                    }
                }
            } else {
                Vector<BookDetails> bookDetailsesjo = SearchBook.getJiumo(mLastQuery, "home");
                if (bookDetailsesjo != null) {
                    InfoBean bean = new InfoBean("鸠摩搜书", mLastQuery, bookDetailsesjo);
                    mModels.add(bean);
                }
            }
        } else if (page == 3) {
            // Entry 3 gates the first page 3 back end and entry 4 the second.
            if (load != null) {
                List<LoadSH.DataBean> data = load.getData();
                if (data != null && data.size() == 5) {
                    if (data.get(3).getShow() == 1) {
                        Vector<BookDetails> bookDetailsfel = SearchBook.getfeng(mLastQuery, "home");
                        if (bookDetailsfel != null) {
                            InfoBean bean = new InfoBean("威锋", mLastQuery, bookDetailsfel);
                            mModels.add(bean);
                        }
                    }
                    if (data.get(4).getShow() == 1) {
                        Vector<BookDetails> bookDetailslal = SearchBook.getshuyuzhe(mLastQuery, "home");
                        if (bookDetailslal != null) {
                            InfoBean bean = new InfoBean("书语者", mLastQuery, bookDetailslal);
                            mModels.add(bean);
                        }
                    }
                }
            } else {
                // Without load settings, page 3 runs three back ends, one more than the flagged
                // branch above.
                Vector<BookDetails> bookDetailsfel = SearchBook.getfeng(mLastQuery, "home");
                if (bookDetailsfel != null) {
                    InfoBean bean = new InfoBean("威锋", mLastQuery, bookDetailsfel);
                    mModels.add(bean);
                }

                Vector<BookDetails> bookDetailslal = SearchBook.getshuyuzhe(mLastQuery, "home");
                if (bookDetailslal != null) {
                    InfoBean bean = new InfoBean("书语者", mLastQuery, bookDetailslal);
                    mModels.add(bean);
                }

                Vector<BookDetails> bookDetailska = SearchBook.getkugua(mLastQuery, "home");
                if (bookDetailska != null) {
                    InfoBean bean = new InfoBean("苦瓜书盘", mLastQuery, bookDetailska);
                    mModels.add(bean);
                }
            }
        }
    }


}
