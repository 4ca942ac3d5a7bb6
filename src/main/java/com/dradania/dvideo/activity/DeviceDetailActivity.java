/*
 * Hub screen for one camera. It titles the screen with the device name, enables live view only
 * when the device status is 1, and mirrors the motion-alert (defence) setting in a switch. Taps
 * are routed to live view, event history, details, rename, share, Wi-Fi setup and delete. Device
 * info and the master flag come from intent extras and are forwarded to most child screens under
 * the same keys. Each onResume refetches device info through EZGlobalSDK and redraws the views.
 * Toggling the switch runs SetDefenceTask, which sets the switch to the requested state if the SDK
 * call succeeds and to the opposite state if it fails.
 */
package com.dradania.dvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * One onClick handles every tappable row and button, dispatching on view id.
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    private EZDeviceInfo deviceInfo;
    private boolean isMaster;
    /**
     * Its listener is managed only through setMotionAlertsChecked, so that just user taps send a
     * defence command.
     */
    private Switch motionAlertsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        this.deviceInfo = (EZDeviceInfo) getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");
        this.isMaster = getIntent().getBooleanExtra("com.dvideo.EXTRA_IS_MASTER", false);
        // Every clickable view registers this activity as its listener, so a new row needs both a
        // registration here and a case in onClick.
        findViewById(R.id.btn_Exit).setOnClickListener(this);
        findViewById(R.id.btn_live).setOnClickListener(this);
        findViewById(R.id.modelEventHistoryLayout).setOnClickListener(this);
        findViewById(R.id.modelDeviceDetailLayout).setOnClickListener(this);
        findViewById(R.id.modelSetupWifiLayout).setOnClickListener(this);
        findViewById(R.id.modelDeleteDeviceLayout).setOnClickListener(this);
        findViewById(R.id.modelShareDeviceLayout).setOnClickListener(this);
        findViewById(R.id.modelResetNameLayout).setOnClickListener(this);
        this.motionAlertsSwitch = (Switch) findViewById(R.id.switchMotionAlerts);
        // Draws from the intent copy first. The network refresh follows in onResume.
        refreshViews();
    }

    protected void onResume() {
        super.onResume();
        if (this.deviceInfo != null) {
            new DeviceInfoRefreshTask().execute();
        }
    }

    /**
     * Detaching the listener before setChecked keeps refreshes and task results from firing
     * SetDefenceTask. Without this, every resume would send a defence command, and a failed task's
     * revert would start another task. The listener is reattached afterwards, so later user taps
     * still send.
     */
    private void setMotionAlertsChecked(boolean checked) {
        this.motionAlertsSwitch.setOnCheckedChangeListener(null);
        this.motionAlertsSwitch.setChecked(checked);
        this.motionAlertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SetDefenceTask().execute(isChecked);
            }
        });
    }

    /**
     * Live view is enabled only when status is 1, and the switch is checked only when defence is
     * 1. Master-only rows use INVISIBLE rather than GONE, so they keep their space in the layout.
     * With no device, everything is disabled, unchecked and hidden.
     */
    private void refreshViews() {
        TextView titleText = (TextView) findViewById(R.id.titleText);
        if (this.deviceInfo != null) {
            titleText.setText(this.deviceInfo.getDeviceName());
            findViewById(R.id.btn_live).setEnabled(this.deviceInfo.getStatus() == 1);
            setMotionAlertsChecked(this.deviceInfo.getDefence() == 1);
            findViewById(R.id.modelShareDeviceLayout).setVisibility(this.isMaster ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.modelResetNameLayout).setVisibility(this.isMaster ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        titleText.setText("");
        findViewById(R.id.btn_live).setEnabled(false);
        setMotionAlertsChecked(false);
        findViewById(R.id.modelShareDeviceLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.modelResetNameLayout).setVisibility(View.INVISIBLE);
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_Exit:
                finish();
                return;
            // Reachable only when refreshViews enabled the button, which means the last known
            // status was 1.
            case R.id.btn_live:
                intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", this.isMaster);
                intent.setClass(this, LiveActivity.class);
                startActivity(intent);
                return;
            case R.id.modelDeleteDeviceLayout:
                confirmDelete();
                return;
            // Opens DeviceBaseInfoActivity, the name, version and memory-card screen.
            case R.id.modelDeviceDetailLayout:
                intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", this.isMaster);
                intent.setClass(this, DeviceBaseInfoActivity.class);
                startActivity(intent);
                return;
            case R.id.modelEventHistoryLayout:
                intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", this.isMaster);
                intent.setClass(this, DeviceTFRecordsListActivity.class);
                startActivity(intent);
                return;
            case R.id.modelResetNameLayout:
                intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", this.isMaster);
                intent.setClass(this, ResetDeviceNameActivity.class);
                startActivity(intent);
                return;
            // Wi-Fi setup gets only the serial, not the device info, and is flagged as the user's
            // own device. It is started with request code 998, and not at all without a device.
            case R.id.modelSetupWifiLayout:
                if (this.deviceInfo == null) {
                    return;
                }
                intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", this.deviceInfo.getDeviceSerial());
                intent.putExtra("com.dvideo.EXTRA_DEVICE_IS_SELF", true);
                intent.setClass(this, WifiConfigActivity.class);
                startActivityForResult(intent, 998);
                return;
            case R.id.modelShareDeviceLayout:
                intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", this.deviceInfo);
                intent.putExtra("com.dvideo.EXTRA_IS_MASTER", this.isMaster);
                intent.setClass(this, ShareDeviceActivity.class);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Ok runs deleteDevice. Cancel has a null listener and just dismisses the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tip").setMessage("Are you sure to delete the cam device");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeviceDetailActivity.this.deleteDevice();
            }
        });
        builder.setNeutralButton("Cancel", null);
        builder.show();
    }

    /**
     * A master removes the camera itself. A non-master removes only the share for the current
     * user's userName. In both cases result.code 1 means success and closes the screen. Without a
     * device nothing is deleted.
     */
    private void deleteDevice() {
        if (this.deviceInfo == null) {
            return;
        }
        if (this.isMaster) {
            showLoading();
            CamInfo.delCam(this.deviceInfo.getDeviceSerial(), new ResponseCallback() {
                public void onResponse(HttpResult result) {
                    // hideLoading runs first on every response, so the spinner clears for both
                    // success and failure.
                    DeviceDetailActivity.this.hideLoading();
                    if (result.code == 1) {
                        Toast.makeText(DeviceDetailActivity.this, "Delete the cam device success.", Toast.LENGTH_SHORT).show();
                        DeviceDetailActivity.this.finish();
                        return;
                    }
                    Toast.makeText(DeviceDetailActivity.this, "Delete the cam device fail.", Toast.LENGTH_SHORT).show();
                    // The type check guards the cast. Null or non-String data skips the token
                    // update.
                    if (result.data != null && (result.data instanceof String) && ((String) result.data).equals("10002")) {
                        UserBean.updateEzToken();
                    }
                }
            });
            return;
        }
        showLoading();
        // The share is identified by serial plus the userName of App's current user, so a
        // logged-in user is required here.
        CamInfo.delShareCam(this.deviceInfo.getDeviceSerial(), App.getInstance().getCurrentUser().userName, new ResponseCallback() {
            public void onResponse(HttpResult result) {
                DeviceDetailActivity.this.hideLoading();
                if (result.code == 1) {
                    Toast.makeText(DeviceDetailActivity.this, "Delete the cam device success.", Toast.LENGTH_SHORT).show();
                    DeviceDetailActivity.this.finish();
                    return;
                }
                Toast.makeText(DeviceDetailActivity.this, "Delete the cam device fail.", Toast.LENGTH_SHORT).show();
                if (result.data != null && (result.data instanceof String) && ((String) result.data).equals("10002")) {
                    UserBean.updateEzToken();
                }
            }
        });
    }

    /**
     * Carries the requested on or off state into the background call and keeps it for
     * onPostExecute to set the switch.
     */
    private class SetDefenceTask extends AsyncTask<Boolean, Void, Boolean> {
        boolean enabled;
        private int errorCode;

        private SetDefenceTask() {
            this.errorCode = 0;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            DeviceDetailActivity.this.showLoading();
        }

        protected Boolean doInBackground(Boolean... params) {
            // params[0] is the isChecked value passed by the switch listener.
            this.enabled = params[0];
            try {
                // true maps to EZDefence_IPC_OPEN and false to EZDefence_IPC_CLOSE. The SDK's
                // boolean result is returned as-is.
                return EZGlobalSDK.getInstance().setDefence(DeviceDetailActivity.this.deviceInfo.getDeviceSerial(), this.enabled ? EZConstants.EZDefenceStatus.EZDefence_IPC_OPEN : EZConstants.EZDefenceStatus.EZDefence_IPC_CLOSE);
            } catch (BaseException e) {
                this.errorCode = e.getObject().errorCode;
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                DeviceDetailActivity.this.hideLoading();
                if (result) {
                    // Confirms the requested state through setMotionAlertsChecked, so setting it
                    // does not fire another task.
                    DeviceDetailActivity.this.setMotionAlertsChecked(this.enabled);
                    return;
                }
                if (this.errorCode == 110002) {
                    UserBean.updateEzToken();
                }
                // Sets the switch to the opposite of the request, which is its state before the
                // tap. For example, turning alerts on with a failing call sets the switch back to
                // off and shows the toast.
                DeviceDetailActivity.this.setMotionAlertsChecked(!this.enabled);
                Toast.makeText(DeviceDetailActivity.this, "Set motion alerts fail.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Refetches device info by serial for onResume. On failure the old info and views stay as they
     * are.
     */
    private class DeviceInfoRefreshTask extends AsyncTask<Void, Void, Boolean> {
        EZDeviceInfo fetchedDeviceInfo;
        private int errorCode;

        private DeviceInfoRefreshTask() {
            this.errorCode = 0;
        }

        protected Boolean doInBackground(Void... params) {
            try {
                this.fetchedDeviceInfo = EZGlobalSDK.getInstance().getDeviceInfo(DeviceDetailActivity.this.deviceInfo.getDeviceSerial());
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
                    // Replaces the screen's copy before redrawing, so later clicks forward the
                    // fresh info to child screens.
                    DeviceDetailActivity.this.deviceInfo = this.fetchedDeviceInfo;
                    DeviceDetailActivity.this.refreshViews();
                } else if (this.errorCode == 110002) {
                    UserBean.updateEzToken();
                }
            } catch (Exception e) {
            }
        }
    }
}
