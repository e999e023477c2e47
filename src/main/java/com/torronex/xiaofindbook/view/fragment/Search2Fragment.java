/*
 * Shows grouped book search results from one source listed by the server. On first display and on
 * each pull-to-refresh, a worker thread runs loadDate. loadDate resolves the host, then asks
 * load2.php for the page to use for the source named in the "s" argument. searchbook then requests
 * that page's list of groups and, for each group link, the results for the "query" argument,
 * collecting one InfoBean per group into mModels. Message 123 then hands control to the handler on
 * the UI thread, which hides the spinner, clears mIsLoading and pushes mModels into the adapter.
 * mIsLoading keeps a refresh from starting while a load is still running.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.Services;
import com.torronex.xiaofindbook.adapter.BookSearchAdapter;
import com.torronex.xiaofindbook.api.baseapi;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.bean.LoadMore;
import com.torronex.xiaofindbook.bean.LoadSH;
import com.torronex.xiaofindbook.bean.MorePage;
import com.torronex.xiaofindbook.bean.MoreResult;
import com.torronex.xiaofindbook.bean.host;

import java.util.List;
import java.util.Vector;

public class Search2Fragment extends Fragment {
    private final String TAG = Search2Fragment.class.getSimpleName();
    SwipeRefreshLayout mSwipeRefreshLayout;
    private BookSearchAdapter mBookAdapter;
    private RecyclerView mRecyclerView;
    private Vector<InfoBean> mModels;
    private String mLastQuery;
    /**
     * The page being loaded. A value of 1 means a full reload, and the handler then replaces the
     * list instead of appending to it.
     */
    int page = 1;
    /**
     * Relative path returned by load2.php, which searchbook appends to hostapi plus
     * "/SearchBook/". If a later request returns null, it keeps its last value.
     */
    String loadpage=null;
    String hostapi=null;
    LoadSH load=null;
    LoadMore loadmore=null;
    boolean isNull;
    private boolean mIsLoading = false;
    int pagesize=3;
    public static Search2Fragment getInstance(String str,String s){
        Search2Fragment f=new Search2Fragment();
        Bundle b=new Bundle();
        b.putString("query",str);
        b.putString("s",s);
        f.setArguments(b);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_search_result, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED);
        // Posting defers the first load until the view is attached, so the spinner can show. The
        // flag is set before the thread starts, so a pull during the first load is ignored.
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
                // The reload starts one second after the pull, and only if no load is running. If
                // a load is running, the handler hides the spinner when that load ends.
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
     * Runs on a worker thread. The message is sent after loadDate even when the requests returned
     * null, so the spinner is still cleared.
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
        Gson gson = new Gson();
        // The host is looked up only for page 1; later pages reuse the hostapi from the previous
        // lookup.
        if(page==1) {
            String sc = Services.getRequest(baseapi.homeapi);//获取地址
            if (sc != null) {
                host host = gson.fromJson(sc, new TypeToken<host>() {
                }.getType());
                hostapi = host.getHost();//得到host
            }
        }
        mLastQuery=getArguments().getString("query");//获取到书名
        String s=getArguments().getString("s");
        // Without a host, loadpage keeps its old value (null on the first run), and searchbook
        // does nothing because it also checks hostapi.
        if (hostapi!=null){
            String l=Services.getRequest(hostapi+"/SearchBook/load2.php?page="+s);
            if(l!=null){
                loadpage=l;
            }
        }
        // A missing or empty query skips the search. mModels then keeps its previous contents, and
        // the handler shows them again.
        if(mLastQuery!=null&&!mLastQuery.equals("")){
            searchbook();
        }
    }
    public void searchbook(){
        // A fresh Vector per search, so each run replaces the results handed to the handler rather
        // than extending them.
        mModels = new Vector<InfoBean>();
        mLastQuery=getArguments().getString("query");

        if(hostapi!=null){
            // ho is the base address for every group link, and ho plus the link is stored in the
            // InfoBean as that group's address.
            final String ho=hostapi+"/SearchBook";
            String t=Services.getRequest(hostapi+"/SearchBook/"+loadpage);
            if(t!=null){
                Gson gson=new Gson();
                MorePage morePage=gson.fromJson(t,new TypeToken<MorePage>(){}.getType());
                if(morePage!=null){
                    List<MorePage.DataBean> dataBeans=morePage.getData();
                    if(dataBeans!=null) {
                        for(int i=0;i<dataBeans.size();i++){
                            String group=dataBeans.get(i).getName();
                            // Groups without a link are left out.
                            if(dataBeans.get(i).getLink()!=null) {
                                String link = dataBeans.get(i).getLink();//起始地址
                                // The query is added to the URL encoded, with content=home.
                                String ur = Services.getRequest(ho+link+"?query="+Uri.encode(mLastQuery)+"&content=home");
                                if (ur != null && !ur.equals("")) {
                                    // A response containing the text ParserDom is not parsed, and
                                    // its group is left out.
                                    if (ur.indexOf("ParserDom") == -1) {
                                            MoreResult mr = gson.fromJson(ur, new TypeToken<MoreResult>() {
                                            }.getType());
                                            if (mr != null) {
                                                Vector<BookDetails> details = new Vector<BookDetails>();
                                                List<MoreResult.DataBean> m = mr.getData();
                                                // Each result keeps its trimmed title and its link,
                                                // and the other two BookDetails fields are empty.
                                                // For example, a group with three hits becomes one
                                                // InfoBean holding three BookDetails; an empty data
                                                // list still adds the group.
                                                if (m != null) {

                                                    for (int j = 0; j < m.size(); j++) {
                                                        details.add(new BookDetails(m.get(j).getTitle().trim(), "", m.get(j).getLink(), ""));
                                                    }
                                                    InfoBean bean = new InfoBean(group, mLastQuery, details,ho+link);
                                                    mModels.add(bean);
                                                }

                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Created as a field with no Looper argument, so it binds to the thread that constructs the
     * fragment. getInstance is called from SRusltFragment.initContent on the UI thread, so
     * handleMessage runs there.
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
                    // For later pages, the notified range starts at the old count and spans
                    // mModels.size() entries. For example, an old count of 4 with 2 new groups
                    // refreshes positions 4 and 5.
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
