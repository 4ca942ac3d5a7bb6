/*
 * Lists a device's recordings, as returned by searchRecordFileFromDevice, for one chosen day, and
 * opens a tapped one in RecordPlayActivity. initViews reads the device from the arguments, wires a
 * date picker and pull-to-refresh, and starts the first load for the current day. Each load runs a
 * LoadRecordsTask, which asks the EZ SDK for files between the day's start and end calendars,
 * reverses their order and hands them to the adapter. selectedDate is the shared state: the picker
 * sets it, and the two calendar helpers and the header text read it.
 */
package com.dradania.dvideo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.dvideo.R;
import com.dradania.dvideo.activity.RecordPlayActivity;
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

public class TFRecordsFragment extends BaseFragment {
    private View rootView;
    private TextView dateFilterText;
    private RecyclerView recordList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by newInstance and read again from the arguments in initViews. When it is null, each
     * load fails and the list is cleared.
     */
    private EZDeviceInfo deviceInfo;
    /**
     * Day to list: it starts as the current moment in initViews and is replaced by each picker
     * choice. The calendar helpers keep only its date part and overwrite hours, minutes and
     * seconds.
     */
    private Date selectedDate;
    private TFRecordsAdapter adapter;

    /**
     * deviceInfo is also kept in the arguments Bundle, so a fragment the system recreates through
     * the empty constructor reads it back in initViews.
     */
    public static TFRecordsFragment newInstance(EZDeviceInfo deviceInfo) {
        TFRecordsFragment fragment = new TFRecordsFragment();
        fragment.deviceInfo = deviceInfo;
        Bundle args = new Bundle();
        args.putParcelable("com.dvideo.EXTRA_DEVICE_INFO", deviceInfo);
        fragment.setArguments(args);

        return fragment;
    }

