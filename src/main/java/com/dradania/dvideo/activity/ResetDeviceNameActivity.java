/*
 * Renames a camera. The name field starts with the current device name from the EXTRA_DEVICE_INFO
 * extra. On submit, the trimmed text and the device serial are sent through CamInfo.resetCamName.
 * Success closes the screen; failure keeps it open, and when the server returns the string 10002
 * as data it asks UserBean to update the EZ token.
 */
package com.dradania.dvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.videogo.openapi.bean.EZDeviceInfo;

public class ResetDeviceNameActivity extends BaseActivity {
    private EZDeviceInfo deviceInfo; // 摄像头信息

    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device_name);

        // The extra must be present, because the next lines read the device name from it without a
        // check.
        this.deviceInfo = this.getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");

        nameText = (TextView) findViewById(R.id.nameText);
        nameText.setText(deviceInfo.getDeviceName());

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetName();
            }
        });
    }

    private void resetName() {
        // Trimmed, so a name made only of spaces is rejected with a toast and no request is made.
        String name = nameText.getText().toString().trim();

        if (name.length() <= 0) {
            Toast.makeText(this, "Please input new device name.", Toast.LENGTH_SHORT).show();
        } else {
            showLoading();

            // The device serial identifies the camera; every callback path first hides the loader
            // shown above.
            CamInfo.resetCamName(deviceInfo.getDeviceSerial(), name, new ResponseCallback() {
                @Override
                public void onResponse(HttpResult res) {
                    hideLoading();
                    if (res.code == 1) {
                        Toast.makeText(ResetDeviceNameActivity.this, "Reset device name success.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ResetDeviceNameActivity.this, "Reset device name fail.", Toast.LENGTH_SHORT).show();

                        // res.data is compared only when it is a String; any other failure just
                        // shows the toast.
                        if (res.data != null && res.data instanceof String) {
                            String eStr = (String) res.data;
                            if (eStr.equals("10002")) {
                                // ez_token无效，进行更新ez_token
                                UserBean.updateEzToken();
                            }
                        }
                    }
                }
            });
        }
    }
}
