/*
 * Shows a paged list of books for one title/type pair passed in through the fragment arguments,
 * and loads more pages as the list is scrolled to the bottom. Each load runs runnable on a new
 * thread, which calls loadDate to fill bookDetailses for the current page and then sends message
 * 123. handleMessage replaces the adapter data on page 1, appends it on later pages, and re-sets
 * both footers. page, bookDetailses, isover and mIsLoading are shared by the scroll listener, the
 * worker and the handler. A bottom-of-list load starts only when isover and mIsLoading are both
 * false, and a pull-to-refresh clears isover and goes back to page 1.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.getData;
import com.torronex.xiaofindbook.adapter.BookTypeAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.util.MyLinearLayoutManager;

import java.util.Vector;

public class ListFragment extends Fragment {
    private BookTypeAdapter mBookAdapter;
    private RecyclerView mRecyclerView;
    private final String TAG = "ListFragment";
    private boolean mIsLoading;
    private int page = 1;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private String title;
    private String type;
    private LinearLayout mErrl;
    private LinearLayout mError;
    private boolean mIsRefreshing = false;
    /**
     * Set when loadDate moves past the last page of the current source; it blocks scroll loads
     * until a refresh clears it.
     */
    boolean isover = false;
    boolean isNull;

    public ListFragment() {
    }

    /**
     * Stores title and type under the keys that loadDate reads back through getArguments().
     */
    public static ListFragment getInstance(String title, String type) {
        ListFragment listFragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", type);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mErrl = (LinearLayout) view.findViewById(R.id.ll_error);
        //设置SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        /*设置刷新时动画的颜色*/
        mSwipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED);
        // Deferred so the spinner shows once the layout runs this task; the first load uses page
        // 1.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mIsLoading = true;
                mSwipeRefreshLayout.setRefreshing(true);
                Thread thread = new Thread(runnable);
                thread.start();

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // One second after the pull, the end flag is cleared on both the fragment and the
                // adapter before page goes back to 1, so scroll loads can resume once the
                // refreshed list arrives.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isover = false;
                        mBookAdapter.setOver(false);
                        mIsLoading = true;
                        page = 1;
                        mSwipeRefreshLayout.setRefreshing(true);
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }, 1000);
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.search_results_list);
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mBookAdapter = new BookTypeAdapter(getContext(), mRecyclerView);
        mRecyclerView.setAdapter(mBookAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 滑到底部且未加载完时加载下一页
                if (isSlideToBottom(recyclerView) && !isover && !mIsLoading) {
                    // The flag is raised before page++ and the thread start, so later onScrolled
                    // calls during this load fail the check instead of skipping pages.
                    mIsLoading = true;
                    page++;
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }
        });
        return view;

    }

    /**
     * True when the visible extent plus the scrolled offset reaches the total range; for example,
     * 800 plus 1200 against 2000 counts as the bottom, and a null view never does.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange()) {

            return true;
        }


        return false;
    }

    /**
     * Inflates footer_layout without attaching it and hands it to the adapter; it does nothing
     * while getActivity() returns null.
     */
    private void setFooterView(RecyclerView view) {
        if (mRecyclerView != null && getActivity() != null) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, view, false);
            mBookAdapter.setFooterView(footerView);
        }

    }

    private void setFooterOverView(RecyclerView view) {
        if (mRecyclerView != null && getActivity() != null) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_over, view, false);
            mBookAdapter.setFooterOverView(footerView);
        }
    }

    /**
     * Replaced with a new vector at the start of each loadDate, so it holds only the latest page.
     */
    private Vector<BookDetails> bookDetailses = new Vector<BookDetails>();
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                mSwipeRefreshLayout.setRefreshing(false);
                mIsLoading = false;
                // An empty first page hides the list behind the error view; a non-empty one is
                // shown in place of the old data.
                if (page == 1) {
                    mBookAdapter.clean();
                    if (bookDetailses != null) {
                        if (bookDetailses.size() == 0) {
                            mErrl.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mErrl.setVisibility(View.INVISIBLE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mBookAdapter.addMore(bookDetailses);
                            mBookAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    int preIndex = mBookAdapter.getDataSize();
                    if (bookDetailses != null)

                        mBookAdapter.addMore(bookDetailses);
                    // Past the last page, loadDate leaves bookDetailses empty, so nothing is added.
                    mBookAdapter.notifyItemRangeInserted(preIndex, bookDetailses.size());
                }
                // Both footers are inflated again and passed to the adapter after every load,
                // including the load that reaches the end.
                setFooterView(mRecyclerView);
                setFooterOverView(mRecyclerView);
            }
            super.handleMessage(msg);
        }


    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadDate();
            Message message = new Message();
            message.what = 123;
            handler.sendMessage(message);
        }
    };

    /**
     * Runs on the worker thread. Switching on a null title throws NullPointerException, and a
     * title that matches neither case leaves the list empty.
     */
    public void loadDate() {
        bookDetailses = new Vector<BookDetails>();
        title = getArguments().getString("title");
        type = getArguments().getString("type");
        switch (title) {
            case "分类":
                // Category lists stop after page 9; the scroll load for page 10 sets the end flag
                // and fetches nothing, so the handler inserts an empty range.
                if (page > 9) {
                    isover = true;
                    mBookAdapter.setOver(true);
                } else
                    bookDetailses = getData.gethomexsbydouban("all", type,page);
                break;
            case "排行榜":
                loadphb(type);
                break;
        }
    }

    /**
     * The page limit depends on type: the TOP250 case allows pages 1–10 and every other type
     * allows 1–9, after which the end flag is set instead of fetching.
     */
    public void loadphb(String type) {
        switch (type) {
            case "豆瓣TOP250":
                if (page > 10) {
                    isover = true;
                    mBookAdapter.setOver(true);
                } else
                    bookDetailses = getData.gethometop250bydouban(page);
                break;
            default:

                if (page > 9) {
                    isover = true;
                    mBookAdapter.setOver(true);
                }else
                    bookDetailses = getData.getcxbbyduokan(type,page);
                break;
        }
    }
}
