/*
 * Shows device recording files as rows with their start time, shifted by the phone's standard time
 * zone offset and formatted as month/day/year and 24-hour time.
 */
package com.dradania.dvideo.adapter;

import com.dradania.dvideo.R;
import com.dradania.dvideo.util.DateFormatUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TFRecordsAdapter extends BaseQuickAdapter {

    public TFRecordsAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRecordFile( helper,(EZDeviceRecordFile) item);
    }

    protected void bindRecordFile( BaseViewHolder helper, EZDeviceRecordFile ezDeviceRecordFile){
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(ezDeviceRecordFile.getStartTime().getTime());
        // 获取系统所在时区
        TimeZone curTimeZone = TimeZone.getDefault();
        // GMT's raw offset is zero, so the offset is the local zone's standard offset, with
        // daylight saving left out. In UTC+8 it is 28,800,000 ms, so 28,800 seconds are added to
        // the start time.
        TimeZone destTimeZone = TimeZone.getTimeZone("GMT");
        // 获取系统时区与格林威治的毫秒差
        long offset = curTimeZone.getRawOffset() - destTimeZone.getRawOffset();

        // 录像开始时间加上时区偏差（按秒）
        calendar.add(Calendar.SECOND, (int)offset / 1000);
        helper.setText(R.id.text, DateFormatUtil.format(calendar.getTime(),"MM/dd/yyyy HH:mm:ss"));
    }
}
