/*
 * Shows shared users as swipe rows labelled with the username, and reports taps on the row and on
 * its right-hand view to two optional listeners with the holder's current adapter position.
 * Listeners are looked up on each click, so they can be set after binding.
 */
package com.dradania.dvideo.adapter;

import android.view.View;

import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

import java.util.List;

public class ShareUsersAdapter extends BaseQuickAdapter {
    private OnItemClickListener listener;
    private OnDeleteClickListener deleteListener;

    public ShareUsersAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindUserItem(helper,(CamInfo) item);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }
    public void setOnDeleteClickListener(OnDeleteClickListener listener){
        this.deleteListener=listener;
    }
    protected void bindUserItem(BaseViewHolder helper,CamInfo camInfo){

        helper.setText(R.id.text,camInfo.username);

        // Swipe directions are not changed here, so the menu keeps whatever the layout allows,
        // unlike the local-records rows.
        final EasySwipeMenuLayout swipeMenu=helper.getView(R.id.swipe);
        helper.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is closed before the callback so the row is collapsed whether or not a
                // listener is set.
                swipeMenu.resetStatus();
                if (null != listener){
                    // The position comes from the holder at click time, so it stays correct after
                    // inserts or removals above this row, and is -1 if the row is leaving.
                    listener.onItemClick(view,helper.getAdapterPosition());
                }
            }
        });
        helper.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeMenu.resetStatus();
                // A null delete listener makes this tap just close the menu.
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
