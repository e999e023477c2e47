/*
 * Shows one category's books as a horizontal strip of cover and title. BookAdapter builds it per
 * row through the Vector constructor. onBindViewHolder loads each cover with Glide, falling back
 * to ic_book. A tap opens BookDetailsActivity with the link, title and cover as extras, using a
 * shared-element transition on the cover from API 21. It uses the same row scheme as BookAdapter:
 * an optional header at position 0, one shared footer row at the end, and getItemViewType and
 * getItemCount must agree on both.
 */
package com.torronex.xiaofindbook.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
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

public class BookDetailsAdapter extends RecyclerView.Adapter<BookDetailsAdapter.MyViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;

    public Vector<BookDetails> mModels = new Vector<>();
    private Context mContext;
    private static String TAG = "BookD";
    private int dataSize;
    private boolean isOver=false;
    /**
     * The four type ints must stay distinct, because onCreateViewHolder chooses a view by them.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_FOOTEROVER = 3;

    private View mHeaderView;
    private View mFooterView;
    private View mFooterOverView;
    private Activity mActivity;
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Reports an insertion at 0 on every call, replacements included.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        // Whether a footer row already existed decides between change and insertion. The index is
        // taken after the assignment, so it names the current last row.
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
     * No notify call is made; the new footer type applies at the next bind of the last row.
     */
    public void setOver(boolean over) {
        this.isOver = over;
    }

    /**
     * Starts with no data; rows come only from addMore.
     */
    public BookDetailsAdapter(Context context, final RecyclerView recyclerView) {
        this.mContext = context;
    }
    /**
     * Copies each element into mModels, so later changes to the passed Vector itself do not reach
     * this adapter. The elements are the same objects.
     */
    public BookDetailsAdapter(Context context, final Vector<BookDetails> bookDetails) {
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
        // With no decor views, position equals the mModels index.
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
                // Used when over is set or when only the over footer exists.
                return TYPE_FOOTEROVER;
            }
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void addMore(Vector<BookDetails> bookDetails) {
        // Holds the size of the latest batch only. getDataSize returns the total from mModels
        // instead.
        dataSize=bookDetails.size();
        for (int i = 0; i < bookDetails.size(); i++) {
            mModels.add(bookDetails.get(i));
        }
    }
    /**
     * Decor views are returned as the holder's view; every other type inflates bookdetails_item.
     */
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
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.bookdetails_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // A header at position 0 shifts mModels by one.
                final BookDetails bookDetails=mModels.get(mHeaderView == null ? position : position - 1);

                holder.tv_booktitle.setText(bookDetails.getBookTitle());
                // If the cover load fails, the error drawable ic_book is shown in its place.
                Glide.with(mContext)
                        .load(bookDetails.getBookCover())
                        .apply(new RequestOptions()
                        .error(R.mipmap.ic_book))
                        .into(holder.iv_bookcover);
                // Set on each bind, so the listener captures this row's BookDetails and holder and
                // never a recycled row's old data.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        //跳转书籍详情
                        Intent intent=new Intent(mContext,BookDetailsActivity.class);
                        // BookDetailsActivity receives the Douban link, the title and the cover
                        // under these keys.
                        intent.putExtra("link",bookDetails.getBookDoubanLink());
                        intent.putExtra("title",bookDetails.getBookTitle());
                        intent.putExtra("cover",bookDetails.getBookCover());
                        // The cast needs mContext to be an Activity, or it throws
                        // ClassCastException. The cover animates only if the target view uses the
                        // same transition name, "sharedView".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //如果版本不低于lollipop（21），使用共享元素转场
                            mContext.startActivity(intent
                                    , ActivityOptions.makeSceneTransitionAnimation(
                                            (Activity) mContext,holder.iv_bookcover,
                                            "sharedView").toBundle());
                        } else {
                            // Below API 21 the activity starts with no transition.
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {

        } else if (getItemViewType(position) == TYPE_FOOTER) {

        }

    }
    /**
     * Excludes the header and footer rows.
     */
    public int getDataSize() {
        return mModels.size();
    }
    /**
     * Nothing is notified here, so the RecyclerView keeps its old count until a later notify.
     */
    public void clean(){
        mHeaderView=null;
        mFooterView=null;
        mFooterOverView=null;
        mModels.clear();
    }
    @Override
    public int getItemCount() {
        // The footers share the last row. Example: 5 books with header and footer give 7 rows;
        // with only a footer, 6.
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
     * For decor views it returns early, so iv_bookcover and tv_booktitle stay null;
     * onBindViewHolder touches them only for normal rows.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        //布局控件
        ImageView iv_bookcover;
        TextView tv_booktitle;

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
            iv_bookcover = (ImageView) itemView.findViewById(R.id.iv_bookcover);
            tv_booktitle = (TextView) itemView.findViewById(R.id.tv_booktitle);

        }
    }

}
