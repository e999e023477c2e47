/*
 * Lists books as text rows of title and download link, for a RecyclerView whose host reacts to
 * taps through OnItemClickLitener. It uses the same scheme as the other adapters: an optional
 * header at position 0, one shared footer row at the end, and the type ints from getItemViewType
 * choosing the view in onCreateViewHolder. A tap on a normal row is turned back into an mModels
 * index before the listener gets it. addMore and clean change data without calling any notify
 * method.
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

public class BookMoreAdapter extends RecyclerView.Adapter<BookMoreAdapter.MyViewHolder> {

    /**
     * Read during bind, so it must be set before rows are bound to take effect.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public Vector<BookDetails> mModels = new Vector<>();
    private Context mContext;
    private static String TAG = "BookD";
    private int dataSize;
    private boolean isOver=false;
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_FOOTEROVER = 3;

    /**
     * A header shifts every data row down by one, both in binding and in click positions.
     */
    private View mHeaderView;
    private View mFooterView;
    private View mFooterOverView;


    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Always reports an insertion at 0, even when a header is only replaced.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        // A footer row that already existed is reported as changed; a new one as inserted at the
        // new last index.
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
     * Only stored; the footer row picks up the new type when it is next bound.
     */
    public void setOver(boolean over) {
        this.isOver = over;
    }

    public BookMoreAdapter(Context context, final RecyclerView recyclerView) {
        this.mContext = context;
    }
    /**
     * Copies the elements into this adapter's own Vector.
     */
    public BookMoreAdapter(Context context, final Vector<BookDetails> bookDetails) {
        this.mContext = context;
        addMore(bookDetails);
    }

    /**
     * * 重新getItemView方法来获取当前的ViewType
     * * @param position
     * * @return
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null && mFooterView == null&& mFooterOverView == null) {
            return TYPE_NORMAL;
        }
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // A header takes position 0, and a footer or over footer the last position.
        if (position == getItemCount() - 1 && (mFooterView != null || mFooterOverView != null)) {
            //最后一个item设置为FooterView
            if(isOver || mFooterView == null){
                return TYPE_FOOTEROVER;
            }
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void addMore(Vector<BookDetails> bookDetails) {
        // Stores only this batch's size; the total is mModels.size().
        dataSize=bookDetails.size();
        for (int i = 0; i < bookDetails.size(); i++) {
            mModels.add(bookDetails.get(i));
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if ((mHeaderView != null) && (i == TYPE_HEADER)) {
            return new MyViewHolder(mHeaderView);
        }

        if ((mFooterView != null) && (i == TYPE_FOOTER)) {
            return new MyViewHolder(mFooterView);
        }
        if ((mFooterOverView != null) && (i == TYPE_FOOTEROVER)) {
            return new MyViewHolder(mFooterOverView);
        }
        // Normal rows inflate bookmore_item; the decor views are used as they are.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.bookmore_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // A header at position 0 shifts mModels by one.
                final BookDetails bookDetails=mModels.get(mHeaderView == null ? position : position - 1);

                holder.tv_booktitle.setText(bookDetails.getBookTitle());
                // The download link is shown as plain text.
                holder.tv_booklink.setText(bookDetails.getBookDownLink());
                //给这个控件设置局部点击事件
                if (mOnItemClickLitener!=null){
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the layout position at tap time, so it stays right after rows
                            // move without a rebind. Example: with a header, layout position 3
                            // gives data index 2.
                            int pos=holder.getLayoutPosition() - (mHeaderView == null ? 0 : 1);
                            mOnItemClickLitener.onItemClick(holder.itemView,pos);
                        }
                    });
                }
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {

        } else if (getItemViewType(position) == TYPE_FOOTER) {

        }

    }
    public int getDataSize() {
        return mModels.size();
    }
    /**
     * Clears the decor views and data with no notify call.
     */
    public void clean(){
        mHeaderView=null;
        mFooterView=null;
        mFooterOverView=null;
        mModels.clear();
    }
    @Override
    public int getItemCount() {
        // The footers share the last row. Example: 8 items with header and footer give 10 rows;
        // with one of them, 9.
        if((mHeaderView == null) && (mFooterView == null) && (mFooterOverView == null)){
            return mModels.size();
        }else if(mHeaderView == null){
            return mModels.size() + 1;
        }else if((mHeaderView != null) && (mFooterView == null) && (mFooterOverView == null)){
            return mModels.size() + 1;
        }else{
            return mModels.size() + 2;
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }



    /**
     * Decor views leave both text fields null; only normal rows look them up.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        //布局控件
        TextView tv_booktitle,tv_booklink;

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
            tv_booklink = (TextView) itemView.findViewById(R.id.tv_booklink);

        }
    }

}
