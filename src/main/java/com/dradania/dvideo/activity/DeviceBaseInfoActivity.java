/*
 * Shows one camera's name, serial, firmware versions and memory-card state, and lets a master user
 * start a card format. The device info and master flag arrive as intent extras. Each onResume
 * starts three AsyncTasks that fetch fresh device info, version info and storage status from
 * EZGlobalSDK off the UI thread and write them to the views in onPostExecute. StorageStatusTask
 * keeps the first card in storageStatus, and FormatStorageTask reads that card's index to format
 * it. While a card reports status 3, a Timer re-runs the status task every five seconds.
 */
package com.dradania.dvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceBaseInfoActivity extends BaseActivity {
    /**
     * Starts as the intent copy and is replaced by each successful DeviceInfoTask. Its serial is
     * the key for every SDK call on this screen.
     */
    private EZDeviceInfo deviceInfo;
    /**
     * Defaults to false when the extra is absent. False hides the share and card rows, and the
     * value is forwarded unchanged to the rename and share screens.
     */
    private boolean isMaster;
    private TextView deviceNameView;
    private TextView deviceSerialView;
    private TextView curVersionView;
    private TextView latestVersionView;
    /**
     * Made visible only by VersionTask, when the device reports a non-zero upgrade flag.
     */
    private View newFlagView;
    private TextView tfStatusView;
    private TextView formatButton;
    /**
     * Null whenever no polling runs. startStatusTimer and stopStatusTimer keep at most one timer
     * alive.
     */
    private Timer statusTimer;
    /**
     * Set only when a status fetch returns at least one card. FormatStorageTask reads its index
     * and overwrites its status and rate locally.
     */
    private EZStorageStatus storageStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_base_info);
        // refreshDeviceViews below reads this directly, so the caller must supply the extra.
        this.deviceInfo = (EZDeviceInfo) getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");
        this.isMaster = getIntent().getBooleanExtra("com.dvideo.EXTRA_IS_MASTER", false);
        this.deviceNameView = (TextView) findViewById(R.id.deviceNameText);
        this.deviceSerialView = (TextView) findViewById(R.id.deviceSerialText);
        this.curVersionView = (TextView) findViewById(R.id.curVersionText);
        this.latestVersionView = (TextView) findViewById(R.id.latestVersionText);
        this.newFlagView = findViewById(R.id.newflagView);
        // Version fields start blank and the upgrade flag hidden until VersionTask fills them on
        // resume.
        this.curVersionView.setText("");
        this.latestVersionView.setText("");
        this.newFlagView.setVisibility(View.GONE);
        this.tfStatusView = (TextView) findViewById(R.id.tfStatusText);
        this.formatButton = (TextView) findViewById(R.id.formatBtn);
        // Draws name and serial from the intent copy at once, before any network result arrives.
        refreshDeviceViews();
        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeviceBaseInfoActivity.this.finish();
            }
        });
        // The rename screen gets the same extras. When the user returns, onResume refetches device
        // info, so the new name appears.
        findViewById(R.id.deviceNameLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", DeviceBaseInfoActivity.this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", DeviceBaseInfoActivity.this.isMaster);
                intent.setClass(DeviceBaseInfoActivity.this, ResetDeviceNameActivity.class);
                DeviceBaseInfoActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.latestVersionLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DeviceBaseInfoActivity.this.newFlagView.getVisibility() == View.VISIBLE) {
                }
            }
        });
        findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", DeviceBaseInfoActivity.this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", DeviceBaseInfoActivity.this.isMaster);
                intent.setClass(DeviceBaseInfoActivity.this, ShareDeviceUserListActivity.class);
                DeviceBaseInfoActivity.this.startActivity(intent);
            }
        });
        // Formatting deletes all files on the card, so a tap only opens a confirmation dialog.
        this.formatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeviceBaseInfoActivity.this.showFormatDialog();
            }
        });
    }

    /**
     * Ok starts FormatStorageTask. Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showFormatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tip").setMessage("After initialization, all files will be deleted. Continue?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new FormatStorageTask().execute();
            }
        });
        builder.setNeutralButton("Cancel", null);
        builder.show();
    }

    /**
     * Runs from onCreate and after every successful DeviceInfoTask. It only ever hides the share
     * and card rows and never re-shows them, which holds because isMaster does not change while
     * the screen lives.
     */
    private void refreshDeviceViews() {
        this.deviceNameView.setText(this.deviceInfo.getDeviceName());
        this.deviceSerialView.setText(this.deviceInfo.getDeviceSerial());
        if (!this.isMaster) {
            findViewById(R.id.shareLayout).setVisibility(View.GONE);
            findViewById(R.id.tfLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Runs each time the screen comes to the front. The three tasks run independently, finish in
     * any order, and each updates only its own views.
     */
    protected void onResume() {
        super.onResume();
        if (this.deviceInfo != null) {
            new DeviceInfoTask().execute();
            new VersionTask().execute();
            new StorageStatusTask().execute();
        }
    }

    /**
     * Does nothing if a timer already exists, so repeated status-3 results never stack timers. The
     * first check runs 1000 ms after scheduling and then every 5000 ms. Because the TimerTask runs
     * on the timer's thread, it posts to formatButton so the AsyncTask is started on the UI
     * thread.
     */
    private void startStatusTimer() {
        if (this.statusTimer == null) {
            this.statusTimer = new Timer();
            this.statusTimer.schedule(new TimerTask() {
                public void run() {
                    DeviceBaseInfoActivity.this.formatButton.post(new Runnable() {
                        public void run() {
                            new StorageStatusTask().execute();
                        }
                    });
                }
            }, 1000, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer thread from posting status tasks after the screen is
        // gone.
        stopStatusTimer();
    }

    /**
     * Nulling the field after cancel matters because a cancelled java.util.Timer cannot be
     * scheduled again. startStatusTimer then builds a new one.
     */
    private void stopStatusTimer() {
        if (this.statusTimer != null) {
            this.statusTimer.cancel();
            this.statusTimer = null;
        }
    }

    /**
     * Fetches the device's storage list. It drives the card status text, the format button's
     * visibility and the polling timer.
     */
    private class StorageStatusTask extends AsyncTask<Void, Void, Boolean> {
        private int errorCode;
        private List<EZStorageStatus> storageList;

        private StorageStatusTask() {
            this.errorCode = 0;
        }

        protected Boolean doInBackground(Void... params) {
            try {
                // Any BaseException leaves storageList null and records the SDK error code for
                // onPostExecute.
                this.storageList = EZGlobalSDK.getInstance().getStorageStatus(DeviceBaseInfoActivity.this.deviceInfo.getDeviceSerial());
                return true;
            } catch (BaseException e) {
                this.errorCode = e.getObject().errorCode;
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // A failed fetch leaves the list null, so errors and an empty list both show "No
                // memory card" with the format button hidden.
                if (this.storageList == null || this.storageList.size() <= 0) {
                    DeviceBaseInfoActivity.this.formatButton.setVisibility(View.GONE);
                    DeviceBaseInfoActivity.this.tfStatusView.setText("No memory card");
                } else {
                    DeviceBaseInfoActivity.this.formatButton.setVisibility(View.VISIBLE);
                    // Only the first card is shown and kept for formatting. Any further cards are
                    // ignored.
                    EZStorageStatus storage = this.storageList.get(0);
                    DeviceBaseInfoActivity.this.storageStatus = storage;
                    // Status 3 is the only value that keeps the timer running, and starts it when
                    // the screen opens on a format in progress, so polling lasts only while
                    // formatting is in progress. Every other value stops it.
                    if (storage.getStatus() == 0) {
                        DeviceBaseInfoActivity.this.stopStatusTimer();
                        DeviceBaseInfoActivity.this.tfStatusView.setText("Normal");
                    } else if (storage.getStatus() == 1) {
                        DeviceBaseInfoActivity.this.stopStatusTimer();
                        DeviceBaseInfoActivity.this.tfStatusView.setText("Error, Please format the memory card.");
                    } else if (storage.getStatus() == 2) {
                        DeviceBaseInfoActivity.this.stopStatusTimer();
                        DeviceBaseInfoActivity.this.tfStatusView.setText("Uninitialized, Please format the memory card.");
                    } else if (storage.getStatus() == 3) {
                        DeviceBaseInfoActivity.this.formatButton.setVisibility(View.GONE);
                        DeviceBaseInfoActivity.this.tfStatusView.setText("Initializing，progress is " + storage.getFormatRate() + "%");
                        DeviceBaseInfoActivity.this.startStatusTimer();
                    } else {
                        DeviceBaseInfoActivity.this.stopStatusTimer();
                        DeviceBaseInfoActivity.this.tfStatusView.setText("Error, Please format the memory card.");
                    }
                }
                // Checked after either branch, so a 110002 error calls UserBean.updateEzToken()
                // even though the card text already shows "No memory card".
                if (this.errorCode == 110002) {
                    UserBean.updateEzToken();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches current and newest firmware versions. On success it fills the version views and
     * upgrade flag. On failure the fields stay blank, and error 110002 calls
     * UserBean.updateEzToken().
     */
    private class VersionTask extends AsyncTask<Void, Void, Boolean> {
        private EZDeviceVersion deviceVersion;
        private int errorCode;

        private VersionTask() {
            this.errorCode = 0;
        }

        protected Boolean doInBackground(Void... params) {
            try {
                this.deviceVersion = EZGlobalSDK.getInstance().getDeviceVersion(DeviceBaseInfoActivity.this.deviceInfo.getDeviceSerial());
                return true;
            } catch (BaseException e) {
                this.errorCode = e.getObject().errorCode;
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    DeviceBaseInfoActivity.this.curVersionView.setText(this.deviceVersion.getCurrentVersion());
                    DeviceBaseInfoActivity.this.latestVersionView.setText(this.deviceVersion.getNewestVersion());
                    // Any non-zero value shows the flag. For example, 1 shows it and 0 hides it.
                    if (this.deviceVersion.getIsNeedUpgrade() != 0) {
                        DeviceBaseInfoActivity.this.newFlagView.setVisibility(View.VISIBLE);
                    } else {
                        DeviceBaseInfoActivity.this.newFlagView.setVisibility(View.GONE);
                    }
                } else if (this.errorCode == 110002) {
                    UserBean.updateEzToken();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Formats the card held in storageStatus, with the loading indicator shown from onPreExecute
     * until onPostExecute.
     */
    private class FormatStorageTask extends AsyncTask<Void, Void, Boolean> {
        private int errorCode;

        private FormatStorageTask() {
            this.errorCode = 0;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            DeviceBaseInfoActivity.this.showLoading();
        }

        protected Boolean doInBackground(Void... params) {
            try {
                // Returns the SDK's boolean result. A BaseException becomes false, with its code
                // kept for onPostExecute.
                return EZGlobalSDK.getInstance().formatStorage(DeviceBaseInfoActivity.this.deviceInfo.getDeviceSerial(), DeviceBaseInfoActivity.this.storageStatus.getIndex());
            } catch (BaseException e) {
                this.errorCode = e.getObject().errorCode;
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                DeviceBaseInfoActivity.this.hideLoading();
                // 120016 is also treated as a started format
                if (result || this.errorCode == 120016) {
                    // The local copy is set to status 3 at 0% so the screen shows progress at
                    // once, before the first poll returns real numbers.
                    DeviceBaseInfoActivity.this.storageStatus.setStatus(3);
                    DeviceBaseInfoActivity.this.storageStatus.setFormatRate(0);
                    DeviceBaseInfoActivity.this.tfStatusView.setText("Initializing，progress is 0%");
                    DeviceBaseInfoActivity.this.formatButton.setVisibility(View.GONE);
                    // Stopping first forces a fresh timer, because startStatusTimer ignores the
                    // call while a timer exists. The next poll then comes 1000 ms from now.
                    DeviceBaseInfoActivity.this.stopStatusTimer();
                    DeviceBaseInfoActivity.this.startStatusTimer();
                    return;
                }
                // Any other failure leaves the format button visible, so the user can try again.
                Toast.makeText(DeviceBaseInfoActivity.this, "Format fail.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Refetches device info by serial. On success the result replaces the screen's copy and the
     * name and serial views are redrawn.
     */
    private class DeviceInfoTask extends AsyncTask<Void, Void, Boolean> {
        EZDeviceInfo deviceInfo;
        private int errorCode;

        private DeviceInfoTask() {
            this.errorCode = 0;
        }

        protected Boolean doInBackground(Void... params) {
            try {
                // The task's own deviceInfo field shadows the activity's, so the serial is read
                // explicitly through DeviceBaseInfoActivity.this.
                this.deviceInfo = EZGlobalSDK.getInstance().getDeviceInfo(DeviceBaseInfoActivity.this.deviceInfo.getDeviceSerial());
                return true;
            } catch (BaseException e) {
                this.errorCode = e.getObject().errorCode;
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    DeviceBaseInfoActivity.this.deviceInfo = this.deviceInfo;
                    DeviceBaseInfoActivity.this.refreshDeviceViews();
                } else if (this.errorCode == 110002) {
                    UserBean.updateEzToken();
                }
            } catch (Exception e) {
            }
        }
    }
}