    public TFRecordsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tf_record, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        deviceInfo = getArguments().getParcelable("com.dvideo.EXTRA_DEVICE_INFO");
        selectedDate = new Date();
        dateFilterText = (TextView) rootView.findViewById(R.id.dateFilterText);
        rootView.findViewById(R.id.dateFilterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerOptions options = new PickerOptions(PickerOptions.TYPE_PICKER_TIME);
                options.context = context;
                options.timeSelectListener = new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        selectedDate = date;
                        updateDateText();
                        // A pick while a load is running starts another load. Tasks run one after
                        // another, so the picked day's result is the one shown last.
                        refreshLayout.setRefreshing(true);
                        loadRecords();
                    }
                };
                options.textColorConfirm = getResources().getColor(R.color.B1);
                options.textContentConfirm = "  Ok  ";
                options.textColorCancel = getResources().getColor(R.color.B1);
                options.textContentCancel = "Cancel";
                options.textColorTitle = getResources().getColor(R.color.C1);
                options.textContentTitle = "Select";
                options.type = new boolean[]{true, true, true, false, false, false};
                TimePickerView pvTime = new TimePickerView(options);

                // The picker opens on the day currently shown, not on today.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                pvTime.setDate(calendar);
                pvTime.show();
            }
        });

        recordList = (RecyclerView) rootView.findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        // Starts with no data; LoadRecordsTask fills it through setNewData.
        adapter = new TFRecordsAdapter(R.layout.item_tf_record, null);
        adapter.openLoadAnimation();
        recordList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // setNewData only receives EZDeviceRecordFile lists, so the cast matches the
                // adapter's items.
                EZDeviceRecordFile recordFile = (EZDeviceRecordFile) adapter.getData().get(position);
                Intent intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_TF_RECORD_INFO", recordFile);
                intent.setClass(TFRecordsFragment.this.getContext(), RecordPlayActivity.class);
                TFRecordsFragment.this.startActivity(intent);
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        // setRefreshing(true) only shows the spinner and does not call the refresh listener, so
        // the load is started explicitly on the next line.
        refreshLayout.setRefreshing(true);
        loadRecords();
        // Shows the date with the adapter's current count; onPostExecute calls this again once the
        // records arrive.
        updateDateText();
    }

    private void updateDateText() {
        // The header combines the date with the number of records in the adapter. It is rebuilt
        // after each pick and after each load.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        String time = format.format(selectedDate);

        dateFilterText.setText("Date: " + time + ", result:" + adapter.getData().size() + ", " +
                "click to change date ");
    }

    /**
     * Midnight at the start of selectedDate in the device's zone, moved back by that zone's raw
     * offset from GMT. GMT's raw offset is 0, so the offset equals the local raw offset. In a
     * UTC+8 zone that is 28,800,000 ms, or 28,800 s, and the calendar moves 8 hours earlier; in
     * UTC-5 it moves 5 hours later. Daylight saving is not part of the raw offset, and
     * milliseconds keep selectedDate's value.
     */
    private Calendar getDayStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        TimeZone tz = TimeZone.getDefault();
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        int offset = tz.getRawOffset() - gmt.getRawOffset();
        int offsetSecond = offset / 1000;
        calendar.add(Calendar.SECOND, -offsetSecond);

        return calendar;
    }

    /**
     * Applies the same shift as getDayStartCalendar to 23:59:59 of selectedDate, so the two bound
     * one day less a second.
     */
    private Calendar getDayEndCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        TimeZone tz = TimeZone.getDefault();
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        int offset = tz.getRawOffset() - gmt.getRawOffset();
        int offsetSecond = offset / 1000;
        calendar.add(Calendar.SECOND, -offsetSecond);

        return calendar;
    }

    /**
     * Queues a new task; AsyncTask's default executor runs them one at a time, in start order.
     */
    private void loadRecords() {
        new LoadRecordsTask().execute();
    }

    /**
     * Fetches the chosen day's file list off the main thread. records and errorCode are read
     * afterwards in onPostExecute.
     */
    private class LoadRecordsTask extends AsyncTask<Void, Void, Boolean> {
        private List<EZDeviceRecordFile> records;
        private int errorCode = 0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (deviceInfo == null) {
                return false;
            }
            try {
                // Camera number 1 is used unless the device lists cameras, in which case the first
                // camera's number is used.
                int cameraNo = 1;
                List<EZCameraInfo> cams = deviceInfo.getCameraInfoList();
                if (cams != null && cams.size() > 0) {
                    cameraNo = cams.get(0).getCameraNo();
                }

                List<EZDeviceRecordFile> recordFiles = EZGlobalSDK.getInstance().searchRecordFileFromDevice(deviceInfo.getDeviceSerial(),
                        cameraNo, getDayStartCalendar(), getDayEndCalendar());
                // records stays null when the SDK returns null or no files. The task still reports
                // success, and setNewData then gets null.
                if (recordFiles != null && recordFiles.size() > 0) {
                    records = new ArrayList<EZDeviceRecordFile>();

                    // Adding each file at index 0 reverses the list, so [a, b, c] becomes [c, b,
                    // a].
                    for (int i = 0; i < recordFiles.size(); ++i) {
                        //Invert the order of the list.
                        records.add(0, recordFiles.get(i));
                    }
                }
                return true;
            } catch (BaseException e) {
                // The SDK's error code is kept for onPostExecute, which checks it for 110002.
                errorCode = e.getObject().errorCode;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            //Hide loading icon.
            try {
                // Everything in this try block is covered by the empty catch below, which drops
                // any exception.
                refreshLayout.setRefreshing(false);

                // On 110002, the token is refreshed and the list keeps its previous contents; any
                // other failure clears it.
                if (result) {
                    adapter.setNewData(records);
                } else if (errorCode == 110002) {
                    UserBean.updateEzToken();
                } else {
                    adapter.setNewData(null);
                }
                // The empty view is inflated once, the first time the list is empty, and stays
                // attached to the adapter from then on.
                if ((adapter.getData() == null || adapter.getData().size() <= 0) &&
                        adapter.getEmptyView() == null) {
                    View tipsView = getLayoutInflater().inflate(R.layout.view_empty_normal,
                            null);
                    adapter.setEmptyView(tipsView);
                }
                // Updates the count in the header now that the adapter holds the new list.
                updateDateText();
            } catch (Exception e) {

            }
        }
    }
}
