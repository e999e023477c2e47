/*
 * Feeds a RecyclerView of book categories: each row shows a title and, when the category has
 * books, a nested horizontal list driven by BookDetailsAdapter; otherwise it shows an error panel,
 * or an ad panel for the ad-marked title. Optional header, footer and over-footer views become
 * extra rows. getItemCount adds a row for the header and one shared row for both footers,
 * getItemViewType decides which kind of row a position is, onCreateViewHolder hands the matching
 * stored view to MyViewHolder, and onBindViewHolder fills only normal rows. addMore and clean
 * change the data without calling any notify method.
 */
package com.torronex.xiaofindbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronex.xiaofindbook.R;
import com.torronex.xiaofindbook.bean.InfoBean;
import com.torronex.xiaofindbook.view.activity.ListActivity;

import java.util.Vector;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.MyViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Backing list for normal rows, read at position minus one when a header is set.
     */
    public Vector<InfoBean> mModels = new Vector<>();
    private Context mContext;
    private static String TAG = "BookA";
    private int dataSize;
    /**
     * When true, the last row uses TYPE_FOOTEROVER even if mFooterView is set.
     */
    private boolean isOver=false;
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_FOOTEROVER = 3;

    private View mHeaderView;
    private View mFooterView;
    private View mFooterOverView;


    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Always reports an insertion at 0, even when an existing header is only being replaced.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        // Records whether the footer row existed before this assignment. Replacing a footer is
        // then a change, and a first footer is an insertion. getItemCount is read after the
        // assignment, so it points at the new last row. Example: 10 models, no header, first
        // footer: the count becomes 11 and row 10 is inserted.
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
     * Only stores the flag and notifies nothing, so the footer row changes type the next time it
     * is bound.
     */
    public void setOver(boolean over) {
        this.isOver = over;
    }

    /**
     * The recyclerView argument is not kept.
     */
    public BookAdapter(Context context, final RecyclerView recyclerView) {
        this.mContext = context;

    }

    /**
     * * 重新getItemView方法来获取当前的ViewType
     * * @param position
     * * @return
     */
    @Override
    public int getItemViewType(int position) {
        // With no decor views, every position maps straight into mModels.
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
                // Chosen when the list is over, or when only the over footer exists.
                return TYPE_FOOTEROVER;
            }
            // Reached only when mFooterView is set and isOver is false.
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Appends in order and keeps duplicates. It does not touch dataSize and calls no notify
     * method.
     */
    public void addMore(Vector<InfoBean> date) {
        for (int i = 0; i < date.size(); i++) {
            mModels.add(date.get(i));
        }
    }
    /**
     * The type int comes from getItemViewType. Each decor view is used only if it is non-null; any
     * other case inflates book_item.
     */
    @Override
    public BookAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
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
                .inflate(R.layout.book_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Header and footer rows bind nothing and show their views as given.
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // A header at position 0 shifts mModels by one.
                final InfoBean info=mModels.get(mHeaderView == null ? position : position - 1);

                holder.tv_title.setText(info.getText());
                // The nested list is used only when the image list is non-null and non-empty.
                if(info.getImgList()!=null&&info.getImgList().size()>0){
                    //有书籍数据
                    holder.admob_ll.setVisibility(View.GONE);
                    holder.err_ll.setVisibility(View.INVISIBLE);
                    //内嵌的横向书籍列表
                    BookDetailsAdapter adapter = new BookDetailsAdapter(mContext,info.getImgList());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    holder.rv_grid.setLayoutManager(layoutManager);
                    holder.rv_grid.setAdapter(adapter);
                    holder.rv_grid.setVisibility(View.VISIBLE);
                } else{
                    //没有书籍，且不是广告项时显示错误提示
                    holder.rv_grid.setVisibility(View.GONE);
                    // getText must be non-null here, because equals is called on it.
                    if(!info.getText().equals("广告")){
                        holder.admob_ll.setVisibility(View.GONE);
                        holder.err_ll.setVisibility(View.VISIBLE);
                    }else{
                        holder.admob_ll.setVisibility(View.VISIBLE);
                        holder.err_ll.setVisibility(View.GONE);
                    }
                }

                // Every row opens ListActivity with the same fixed extra, whatever its category.
                holder.tv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到图书分类的详情
                        Intent intent=new Intent(mContext,ListActivity.class);
                        intent.putExtra("type","分类");
                        mContext.startActivity(intent);
                    }
                });
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {

        } else if (getItemViewType(position) == TYPE_FOOTER) {

        }

    }
    /**
     * Counts data only, without header or footer rows.
     */
    public int getDataSize() {
        return mModels.size();
    }

    /**
     * Calls no notify method, so the RecyclerView sees the emptied state only after a later
     * notify.
     */
    public void clean(){
        mHeaderView=null;
        mFooterView=null;
        mFooterOverView=null;
        mModels.clear();
    }
    @Override
    public int getItemCount() {
        // Counts one extra row for a header and one for the footers, which share the last row.
        // Example: 10 models with a header and a footer give 12; with only a footer, 11.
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

    /**
     * The stored listener is not called by any code in this class.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }



    /**
     * An inner class, so it can compare itemView against the adapter's current decor views. For
     * those views it leaves every field null, so only normal rows may use the fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        //布局控件
        CardView bookcd;
        RecyclerView rv_grid;
        TextView tv_title,tv_more;
        LinearLayout err_ll,admob_ll;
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
            // The ids are looked up once per holder, and rebinding reuses them.
            rv_grid = (RecyclerView) itemView.findViewById(R.id.rv_grid);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
            bookcd = (CardView) itemView.findViewById(R.id.bookcd);
            err_ll = (LinearLayout) itemView.findViewById(R.id.ll_error);
            admob_ll = (LinearLayout) itemView.findViewById(R.id.ll_admob);

        }
    }

}
