/*
 * Shows local recordings as rows with the serial name and number and a formatted timestamp, and
 * passes taps on the row and on its right-hand view to two optional listeners. Both handlers close
 * the swipe menu first, then report the holder's position. Listeners are read when the click
 * happens, so they can be set before or after rows are bound.
 */
package com.dradania.dvideo.adapter;

import android.view.View;

import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.LocalRecordBean;
import com.dradania.dvideo.util.DateFormatUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

import java.util.List;

public class LocalRecordsAdapter extends BaseQuickAdapter {
    private OnItemClickListener listener;
    private OnDeleteClickListener deleteListener;

    public LocalRecordsAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRecord(helper, (LocalRecordBean) item);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }
    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        this.deleteListener=listener;
    }
    protected void bindRecord( BaseViewHolder helper, LocalRecordBean localRecordBean){

        helper.setText(R.id.text1,localRecordBean.SerialName+" "+localRecordBean.SerialNo);
        // The time is shown as month/day/year with 24-hour hours, minutes and seconds.
        helper.setText(R.id.text2, DateFormatUtil.format(localRecordBean.time,"MM/dd/yyyy HH:mm:ss"));

        final EasySwipeMenuLayout swipeMenu=helper.getView(R.id.swipe);
        // Both swipe directions are turned off, so the user cannot drag the menu open on these
        // rows.
        swipeMenu.setCanRightSwipe(false);
        swipeMenu.setCanLeftSwipe(false);
        helper.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the menu before the callback keeps a recycled row from staying open. The
                // position is read at click time, not bind time, so it reflects moves since
                // binding and can be RecyclerView.NO_POSITION (-1) while the row is being removed.
                swipeMenu.resetStatus();
                // With no listener set, the tap only closes the menu.
                if (null != listener){
                    listener.onItemClick(view,helper.getAdapterPosition());
                }
            }
        });
        helper.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the row tap: close the menu, then report the position, which may
                // be -1 for a row being removed.
                swipeMenu.resetStatus();
                if (null != deleteListener){
                    deleteListener.onDeleteClick(view,helper.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Item click event
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Delete button callback
     *
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }
}
