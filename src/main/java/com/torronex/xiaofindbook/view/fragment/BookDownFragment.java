/*
 * Shows a book's summary text, fetched from a link given when the fragment is created. getInstance
 * stores the link in the arguments bundle. onCreateView builds the views and starts a worker
 * thread; that thread runs loadDate, which reads the link, stores getData.getbookSummary's result
 * in summary, and then sends message 123. handler belongs to the creating thread and copies
 * summary into tv_summary. The RecyclerView gets a BookAdapter, but this class puts no data into
 * it.
 */
package com.torronex.xiaofindbook.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.getData;
import com.torronex.xiaofindbook.adapter.BookAdapter;

public class BookDownFragment  extends Fragment {

    TextView tv_summary;
    CardView cd_sum;
    String name,type,summary;
    boolean isNull;
    String link;
    private RecyclerView mRecyclerView;
    private BookAdapter mBookAdapter;
    private final String TAG = BookDownFragment.class.getSimpleName();
    boolean isover = false;
    /**
     * Create the fragment through this method, because loadDate reads the "link" argument, and
     * without setArguments getArguments returns null.
     */
    public static BookDownFragment getInstance(String link) {
        BookDownFragment fragment = new BookDownFragment();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_book_down, container, false);
        tv_summary = (TextView)v.findViewById(R.id.tv_summary);
        cd_sum = (CardView)v.findViewById(R.id.cd_sum);

        mRecyclerView = (RecyclerView)v.findViewById(R.id.search_results_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBookAdapter = new BookAdapter(getContext(),mRecyclerView);
        mRecyclerView.setAdapter(mBookAdapter);
        new Thread(runnable).start();
        return v;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123){
                // The worker writes summary before sending this message, so the text shown is
                // whatever getbookSummary returned.
                tv_summary.setText(summary);
            }
            super.handleMessage(msg);
        }
    };

    Runnable  runnable = new Runnable(){
        @Override
        public void run(){
            loadDate();
            Message msg = new Message();
            msg.what = 123;
            handler.sendMessage(msg);

        }
    };
    public void loadDate() {
        link = getArguments().getString("link");
        // Runs on the worker thread, so the lookup never blocks the UI thread.
        summary = getData.getbookSummary(link);
    }



}
