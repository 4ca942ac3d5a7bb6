/*
 * Lists the video recordings stored on one camera device's memory card for a single chosen day,
 * and opens a playback screen when a recording is tapped. The device arrives as an intent extra,
 * and the day starts as today and changes through a date picker. Each load, whether from creation,
 * a swipe-to-refresh or a new date, runs a background task. The task turns the day into a start
 * and end time and queries the device through the EZ SDK. Back on the main thread, it hands the
 * list to the adapter and refreshes the caption with the result count.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.adapter.TFRecordsAdapter;
import com.dradania.dvideo.bean.UserBean;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DeviceTFRecordsListActivity extends BaseActivity {

    /**
     * Device received through the intent; its serial and first camera number select what is
     * searched, and it is passed on to the playback screen.
     */
    private EZDeviceInfo deviceInfo;

    private RecyclerView recordList;
    private TFRecordsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView dateText;

    /**
     * Day being shown; only its year, month and day matter, because the start and end helpers
     * overwrite hour, minute and second.
     */
    private Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tf_records_list);

        Intent data = getIntent();
        deviceInfo = data.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");

        date = new Date();
        dateText = (TextView) findViewById(R.id.dateFilterText);

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.dateFilterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerOptions options = new PickerOptions(PickerOptions.TYPE_PICKER_TIME);
                //crucial params;
                options.context = DeviceTFRecordsListActivity.this;
                options.timeSelectListener = new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Stores the picked day in the field, not the callback parameter of the
                        // same name, so the next search and the caption use it.
                        DeviceTFRecordsListActivity.this.date = date;
                        updateDateText();
                        // Also while a load is running, so the picked day's result is shown last.
                        refreshLayout.setRefreshing(true);
                        loadRecords();
                    }
                };
                //"确认"和"取消"按钮字体颜色
                options.textColorConfirm = getResources().getColor(R.color.B1);
                options.textContentConfirm = "  Ok  ";

                options.textColorCancel = getResources().getColor(R.color.B1);
                options.textContentCancel = "Cancel";

                options.textColorTitle = getResources().getColor(R.color.C1);
                options.textContentTitle = "Select";
                //年 月 日 时 分 秒 是否显示
                options.type = new boolean[] {true, true, true, false, false, false };//显示 日期选择器

                TimePickerView pickerView = new TimePickerView(options);
                //时间默认值设置
                Calendar calendar = Calendar.getInstance();
                // Opens the picker on the currently shown day rather than on today.
                calendar.setTime(date);
                pickerView.setDate(calendar);
                pickerView.show();

            }
        });

        recordList = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);

        // Starts with no data; the list is filled later by handleResult through setNewData.
        adapter = new TFRecordsAdapter(R.layout.item_tf_record, null);
        adapter.openLoadAnimation();
        recordList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped record file is sent together with the device so the playback screen
                // has both.
                EZDeviceRecordFile recordFile = (EZDeviceRecordFile) adapter.getData().get(position);
                Intent replayIntent = new Intent();
                replayIntent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", deviceInfo);
                replayIntent.putExtra("com.dvideo.EXTRA_TF_RECORD_INFO", recordFile);
                replayIntent.setClass(DeviceTFRecordsListActivity.this, RecordPlayActivity.class);
                startActivity(replayIntent);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });

        // The first load covers today; the caption set next shows whatever count the adapter holds
        // at this moment, and the task sets it again when it finishes.
        loadRecords();
        updateDateText();
    }

    private void updateDateText(){
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = df.format(date);
        // The count is read from the adapter, so this must run after the adapter is created and
        // again after each load.
        dateText.setText("Date: " + dateString + ", result:" + adapter.getData().size() + ", click to change date ");
    }

    /**
     * Returns the shown day at 00:00:00 local clock time, shifted back by the default zone's raw
     * offset from GMT. For example, with a raw offset of +8 hours, 28800 seconds are subtracted,
     * so local midnight becomes 16:00 of the previous calendar day. Milliseconds keep the value
     * taken from the date.
     */
    private Calendar getStartOfDay(){
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(date);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);

        TimeZone localTimeZone = TimeZone.getDefault();
        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        // Convert startTime from local timezone to GMT
        int offsetInSeconds = (localTimeZone.getRawOffset() - gmtTimeZone.getRawOffset()) / 1000;
        startTime.add(Calendar.SECOND, -offsetInSeconds);

        return startTime;
    }

    /**
     * Applies the same shift as getStartOfDay to 23:59:59 of the shown day, so the two bounds span
     * one full day.
     */
    private Calendar getEndOfDay(){
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(date);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);

        TimeZone localTimeZone = TimeZone.getDefault();
        TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
        // Convert endTime from local timezone to GMT
        int offsetInSeconds = (localTimeZone.getRawOffset() - gmtTimeZone.getRawOffset()) / 1000;
        endTime.add(Calendar.SECOND, -offsetInSeconds);

        return endTime;
    }

    /**
     * Each call starts a new task and none is cancelled, so several may run at once and each
     * updates the list when it finishes.
     */
    private void loadRecords(){
        new RecordSearchTask().execute();
    }

    private class RecordSearchTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays null when the search returns nothing, and handleResult passes that on to the
         * adapter as empty data.
         */
        private List<EZDeviceRecordFile> records;
        /**
         * SDK error code from a failed search, read by handleResult on the main thread.
         */
        private int errorCode = 0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return searchRecords(voids);
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            handleResult(bResult);
        }

        protected Boolean searchRecords(Void... voids) {
            try {
                List<EZCameraInfo> camera = deviceInfo.getCameraInfoList();
                // Camera number 1 is used when the device lists no cameras; otherwise the first
                // camera's number is used.
                int cameraNo = 1;
                if(camera!=null && camera.size()>0){
                    cameraNo = camera.get(0).getCameraNo();
                }
                List<EZDeviceRecordFile> recordFiles = EZGlobalSDK.getInstance().searchRecordFileFromDevice(deviceInfo.getDeviceSerial(), cameraNo,
                       getStartOfDay(), getEndOfDay());
                if(recordFiles!=null && recordFiles.size()>0) {
                    records = new ArrayList<>();
                    // Newest records first
                    for (int i = 0; i < recordFiles.size(); i++) {
                        // Inserting each item at index 0 reverses the order the SDK returned.
                        records.add(0, recordFiles.get(i));
                    }
                }
                // Success is reported even for an empty result; only a BaseException yields false.
                return true;
            } catch (BaseException e) {
                errorCode = e.getObject().errorCode;
                return false;
            }
        }

        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            try {
                // Stops the refresh spinner whatever the outcome.
                refreshLayout.setRefreshing(false);
                if(result) {
                    adapter.setNewData(records);
                }else{
                    // For error 110002 the token is renewed and the list keeps its previous data;
                    // any other error clears the list.
                    if(errorCode == 110002) { //token over due
                        UserBean.updateEzToken();
                    }else {
                        adapter.setNewData(null);
                    }
                }
                // The empty view is inflated only once and reused on later empty results.
                if (adapter.getData() == null || adapter.getData().size() <= 0) {
                    if (adapter.getEmptyView() == null) {
                        View view = getLayoutInflater().inflate(R.layout.view_empty_normal, null);
                        adapter.setEmptyView(view);
                    }
                }
                // The caption is refreshed last so its count matches the data just set.
                updateDateText();
            }catch (Exception e){
            }
        }
    }

}
