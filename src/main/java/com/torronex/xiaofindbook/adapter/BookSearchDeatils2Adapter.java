/*
 * Lists BookDetails rows, each a booksearchmore_item showing the book's title and size. An
 * optional header sits at position 0, and a footer or over footer shares the last position. Rows
 * arrive through the list constructor or through addMore. Tapping a row reports its data index,
 * with the header removed, to the OnItemClickLitener set on the adapter. getItemViewType and
 * getItemCount must agree on where the header and footer sit, because onBindViewHolder subtracts
 * the header from the position to read mModels.
 */
package com.torronex.xiaofindbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.bean.BookDetails;

import java.util.Vector;

public class BookSearchDeatils2Adapter extends RecyclerView.Adapter<BookSearchDeatils2Adapter.MyViewHolder> {
    private View mHeaderView;

    private View mFooterView;
    private View mFooterOverView;
    /**
     * Public, so callers can read the rows. Index i shows at position i, or at i + 1 when a header
     * is set.
     */
    public Vector<BookDetails> mModels = new Vector<>();
    private Context mContext;
    private int dataSize;
    private boolean isOver = false;

    private OnItemClickLitener mOnItemClickLitener;

    private static String TAG = "BookD";
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的
    public static final int TYPE_FOOTEROVER = 3;

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * shown is taken before the field changes. It decides between inserting a new last position
     * and rebinding the existing one.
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
        if (shown) {
            notifyItemChanged(getItemCount() - 1);
        } else {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Affects only the type reported for the last position and notifies nothing.
     */
    public void setOver(boolean over) {
        isOver = over;
    }

    public BookSearchDeatils2Adapter(Context mContext, RecyclerView recyclerView) {
        this.mContext = mContext;
    }

    /**
     * Fills mModels during construction, before any RecyclerView observes the adapter.
     */
    public BookSearchDeatils2Adapter(Context mContext, Vector<BookDetails> list) {
        this.mContext = mContext;
        addMore(list);
    }

    /**
     * Appends the rows in order and notifies nothing, so the caller must notify after it.
     */
    public void addMore(Vector<BookDetails> list) {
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
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.booksearchmore_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // A header at position 0 shifts mModels by one.
                final BookDetails bookDetails = mModels.get(mHeaderView == null ? position : position - 1);
                holder.tv_booktitle.setText(bookDetails.getBookTitle());
                holder.tv_booksize.setText(bookDetails.getBookSize());

                // The click listener is attached only if one is set when the row binds. A listener
                // set later reaches only rows bound after that.
                if (mOnItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The layout position is read at click time rather than taken from
                            // position, so it follows the row after moves. Example: with a header,
                            // a tap at layout position 3 reports data index 2.
                            int pos = holder.getLayoutPosition() - (mHeaderView == null ? 0 : 1);
                            mOnItemClickLitener.onItemClick(holder.itemView, pos);
                        }
                    });
                }
            } else if (getItemViewType(position) == TYPE_HEADER) {
                return;
            } else if (getItemViewType(position) == TYPE_FOOTER) {
                return;
            }
        }
    }

    /**
     * Counts data rows only, not the header or footer positions.
     */
    public int getDataSize() {
        return mModels.size();
    }

    /**
     * Clears the views and rows together, keeps isOver and notifies nothing.
     */
    public void clean() {
        mHeaderView = null;
        mFooterView = null;
        mFooterOverView = null;
        mModels.clear();
    }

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
        // The footers share the last position. Example: 3 rows with only a footer gives 4.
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_booktitle, tv_booksize;

        /**
         * Header and footer views are matched by identity and skip the lookups, so their text
         * fields stay null.
         */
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

            tv_booktitle = (TextView) itemView.findViewById(R.id.tv_booktitle);
            tv_booksize = (TextView) itemView.findViewById(R.id.tv_booksize);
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
