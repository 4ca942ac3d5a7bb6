/*
 * Shares a camera with another account by email. The device comes from the EXTRA_DEVICE_INFO
 * extra, and only its serial is used. The trimmed email is sent through CamInfo.addShareCam.
 * Success closes the screen; failure shows a toast, and when data is the string 10002 it asks
 * UserBean to update the EZ token.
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

public class ShareDeviceActivity extends BaseActivity {
    private EZDeviceInfo deviceInfo; // 摄像头信息

    private TextView emailText; // 电子邮件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);

        this.deviceInfo = this.getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");

        emailText = (TextView) findViewById(R.id.emailText);
        // Starts empty, so the recipient is always typed in.
        emailText.setText("");

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDevice();
            }
        });
    }

    private void shareDevice() {
        // Only emptiness is checked after trimming; unlike registration, no email pattern is
        // applied.
        String email = emailText.getText().toString().trim();

        if (email.length() <= 0) {
            Toast.makeText(this, "Please input E-mail.", Toast.LENGTH_SHORT).show();
        } else {
            showLoading();

            // Each callback path first hides the loader shown above.
            CamInfo.addShareCam(deviceInfo.getDeviceSerial(), email, new ResponseCallback() {
                @Override
                public void onResponse(HttpResult res) {
                    hideLoading();
                    if (res.code == 1) {
                        Toast.makeText(ShareDeviceActivity.this, "Share device success.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ShareDeviceActivity.this, "Share device fail.", Toast.LENGTH_SHORT).show();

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
