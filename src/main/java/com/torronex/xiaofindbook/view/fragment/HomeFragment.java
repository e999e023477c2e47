/*
 * Fills the home list with book sections through a chain of background loads, two headings per
 * load. Each load runs runnable on a new thread, which calls loadhome to build mModels for the
 * current page and then sends message 123. handleMessage pushes mModels into the adapter and,
 * while page is below 4, raises page and starts the next thread, so one refresh issues loads for
 * pages 1 to 4. mIsLoading is set when a load starts and cleared when its message is handled, and
 * page and mModels are shared between the worker thread and the handler. The first load starts
 * once the refresh layout runs its posted task, and a pull-to-refresh restarts the chain at page 1
 * after a one-second delay.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.getData;
import com.torronex.xiaofindbook.adapter.BookAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;

import java.util.Random;
import java.util.Vector;

public class HomeFragment extends Fragment {
    private BookAdapter mBookAdapter;
    private RecyclerView mRecyclerView;
    private final String TAG = "HomeFragment";
    private Vector<InfoBean> mModels;
    /**
     * Raised before each worker thread starts and cleared when that thread's message is handled;
     * the refresh listener reads it, and the handler raises it again when it starts the next page.
     */
    private boolean mIsLoading;
    private Vector<BookDetails> bookDetailses;
    private LinearLayout mErrl;
    /**
     * Chooses which headings the next loadhome call fetches: 1 covers indices 0–1, 2 covers 2–3, 3
     * covers 4–5, and any other value gives an empty result.
     */
    int page = 1;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Section headings; atype holds one row of tags per heading in the same order, so atype must
     * have a row for every index of alltype.
     */
    private String alltype[] = {"文学", "流行", "文化", "生活", "经管", "科技"};
    /**
     * One tag per row is picked at random on each load; for example, row 0 has 14 tags, so nextInt
     * returns an index from 0 to 13.
     */
    private String atype[][] = {{"小说", "外国文学", "随笔", "中国文学", "经典", "日本文学", "散文", "童话", "儿童文学", "古典文学", "杂文", "名著", "当代文学", "外国名著"}, {"推理", "青春", "科幻", "言情", "悬疑", "武侠", "奇幻", "推理小说", "网络小说", "轻小说", "科幻小说", "青春文学", "魔幻"}, {"历史", "心理学", "哲学", "传记", "社会学", "艺术", "设计", "社会", "政治", "建筑", "宗教", "电影", "数学", "政治学", "回忆录", "中国历史", "国学", "音乐", "人文", "人物传记", "艺术史", "佛教", "军事", "近代史", "考古", "美术"}, {"爱情", "旅行", "成长", "励志", "心理", "女性", "职场", "教育", "美食", "游记", "健康", "情感", "养生", "人际关系", "家居"}, {"经济学", "管理", "经济", "商业", "金融", "投资", "营销", "创业", "理财", "广告", "股票", "企业史", "策划"}, {"科普", "互联网", "编程", "科学", "交互设计", "用户体验", "算法", "web", "UE", "通信", "交互", "UCD", "神经网络", "程序"}};

    public HomeFragment() {
    }

    public static HomeFragment getInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mErrl = (LinearLayout) view.findViewById(R.id.ll_error);
        //设置SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        /*设置刷新时动画的颜色*/
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary), Color.RED);
        // Posting defers the first load until the layout has run this task, so setRefreshing(true)
        // shows the spinner; that load uses the field's initial page of 1.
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
                // The guard below is checked one second after the pull, and a pull that passes it
                // resets page so the list is rebuilt from the first headings.
                mSwipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull while the chain of page loads still runs is dropped.
                        if (mIsLoading) {
                            return;
                        }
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
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBookAdapter = new BookAdapter(getContext(), mRecyclerView);
        mRecyclerView.setAdapter(mBookAdapter);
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
        return view;

    }

    /**
     * Reports the bottom when the visible extent plus the scrolled offset reaches the total range;
     * for example, extent 800 plus offset 1200 against range 2000 gives true, and a null view
     * gives false.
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
     * Inflates the footer with the given view as layout parent but not attached, and hands it to
     * the adapter; it does nothing while getActivity() returns null.
     */
    private void setFooterView(RecyclerView view) {
        if (mRecyclerView != null && getActivity() != null) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout, view, false);
            mBookAdapter.setFooterView(footerView);
        }
    }

    /**
     * Same as setFooterView, but uses the footer_over layout and passes the view to
     * setFooterOverView.
     */
    private void setFooterOverView(RecyclerView view) {
        if (mRecyclerView != null && getActivity() != null) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_over, view, false);
            mBookAdapter.setFooterOverView(footerView);
        }
    }

    // 后台加载完成后在主线程刷新列表，并继续加载下一页（共3页）
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 123 is the code runnable sends after each load; any other message only reaches the
            // superclass.
            if (msg.what == 123) {
                mIsLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // Page 1 replaces the whole list, and later pages append to it.
                if (page == 1) {
                    mBookAdapter.clean();
                    if (mModels != null) {
                         // Page 1 holds exactly the first two sections, so both are checked; if
                         // both have empty image lists, the error view replaces the list and no
                         // further pages are loaded.
                         if (mModels.get(0).getImgList().size() == 0 && mModels.get(1).getImgList().size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mErrl.setVisibility(View.VISIBLE);
                        } else {
                             mErrl.setVisibility(View.INVISIBLE);
                             mRecyclerView.setVisibility(View.VISIBLE);
                            mBookAdapter.addMore(mModels);
                            mBookAdapter.notifyDataSetChanged();
                             // Always true on page 1, so the handler moves to page 2 and starts
                             // the next worker; mIsLoading goes back up, so a pull made meanwhile
                             // is dropped.
                             if (page < 4) {
                                 mIsLoading = true;
                                 page += 1;
                                 Thread thread = new Thread(runnable);
                                 thread.start();
                             }
                        }

                    }
                } else {

                    // The previous item count is taken before appending, so the inserted range
                    // starts right after the old items.
                    int preIndex = mBookAdapter.getDataSize();
                    if (mModels != null) {
                        mBookAdapter.addMore(mModels);
                    }
                    // The range size counts InfoBean sections, not books; the page 4 load builds
                    // no sections, so its range is empty.
                    mBookAdapter.notifyItemRangeInserted(preIndex, mModels.size());
                    // Handling page 2 moves to 3, page 3 moves to 4, and handling page 4 ends the
                    // chain.
                    if (page < 4) {
                        mIsLoading = true;
                        page += 1;
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the worker thread; the fetches inside loadhome block it, and the message is sent
     * only after loadhome returns.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadDate();
            Message message = new Message();
            message.what = 123;
            handler.sendMessage(message);
        }
    };

    public void loadDate() {
        loadhome();
    }

    public void loadhome() {
        // A fresh vector on every call, so a page matching no case leaves mModels empty instead of
        // holding the previous sections.
        mModels = new Vector<InfoBean>();
        switch (page) {
            case 1:
                // For each heading i, fetches the first result page for one random tag and wraps
                // the books in an InfoBean titled with the heading.
                for (int i = 0; i < 2; i++) {
                    Random random = new Random();
                    int index = random.nextInt(atype[i].length);
                    bookDetailses = getData.gethomexsbydouban("home",atype[i][index],1);
                    InfoBean infoBean = new InfoBean(alltype[i], "", bookDetailses);
                    mModels.add(infoBean);
                }
                break;
            case 2:
                for (int i = 2; i < 4; i++) {
                    Random random = new Random();
                    int index = random.nextInt(atype[i].length);
                    bookDetailses = getData.gethomexsbydouban("home",atype[i][index],1);
                    InfoBean infoBean = new InfoBean(alltype[i], "", bookDetailses);
                    mModels.add(infoBean);
                }
                break;
            case 3:
                // Bounded by alltype.length, which covers indices 4 and 5.
                for (int i = 4; i < alltype.length; i++) {
                    Random random = new Random();
                    int index = random.nextInt(atype[i].length);
                    bookDetailses = getData.gethomexsbydouban("home",atype[i][index],1);
                    InfoBean infoBean = new InfoBean(alltype[i], "", bookDetailses);
                    mModels.add(infoBean);
                }
                break;
            default:
        }


    }
}
