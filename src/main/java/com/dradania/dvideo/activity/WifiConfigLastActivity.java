/*
 * Runs the final Wi-Fi setup step for the device whose serial, network name and password arrive as
 * intent extras. It starts an access-point configuration through the EZ SDK, then a 60 s "wait"
 * countdown. That phase ends either when the SDK reports success or when the countdown runs out.
 * Either way, a 90 s "check" countdown starts alongside a DeviceWaitTask that polls the cloud
 * until the device is seen. Success returns result 998 and finishes. Errors, check timeout or
 * leaving the screen tear all of this down through showError, which shows a retry button.
 */
package com.dradania.dvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZHCNetDeviceSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.wificonfig.APWifiConfig;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigLastActivity extends BaseActivity {

    /**
     * Filled from the launching intent; deviceSn also keys the cached verification codes and is
     * what DeviceWaitTask queries.
     */
    private String deviceSn;
    private String wifiName;
    private String wifiPassword;
    private String wifiType;
    /**
     * Chooses which SDK query DeviceWaitTask polls: the device-info status when true, the probe
     * otherwise.
     */
    private boolean isSelf;

    /**
     * The timer fields are null whenever no timer runs, so the start and cancel methods can be
     * called repeatedly without stacking or failing.
     */
    private Timer waitTimer;
    private int waitCountdown;
    private Timer checkTimer;
    private int checkCountdown;

    /**
     * The poll currently running, or null; showError and the check-timer expiry cancel it and
     * clear the field.
     */
    private DeviceWaitTask probeTask;
    private TextView stateText;
    private AVLoadingIndicatorView indicator;
    private Button retryButton;
    /**
     * Built once in onCreate and registered again on every startApConfig call.
     */
    private APWifiConfig.APConfigCallback apConfigCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_config_last);

        // These keys must match the extras WifiConfigSecondActivity puts on its intent.
        deviceSn = getIntent().getStringExtra("com.dvideo.EXTRA_DEVICE_SN");
        wifiName = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_NAME");
        wifiPassword = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_PASSWORD");
        wifiType = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_TYPE");
        isSelf = getIntent().getBooleanExtra("com.dvideo.EXTRA_DEVICE_IS_SELF",false);

        stateText = (TextView) findViewById(R.id.stateText);
        indicator = (AVLoadingIndicatorView) findViewById(R.id.indicator);
        retryButton = (Button) findViewById(R.id.btn_retry);

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiConfigLastActivity.this.finish();
            }
        });
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the cached code for this serial; if none is cached, startApConfig
                // falls through to the verification dialog.
                startApConfig(App.getInstance().verifyCodes.get(deviceSn));
            }
        });

        EZHCNetDeviceSDK.getInstance().setTimeOut(90);

        apConfigCallback = new APWifiConfig.APConfigCallback() {

            @Override
            public void onSuccess() {
                // Posting through stateText runs the body on the UI thread, where the timer ticks
                // also change the countdowns and views.
                stateText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success ends the wait phase early and enters the same check phase the
                        // wait timer enters on expiry; the two blocks must be kept alike.
                        cancelWaitTimer();
                        EZHCNetDeviceSDK.getInstance().stopAPConfigWifiWithSsid();

                        checkCountdown = 90;
                        stateText.setText("Check whether WiFi is connected, " + checkCountdown + "s.");
                        startCheckTimer();

                        probeTask = new DeviceWaitTask();
                        probeTask.execute();
                    }
                });
            }

            @Override
            public void OnError(final int errorCode) {
                stateText.post(new Runnable() {
                    @Override
                    public void run() {

                        // Each listed code gets its own message; any other code shows the generic
                        // default text.
                        switch (errorCode) {
                            case 1:
                                showError("Failed to configure the network(Parameter error). ");
                                break;
                            case 2:
                                showError("Failed to configure the network(Incorrect ap password). ");
                                break;
                            case 3:
                                showError("Failed to configure the network. please try again.");
                                break;
                            case 4:
                                showError("Failed to configure the network. Please check if the WiFi settings are correct or whether the device is connected to the power supply.");
                                break;
                            case 15:
                                showError("Timeout. Please check if the WiFi settings are correct or whether the device is connected to the power supply.");
                                break;
                            default:
                                showError("Failed to configure the network. Please check if the WiFi settings are correct or whether the device is connected to the power supply.");
                                break;
                        }
                    }
                });
            }
        };

        startApConfig(App.getInstance().verifyCodes.get(deviceSn));
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whenever the activity stops, configuration, timers and polling are ended and the failure
        // text with retry is shown, so returning to the screen needs a retry tap.
        showError("Failed to configure the network. Please check if the WiFi settings are correct or whether the device is connected to the power supply.");
    }

    /**
     * Tears down every running part before updating the views; each step checks for null, so it
     * works even when nothing is running.
     */
    private void showError(String message) {
        cancelCheckTimer();
        cancelWaitTimer();
        EZHCNetDeviceSDK.getInstance().stopAPConfigWifiWithSsid();
        if (probeTask != null) {
            probeTask.cancel(true);
            probeTask = null;
        }
        stateText.setText(message);
        stateText.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the status views while the dialog is open; OK with non-empty text restarts
     * configuration with that code, while empty text or Cancel closes the activity.
     */
    private void showVerificationDialog() {
        stateText.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        LayoutInflater inflater = getLayoutInflater();
        final EditText input = (EditText) inflater.inflate(R.layout.view_input, null);
        input.setHint("Please input");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Verification code").setView(input)
                .setPositiveButton("Ok", (dialog, which) -> {
                    String code = input.getText().toString();
                    if (!code.equals("")) {
                        startApConfig(code);
                    } else {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> finish()).show();
    }

    private void startApConfig(String verifyCode) {
        // A null or empty code cannot start configuration, so the user is asked for one instead.
        if (verifyCode == null || !(verifyCode.length() > 0)) {
            showVerificationDialog();
        } else {
            stateText.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);

            // The caller resets the count even if startWaitTimer finds a timer already running, so
            // a restart always shows 60 s.
            waitCountdown = 60;
            stateText.setText("Wait for WiFi Set up, " + waitCountdown + "s.");
            startWaitTimer();

            // Stopping any earlier session first keeps a retry from starting on top of one still
            // in progress.
            EZHCNetDeviceSDK.getInstance().stopAPConfigWifiWithSsid();

            // The callback is registered before the start call so this session's result reaches
            // it.
            APWifiConfig.getInstance().setApConfigCallback(apConfigCallback);
            // The last two strings prefix the serial and the code with DRADANIA_. For example,
            // serial D123 and code ABCDEF give DRADANIA_D123 and DRADANIA_ABCDEF.
            APWifiConfig.getInstance().startAPConfigWifiWithSsid(wifiName, wifiPassword
                    , deviceSn, verifyCode == null ? "" : verifyCode
                    , "DRADANIA_" + deviceSn
                    , "DRADANIA_" + (verifyCode == null ? "" : verifyCode), true);
        }
    }

    /**
     * Ticks run on the Timer's own thread and are posted to the UI thread; the first tick comes
     * after 1 s, so counting 60 down to 0 takes 60 ticks, about 60 s.
     */
    private void startWaitTimer() {
        if (waitTimer == null) {
            waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stateText.post(new Runnable() {
                        @Override
                        public void run() {
                            waitCountdown--;
                            // Expiry is treated like SDK success: the AP session is stopped and
                            // the device is assumed to be joining the network, so the check phase
                            // starts.
                            if (waitCountdown <= 0) {
                                cancelWaitTimer();
                                EZHCNetDeviceSDK.getInstance().stopAPConfigWifiWithSsid();

                                checkCountdown = 90;
                                stateText.setText("Check whether WiFi is connected, " + checkCountdown + "s.");
                                startCheckTimer();

                                probeTask = new DeviceWaitTask();
                                probeTask.execute();
                            } else {
                                stateText.setText("Wait for WiFi Set up, " + waitCountdown + "s.");
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void cancelWaitTimer() {
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * Same tick scheme as the wait timer, but over 90 ticks; on expiry it cancels the poll and
     * shows its own message, with no stop call because the AP session was already stopped when
     * this phase began.
     */
    private void startCheckTimer() {
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stateText.post(new Runnable() {
                        @Override
                        public void run() {
                            checkCountdown--;
                            if (checkCountdown <= 0) {
                                cancelCheckTimer();
                                if (probeTask != null) {
                                    probeTask.cancel(true);
                                    probeTask = null;
                                }
                                stateText.setText("Failed to configure the network. Please check that the wireless password is correct.");
                                stateText.setVisibility(View.VISIBLE);
                                indicator.setVisibility(View.GONE);
                                retryButton.setVisibility(View.VISIBLE);
                            } else {
                                stateText.setText("Check whether WiFi is connected, " + checkCountdown + "s.");
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void cancelCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    // Polls until the device can be probed (or, for own devices, reports online) or the task is cancelled.
    private class DeviceWaitTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Loops until a query succeeds or the task is cancelled. cancel(true) interrupts the
         * sleep, the catch absorbs the InterruptedException, and the next iteration sees
         * isCancelled and exits with false.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            while (true) {
                if (isCancelled()) {
                    break;
                } else {
                    try {
                        if (!isSelf) {
                            // The probe counts as found when its result carries non-null probe
                            // info; a null one waits 1 s and asks again.
                            if(null == EZGlobalSDK.getInstance().probeDeviceInfo(deviceSn, null).getEZProbeDeviceInfo()) {
                                Thread.sleep(1000);
                                continue;
                            } else {
                                result = true;
                                break;
                            }
                        } else {
                            EZDeviceInfo deviceInfo = EZGlobalSDK.getInstance().getDeviceInfo(deviceSn);
                            // An own device must be returned with status 1 before the poll
                            // succeeds.
                            if (deviceInfo == null || deviceInfo.getStatus() != 1) {
                                Thread.sleep(1000);
                            } else {
                                result = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // keep polling after a failed attempt
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    cancelCheckTimer();
                    Toast.makeText(WifiConfigLastActivity.this, "Set up wifi success.", Toast.LENGTH_SHORT).show();
                    setResult(998);
                    finish();
                }
            } catch (Exception e) {
            }
        }

    }


}
