/*
 * Shows the app's version name and a fixed list of six book-search sites; tapping a site opens its
 * address in whatever app handles it. onCreateView inflates the layout, starts a worker thread
 * running runnable, and attaches a BookMoreAdapter to the second RecyclerView. The worker fills
 * mModels through loadDate and then sends message 123 to handler, which runs on the thread that
 * created the fragment and copies mModels into the adapter. The click listener reads mModels by
 * adapter position, so it depends on the adapter rows keeping mModels' order.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.adapter.BookMoreAdapter;
import com.torronex.xiaofindbook.bean.BookDetails;

import java.util.Vector;

public class AboutFragment extends Fragment {


    String TAG = "ABOUT";
    /**
     * Built on the worker thread by loadDate, then read by handler to fill the adapter and by the
     * click listener, which indexes it by row position.
     */
    private Vector<BookDetails> mModels;
    private RecyclerView mRecyclerView;
    private BookMoreAdapter mBookMoreAdapter;
    private RecyclerView mRecyclerView2;
    TextView appvername;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about,container,false);
        // The worker may start before mBookMoreAdapter is assigned below. Its result reaches the
        // adapter only through handler, and handler's message is processed on this thread after
        // onCreateView has returned and the adapter exists.
        new Thread(runnable).start();
        appvername = (TextView)view.findViewById(R.id.appvername);
        // getAppVersionName returns an empty string on any failure, so the label then shows only
        // the prefix.
        String buildversion = getAppVersionName(getContext());
        appvername.setText("版本:" + buildversion);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.more_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRecyclerView2 = (RecyclerView)view.findViewById(R.id.search_results_list);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        mBookMoreAdapter = new BookMoreAdapter(getContext(),mRecyclerView2);
        mRecyclerView2.setAdapter(mBookMoreAdapter);
        mBookMoreAdapter.setOnItemClickLitener(new BookMoreAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mModels directly, and the link is wrapped in a VIEW intent
                // so the system chooses the app that opens it.
                String link = mModels.get(position).getBookDownLink();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        return view;
    }

    /**
     * Replaces mModels with a new Vector of six name/address pairs in display order. Nothing here
     * waits on the network, so the list is complete when the method returns.
     */
    public void loadDate() {
        mModels = new Vector<BookDetails>();

        String LINK1 = "http://www.panduoduo.net/";

        String LINK2 = "http://mebook.cc/";
        String LINK3 = "https://www.jiumodiary.com";

        String LINK4 = "http://bbs.feng.com/";
        String LINK5 = "https://book.shuyuzhe.com/";
        String LINK6 = "https://kgbook.com";

        BookDetails search1 = new BookDetails("盘多多",LINK1);
        BookDetails search2 = new BookDetails("我的小书屋",LINK2);
        BookDetails search3 = new BookDetails("鸠摩搜书",LINK3);
        BookDetails search4 = new BookDetails("威锋",LINK4);
        BookDetails search5 = new BookDetails("书语者",LINK5);
        BookDetails search6 = new BookDetails("苦瓜书盘",LINK6);
        mModels.add(search1);
        mModels.add(search2);
        mModels.add(search3);
        mModels.add(search4);
        mModels.add(search5);
        mModels.add(search6);
    }

    /**
     * Reads versionName from this package's own PackageInfo. Returns an empty string when that
     * value is null or empty, or when the lookup throws, since the empty catch leaves the initial
     * "" in place.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

        }
        return versionName;
    }

    String path = "https://openapi.daocloud.io/v1/apps";
    String restarturl = "https://openapi.daocloud.io/v1/apps/";
    String restartlast = "/actions/restart";
    String tto = "YOUR_DAOCLOUD_TOKEN";
    String daourl = null;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 123 is the only code runnable sends. The adapter is cleared first so that a repeated
            // load does not duplicate rows, and it is refilled only when mModels has entries.
            if (msg.what == 123){
                mBookMoreAdapter.clean();
                if (mModels != null && mModels.size() != 0) {
                    mBookMoreAdapter.addMore(mModels);
                    mBookMoreAdapter.notifyDataSetChanged();
                }
            }
            super.handleMessage(msg);
        }
    };

    Runnable  runnable = new Runnable(){
        @Override
        public void run(){
            loadDate();

            // The message is built only after loadDate returns, so handler always sees the
            // finished list.
            Message msg = new Message();
            msg.what = 123;
            handler.sendMessage(msg);

        }
    };
}
