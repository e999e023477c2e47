/*
 * Feeds a RecyclerView with book rows taken from the public mModels vector, plus an optional
 * header view at row 0 and one last row that shows either a loading footer or an over footer.
 * getItemCount and getItemViewType work out the row layout from which of the three extra views are
 * non-null. onCreateViewHolder hands back the stored view for those types or inflates
 * book_type_list, and onBindViewHolder fills only normal rows. Data only grows through addMore and
 * is dropped by clean; neither sends change notifications, so the caller must refresh the adapter
 * afterwards. Tapping a book row opens BookDetailsActivity with its link, title and cover.
 */
package com.torronex.xiaofindbook.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.bean.BookDetails;
import com.torronex.xiaofindbook.view.activity.BookDetailsActivity;

import java.util.Vector;

public class BookTypeAdapter extends RecyclerView.Adapter<BookTypeAdapter.MyViewHolder> {
    private static String TAG = "BookD";
    //内容
    public Vector<BookDetails> mModels = new Vector<>();
    /**
     * View type codes returned by getItemViewType and handed back to onCreateViewHolder; the two
     * footer types compete for the same last row.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_FOOTEROVER = 3;
    /**
     * A null extra view means that row is absent, and getItemCount leaves room only for the views
     * that are set.
     */
    private View mHeaderView;
    private View mFooterView;
    private View mFooterOverView;
    /**
     * Holds the size of the most recent batch passed to addMore, not the total held in mModels.
     */
    private int dataSize;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Set through setOver; when true the last row is typed as the over footer even while a loading
     * footer is also set.
     */
    private boolean isOver = false;
    private Context mContext;

    /**
     * Starts with an empty mModels; rows arrive through later addMore calls.
     */
    public BookTypeAdapter(Context mContext,RecyclerView recyclerView) {
        this.mContext = mContext;
    }

    /**
     * The list's items are copied into mModels through addMore before the adapter is attached
     * anywhere.
     */
    public BookTypeAdapter(Context mContext, Vector<BookDetails> list) {
        this.mContext = mContext;
        addMore(list);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Announces row 0 as inserted so RecyclerView shifts the existing rows down by one.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * The new footer is announced as inserted at the last position, which getItemCount has
     * already grown by one, or as changed when a footer already held that row.
     */
    public void setFooterView(View footerView) {
        boolean shown = this.mFooterView != null || this.mFooterOverView != null;
        mFooterView = footerView;
        if (shown) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public View getFooterOverView() {
        return mFooterOverView;
    }

    /**
     * Follows the same changed-or-inserted rule as setFooterView, since both footers occupy the
     * same last row.
     */
    public void setFooterOverView(View footerOverView) {
        boolean shown = this.mFooterView != null || this.mFooterOverView != null;
        mFooterOverView = footerOverView;
        if (shown) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Only flips the flag; the last row changes kind the next time the adapter rebinds it or is
     * notified about it.
     */
    public void setOver(boolean over) {
        isOver = over;
    }

    /**
     * Appends the items in list order after any existing ones and records the batch size in
     * dataSize; a null list throws NullPointerException.
     */
    public void addMore(Vector<BookDetails> list) {
        dataSize = list.size();
        for(int i=0;i<list.size();i++){
            mModels.add(list.get(i));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each extra-view type is paired with a null check, so when that view is missing the code
        // falls through to inflating a plain book row.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new MyViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new MyViewHolder(mFooterView);
        }
        if (mFooterOverView != null && viewType == TYPE_FOOTEROVER) {
            return new MyViewHolder(mFooterOverView);
        }
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                mContext).inflate(R.layout.book_type_list, parent,
                false));
        return holder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Header and footer rows reuse the views passed in as they are, so only normal rows get
        // data bound.
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // A header at position 0 shifts mModels by one.
                final BookDetails bookDetails = mModels.get(mHeaderView == null ? position : position - 1);
                //绑定数据
                holder.tv_booktitle.setText(bookDetails.getBookTitle());
                holder.tv_booksum.setText(bookDetails.getBooksum());
                // Glide loads the cover asynchronously into the holder's image view and shows
                // ic_book if the load fails.
                Glide.with(mContext).load(bookDetails.getBookCover()).apply(new RequestOptions().error(R.mipmap.ic_book)).into(holder.iv_bookcover);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String booklink = "";
                        if(bookDetails.getBookDoubanLink().indexOf("douban") != -1){
                            booklink = bookDetails.getBookDoubanLink();
                        }else {
                            booklink = "http://www.duokan.com"+bookDetails.getBookDoubanLink();
                        }
                        Intent intent = new Intent(mContext, BookDetailsActivity.class);
                        intent.putExtra("link", booklink);
                        intent.putExtra("title", bookDetails.getBookTitle());
                        intent.putExtra("cover", bookDetails.getBookCover());
                        // On Lollipop and later the cover is shared with the next screen under the
                        // name "sharedView"; this casts mContext to Activity, so the adapter needs
                        // an Activity context.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext,
                                    holder.iv_bookcover,"sharedView");
                            mContext.startActivity(intent,activityOptions.toBundle());
                        }else {
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }else if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }else if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
    }

    /**
     * Counts book rows only, leaving out the header and footer rows.
     */
    public int getDataSize() {
        return mModels.size();
    }

    /**
     * Drops all three extra views and every book without a notification, so getItemCount at once
     * falls back to the plain book count.
     */
    public void clean() {
        mHeaderView = null;
        mFooterView = null;
        mFooterOverView = null;
        mModels.clear();
    }

    /**
     * With no extra views every row is normal. A header takes position 0; with a footer or over
     * footer the last row is a footer, and isOver (or a missing loading footer) picks which kind.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null && mFooterView == null && mFooterOverView == null) {
            return TYPE_NORMAL;
        }
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        if (position == getItemCount() - 1 && (mFooterView != null || mFooterOverView != null)) {
            // With both footers set, isOver chooses between them; with only the over footer set,
            // it is chosen whatever isOver holds.
            if (isOver || mFooterView == null) {
                return TYPE_FOOTEROVER;
            } else {
                return TYPE_FOOTER;
            }

        }
        return TYPE_NORMAL;
    }

    /**
     * Counts the data rows plus one row for a header and one for the footers, which share the last
     * row. Example: 10 books with only a header gives 11, and with a header, footer and over footer
     * gives 12.
     */
    @Override
    public int getItemCount() {
        if (mHeaderView == null && mFooterView == null && mFooterOverView == null) {
            return mModels.size();
        }
        else if (mHeaderView == null) {
            return mModels.size() + 1;
        }
        else if (mHeaderView != null && mFooterView == null && mFooterOverView == null) {
            return mModels.size() + 1;
        }else {
            return mModels.size() + 2;
        }
    }


    /**
     * An inner class so the constructor can compare its view against the adapter's extra views;
     * for those rows the three widget fields stay null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_bookcover;
        TextView tv_booktitle;
        TextView tv_booksum;

        public MyViewHolder(View itemLayout) {
            super(itemLayout);
            if (itemView == mHeaderView) {
                return;
            }
            if (itemView == mFooterView) {
                return;
            }
            if (itemView == mFooterOverView) {
                return;
            }
            iv_bookcover = (ImageView) itemLayout.findViewById(R.id.iv_bookcover);
            tv_booktitle = (TextView) itemLayout.findViewById(R.id.tv_bookname);
            tv_booksum = (TextView) itemLayout.findViewById(R.id.booksum);
        }

    }

    /**
     * Callback type kept by setOnItemClickLitener, with separate hooks for a tap and a long press
     * at a given row.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
