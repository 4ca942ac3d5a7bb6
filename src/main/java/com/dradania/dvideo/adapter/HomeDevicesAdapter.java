/*
 * Binds each list item, cast to CamInfo, to a row that is either a placeholder for setting up a
 * new device or a camera row showing the serial name.
 */
package com.dradania.dvideo.adapter;

import android.view.View;

import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HomeDevicesAdapter extends BaseQuickAdapter{

    public HomeDevicesAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
   // Every item must be a CamInfo; any other type throws ClassCastException here.
   bindCamItem(helper, (CamInfo) item);

    }
    protected void bindCamItem(BaseViewHolder helper, CamInfo camInfo){
        // Each branch sets the visibility of every toggled view, because recycled rows keep
        // whatever visibility the previous item left; text2 shows only for devices that are not
        // master.
        if (camInfo.isAddFlag){
            helper.getView(R.id.camLayout).setVisibility(View.GONE);

            helper.getView(R.id.addLayout).setVisibility(View.VISIBLE);

            helper.getView(R.id.text2).setVisibility(View.GONE);

            helper.setText(R.id.text1, "Set Up Device");
        }else {
            helper.getView(R.id.camLayout).setVisibility(View.VISIBLE);

            helper.getView(R.id.addLayout).setVisibility(View.GONE);

            if (camInfo.IsMaster){
                helper.getView(R.id.text2).setVisibility(View.GONE);
            }else {
                helper.getView(R.id.text2).setVisibility(View.VISIBLE);
            }

            helper.setText(R.id.text1,camInfo.SerialName);
        }
    }
}
