/*
 * Takes a scanned QR text or a typed serial, probes the device through the EZ SDK, and lets the
 * user add it. onCreate pulls the serial and an optional verification code out of the intent. Each
 * onResume redraws the view for the current state and starts a ProbeDeviceTask, whose outcome sets
 * the state field and the text shown. The add button calls addCam, which asks for a verification
 * code if none is known. It then sends the add request and, on success, a time-zone request before
 * returning result 999 and finishing. The state field is shared by the probe, the add callbacks
 * and updateViewState.
 */
package com.dradania.dvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

public class AddDeviceResultActivity extends BaseActivity {

    /**
     * Serial taken from the second line of the QR text or from the EXTRA_DEVICE_SN extra. It stays
     * null when neither supplies one.
     */
    private String deviceSn;
    /**
     * Verification code from the third QR line, or later from the dialog; it is null until one of
     * them supplies it.
     */
    private String verifyCode;
    /**
     * Set by a successful probe. The add button is only made visible in state 1, which that probe
     * sets.
     */
    private String deviceName;
    /**
     * View state read by updateViewState: 0 hides the result layout, 1 shows the add button, 4
     * shows the offline layout and 5 shows the retry button. States 2, 3 and any other value show
     * the layout with none of these.
     */
    private int state = 0;
    private TextView stateText;
    private View addButton;
    private View retryButton;
    private View offlineLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_result);

        stateText = (TextView) findViewById(R.id.textState);
        retryButton = findViewById(R.id.btn_retry);
        addButton = findViewById(R.id.btn_add);
        offlineLayout = findViewById(R.id.layoutOffline);

        String qrCode = getIntent().getStringExtra("com.dvideo.EXTRA_DEVICE_QRCODE");
        if (qrCode != null && qrCode.length() > 0) {
            // Two-character separators come first, so text with "\r\n" endings isn't split on "\r"
            // alone, which would leave a "\n" at the start of each later piece.
            String[] lineseperators = new String[] { "\n\r", "\r\n", "\r", "\n" };
            for(String seperator : lineseperators) {
                String[] lines = qrCode.split(seperator);
                if (lines != null && lines.length >= 2) {
                    // The first line is skipped: the serial is the second piece, and the
                    // verification code, if present, is the third. For example, "X\r\nSN1\r\nC"
                    // gives serial SN1 and code C.
                    deviceSn = lines[1];
                    if (lines.length > 2) {
                        verifyCode = lines[2];
                    }
                    break;
                }
            }
        } else {
            // Used only when no QR text came in. QR text with fewer than two lines leaves deviceSn
            // null.
            deviceSn = getIntent().getStringExtra("com.dvideo.EXTRA_DEVICE_SN");
        }
        // The code is stored in App's verifyCodes, keyed by serial, only when both values are
        // non-empty.
        if (deviceSn != null && deviceSn.length() > 0 && verifyCode != null && verifyCode.length() > 0) {
            App.getInstance().verifyCodes.put(deviceSn, verifyCode);
        }

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCam();
            }
        });

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProbe();
            }
        });

        findViewById(R.id.btn_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", deviceSn);
                intent.setClass(AddDeviceResultActivity.this, WifiConfigActivity.class);
                // The result of request 998 is not inspected; on return, onResume runs a fresh
                // probe.
                startActivityForResult(intent, 998);
            }
        });

        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProbe();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from WifiConfigActivity, so the current state
        // is drawn at once and then replaced by the new probe's result.
        updateViewState();
        startProbe();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only toggles visibility; the callers set stateText before calling this.
     */
    private void updateViewState() {
        switch (state) {
            case 0:
                findViewById(R.id.layout).setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                break;
            case 4:
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                offlineLayout.setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each call queues a new task. AsyncTask's default serial executor runs them in turn, so the
     * last one started sets the final state.
     */
    private void startProbe() {
        new ProbeDeviceTask().execute();
    }

    /**
     * Asks for a verification code. An empty entry does nothing; any other entry replaces
     * verifyCode and retries addCam.
     */
    private void showVerificationDialog() {
        final EditText input = (EditText) getLayoutInflater().inflate(R.layout.view_input, null);
        input.setHint("Please input");
        new AlertDialog.Builder(AddDeviceResultActivity.this)
                .setTitle("Verification code")
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String newCode = input.getText().toString();
                        if (!newCode.equals("")) {
                            verifyCode = newCode;
                            addCam();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void addCam() {
        // Without a code, the add request is not sent; the dialog is shown instead and calls back
        // into addCam with the entered code.
        if (verifyCode != null && verifyCode.length() > 0) {
            this.showLoading();
            CamInfo.addCam(deviceSn, verifyCode, deviceName, new ResponseCallback() {
                @Override
                public void onResponse(HttpResult data) {
                    AddDeviceResultActivity.this.hideLoading();
                    // Code 1 counts as success and leads to setZeroTimeZone, which finishes the
                    // screen. Otherwise only a String in data.data is acted on; for any other
                    // payload, the loading view is hidden and nothing else happens.
                    if (data.code == 1) {
                        setZeroTimeZone();
                    } else if (data.data != null && data.data instanceof String) {
                        String errorCode = (String) data.data;
                        // 10002 refreshes the EZ token. Because it matches none of the codes
                        // below, it then also ends in the general failure branch, with a toast and
                        // a new probe.
                        if (errorCode.equals("10002")) {
                            UserBean.updateEzToken();
                        }
                        if (errorCode.equals("20013") ||
                                errorCode.equals("20017")) { //设备已经添加过
                            stateText.setText("This cam device is already added.");
                            state = 2;
                            updateViewState();
                        } else if (errorCode.equals("20010")) {
                            Toast.makeText(AddDeviceResultActivity.this, "Invalid verification code.", Toast.LENGTH_SHORT).show();
                            // Asks again; a new entry replaces verifyCode and retries the add.
                            showVerificationDialog();
                        } else {
                            Toast.makeText(AddDeviceResultActivity.this, "Add the cam device fail.", Toast.LENGTH_SHORT).show();
                            // A new probe resets the view state from the device's current status.
                            startProbe();
                        }
                    }
                }
            });
        } else {
            showVerificationDialog();
        }
    }

    /**
     * Sends the serial to setCamToZeroTimeZone. Whatever the response, it then reports success,
     * sets result 999 and finishes; AddDeviceActivity answers that result by finishing as well.
     */
    private void setZeroTimeZone() {
        this.showLoading();
        CamInfo.setCamToZeroTimeZone(deviceSn, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult data) {
                AddDeviceResultActivity.this.hideLoading();
                Toast.makeText(AddDeviceResultActivity.this, "Add the cam device success.", Toast.LENGTH_SHORT).show();
                setResult(999);
                AddDeviceResultActivity.this.finish();
            }
        });
    }

    /**
     * Probes the serial off the main thread. probeInfo and errorCode are written in doInBackground
     * and read in onPostExecute on the main thread.
     */
    private class ProbeDeviceTask extends AsyncTask<Void, Void, Boolean> {
        EZProbeDeviceInfo probeInfo;
        private int errorCode = 0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            EZProbeDeviceInfoResult result =
                    EZGlobalSDK.getInstance().probeDeviceInfo(deviceSn, null);
            // A null result, an exception or missing device info all count as failure. errorCode
            // stays 0 unless an exception carried one, and 0 leads to state 5.
            if (result == null || result.getBaseException() != null ||
                    result.getEZProbeDeviceInfo() == null) {
                if (result != null && result.getBaseException() != null) {
                    errorCode = result.getBaseException().getErrorCode();
                }
                return false;
            }
            probeInfo = result.getEZProbeDeviceInfo();
            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Loading is shown on the main thread before the probe starts, and hidden first thing
            // in onPostExecute.
            AddDeviceResultActivity.this.showLoading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            //Hide loading icon.
            try {
                // This is inside the try, so any exception while hiding the loading view or
                // updating the views is caught and dropped by the empty catch.
                AddDeviceResultActivity.this.hideLoading();
                if (result) {
                    deviceName = probeInfo.getDisplayName();
                    if (deviceName != null && deviceName.length() > 0) {
                        // Removes the serial in brackets from the name, so "Front Door(SN1)"
                        // becomes "Front Door"; the serial goes into the regex pattern as it is.
                        // An empty or null name falls back to the serial.
                        deviceName = deviceName.replaceAll("\\(" + deviceSn + "\\)", "");
                    } else {
                        deviceName = deviceSn;
                    }
                    stateText.setText(deviceName);
                    state = 1;
                    updateViewState();
                } else {
                    // 110002 refreshes the EZ token and then, matching none of the codes below,
                    // ends in state 5.
                    if (errorCode == 110002) {
                        UserBean.updateEzToken();
                    }
                    if (errorCode == 120029) {
                        stateText.setText("This cam device is already added.");
                        state = 3;
                        updateViewState();
                    } else if (errorCode == 120022 ||
                            errorCode == 120024) {
                        stateText.setText("This cam device is already added.");
                        state = 2;
                        updateViewState();
                    } else if (errorCode == 120023 || errorCode == 120002) {
                        stateText.setText("The cam device is offline.");
                        state = 4;
                        updateViewState();
                    } else {
                        stateText.setText("No cam device found.");
                        state = 5;
                        updateViewState();
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
