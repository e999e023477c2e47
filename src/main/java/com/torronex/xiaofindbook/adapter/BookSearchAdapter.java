/*
 * Shows search results as a RecyclerView list with one card per InfoBean group. Each card holds a
 * nested list of book entries, driven by BookSearchDeatilsAdapter. An optional header takes
 * position 0, and a loading footer or an "over" footer shares the last position, chosen through
 * isOver. Tapping a nested entry resolves its link on a new thread and opens it with an
 * ACTION_VIEW intent. The "more" text opens ListActivity or MoreActivity for the group. addMore
 * and clean call no notify method, so the caller must notify the adapter after changing rows.
 */
package com.torronex.xiaofindbook.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.Service.SearchBook;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.view.activity.ListActivity;
import com.torronex.xiaofindbook.view.activity.MoreActivity;

import java.util.Vector;

public class BookSearchAdapter extends RecyclerView.Adapter<BookSearchAdapter.MyViewHolder> {

    /**
     * When set, this view takes position 0 and moves every data row down one position.
     */
    private View mHeaderView;

    /**
     * mFooterView and mFooterOverView share the last position; getItemViewType picks one of them
     * using isOver.
     */
    private View mFooterView;
    private View mFooterOverView;
    /**
     * Rows are read by adapter position, less one when a header takes position 0.
     */
    public Vector<InfoBean> mModels = new Vector<>();
    private Context mContext;
    private int dataSize;
    /**
     * When true, getItemViewType reports the last position as TYPE_FOOTEROVER even while
     * mFooterView is set.
     */
    private boolean isOver = false;

    private OnItemClickLitener mOnItemClickLitener;

    private static String TAG = "BookA";
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的
    public static final int TYPE_FOOTEROVER = 3;

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        // The header is reported as inserted at position 0, and onBindViewHolder reads mModels
        // one position back.
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * shown is read before the field changes. If no footer was present, the count grows by one and
     * the new last position is reported as inserted. Example: 3 rows, no header: the count goes
     * from 3 to 4 and position 3 is inserted.
     */
    public void setFooterView(View mFooterView) {
        boolean shown = this.mFooterView != null || this.mFooterOverView != null;
        this.mFooterView = mFooterView;
        if (shown) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public View getFooterOverView() {
        return mFooterOverView;
    }

    public void setFooterOverView(View mFooterOverView) {
        boolean shown = this.mFooterView != null || this.mFooterOverView != null;
        this.mFooterOverView = mFooterOverView;
        // The footers share the last row, so a second one changes that row rather than adding one.
        if (shown) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Only changes the type reported for the last position and notifies nothing, so the footer
     * swaps when that row is next bound.
     */
    public void setOver(boolean over) {
        isOver = over;
    }

    public BookSearchAdapter(Context mContext, RecyclerView recyclerView) {
        this.mContext = mContext;
    }

    /**
     * Appends the given rows in order after the existing ones and sends no change notification.
     */
    public void addMore(Vector<InfoBean> list) {
        dataSize = list.size();
        for (int i = 0; i < list.size(); i++) {
            mModels.add(list.get(i));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new MyViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new MyViewHolder(mFooterView);
        }
        if (mFooterOverView != null && viewType == TYPE_FOOTEROVER) {
            return new MyViewHolder(mFooterOverView);
        }
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.book_item, parent, false));
        return holder;
    }

    /**
     * Fills only TYPE_NORMAL positions; header and footer holders keep their views untouched.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // A header at position 0 shifts mModels by one.
                final InfoBean infoBean = mModels.get(mHeaderView == null ? position : position - 1);

                holder.tv_title.setText(infoBean.getText());

                // Groups with at least one entry show the nested list. The error panel becomes
                // INVISIBLE rather than GONE, so it keeps its space in the card.
                if (infoBean.getImgList() != null && infoBean.getImgList().size() > 0) {
                    holder.admob_ll.setVisibility(View.GONE);
                    holder.err_ll.setVisibility(View.INVISIBLE);
                    // A new nested adapter and layout manager are set on every bind, so a recycled
                    // card never keeps the previous group's entries.
                    BookSearchDeatilsAdapter mAdapter = new BookSearchDeatilsAdapter(mContext, infoBean.getImgList());
                    holder.rv_grid.setLayoutManager(new LinearLayoutManager(mContext));
                    holder.rv_grid.setAdapter(mAdapter);
                    holder.rv_grid.setVisibility(View.VISIBLE);
                    mAdapter.setOnItemClickLitener(new BookSearchDeatilsAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, final int position) {
                            // position here indexes infoBean.getImgList(), the nested list, not
                            // this adapter.
                            final String booklink = infoBean.getImgList().get(position).getBookDownLink();
                            // The link is resolved and the activity started on a new thread, so
                            // the click handler returns at once.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String link = null;
                                    // Rows whose text matches the case label pass the stored link
                                    // through SearchBook.getPanduoduoGO; all other rows use the
                                    // stored link directly.
                                    switch (infoBean.getText()) {
                                        case "盘多多":
                                            link = SearchBook.getPanduoduoGO(booklink);//获取真实地址
                                            break;
                                        default:
                                            link = booklink;
                                            break;
                                    }
                                    // A null link is only logged and nothing is opened.
                                    if (link != null) {
                                        Log.d(TAG, "run: " + link);
                                        // An implicit VIEW intent with the parsed URI lets the
                                        // system pick an app that handles the link.
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri contentUrl = Uri.parse(link);
                                        intent.setData(contentUrl);
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // No app opens this link.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.d(TAG, "run: " + link);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }
                    });
                } else {
                    // An ad row shows only the ad panel, whatever a recycled row left visible.
                    if (!infoBean.getText().equals("广告")) {
                        holder.admob_ll.setVisibility(View.GONE);
                        holder.err_ll.setVisibility(View.VISIBLE);
                        holder.rv_grid.setVisibility(View.GONE);
                    } else {
                        holder.admob_ll.setVisibility(View.VISIBLE);
                        holder.err_ll.setVisibility(View.GONE);
                        holder.rv_grid.setVisibility(View.GONE);
                    }
                }

                // The listener is replaced on every bind, so it captures the infoBean of the row
                // now shown.
                holder.tv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The case label opens ListActivity with title and type. Any other text
                        // opens MoreActivity and adds path only when the group has one.
                        switch (infoBean.getText()) {
                            case "盘多多":
                                Intent intent2 = new Intent(mContext, ListActivity.class);
                                intent2.putExtra("title", infoBean.getTitle());
                                intent2.putExtra("type", infoBean.getText());
                                mContext.startActivity(intent2);
                                break;
                            default:
                                Intent intent = new Intent(mContext, MoreActivity.class);
                                intent.putExtra("title", infoBean.getTitle());
                                intent.putExtra("type", infoBean.getText());
                                if (infoBean.getPath() != null) {
                                    intent.putExtra("path", infoBean.getPath());
                                }
                                mContext.startActivity(intent);
                                break;
                        }
                    }
                });
            } else if (getItemViewType(position) == TYPE_HEADER) {
                return;
            } else if (getItemViewType(position) == TYPE_FOOTER) {
                return;
            }
        }
    }

    /**
     * Counts data rows only, without the header and footer positions that getItemCount adds.
     */
    public int getDataSize() {
        return mModels.size();
    }

    /**
     * Drops the header, both footers and all rows together. isOver is left as it was, and nothing
     * is notified.
     */
    public void clean() {
        mHeaderView = null;
        mFooterView = null;
        mFooterOverView = null;
        mModels.clear();
    }

    /**
     * With no header and no footers, every position is a data row. Example: a header, a footer and
     * 2 rows give a count of 4. Position 0 is TYPE_HEADER and 1 and 2 are TYPE_NORMAL. Position 3
     * is TYPE_FOOTER, or TYPE_FOOTEROVER once isOver is true or only the over footer is set.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null && mFooterView == null && mFooterOverView == null) {
            return TYPE_NORMAL;
        }
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // A header takes position 0, and a footer or over footer the last position.
        if (position == getItemCount() - 1 && (mFooterView != null || mFooterOverView != null)) {
            if (isOver || mFooterView == null) {
                return TYPE_FOOTEROVER;
            } else {
                return TYPE_FOOTER;
            }
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header and one for the footers, which share the last row. Example: 5
        // rows with header and footer gives 7.
        if (mHeaderView == null && mFooterView == null && mFooterOverView == null) {
            return mModels.size();
        } else if (mHeaderView == null) {
            return mModels.size() + 1;
        } else if (mHeaderView != null && mFooterView == null && mFooterOverView == null) {
            return mModels.size() + 1;
        } else {
            return mModels.size() + 2;
        }

    }

    /**
     * Header and footer views are recognised by identity and get no child lookups, so their fields
     * stay null. Only book_item cards have the panels that onBindViewHolder sets.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView bookcd;
        RecyclerView rv_grid;
        TextView tv_title;
        TextView tv_more;
        LinearLayout err_ll;
        LinearLayout admob_ll;

        public MyViewHolder(View itemView) {
            super(itemView);
            if (itemView == mHeaderView) {
                return;
            }
            if (itemView == mFooterView) {
                return;
            }
            if (itemView == mFooterOverView) {
                return;
            }
            rv_grid = (RecyclerView) itemView.findViewById(R.id.rv_grid);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
            bookcd = (CardView) itemView.findViewById(R.id.bookcd);
            err_ll = (LinearLayout) itemView.findViewById(R.id.ll_error);
            admob_ll = (LinearLayout) itemView.findViewById(R.id.ll_admob);
        }

    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}
