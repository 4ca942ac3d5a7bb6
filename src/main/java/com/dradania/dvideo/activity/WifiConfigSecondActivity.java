/*
 * Shows a confirmation screen that forwards the device serial, Wi-Fi details and own-device flag
 * unchanged to WifiConfigLastActivity. It launches that activity for a result. When result 998
 * comes back, it passes the same code to its own caller and closes, so a success unwinds the whole
 * setup chain.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;

public class WifiConfigSecondActivity extends BaseActivity {

    private String deviceSn;
    private String wifiName;
    private String wifiPassword;
    private String wifiType;
    private boolean isSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_config_second);

        deviceSn = getIntent().getStringExtra("com.dvideo.EXTRA_DEVICE_SN");
        wifiName = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_NAME");
        wifiPassword = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_PASSWORD");
        wifiType = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_TYPE");
        isSelf = getIntent().getBooleanExtra("com.dvideo.EXTRA_DEVICE_IS_SELF",false);

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiConfigSecondActivity.this.finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys here must match those WifiConfigLastActivity reads in onCreate.
                Intent intent = new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", deviceSn);
                intent.putExtra("com.dvideo.EXTRA_WIFI_NAME", wifiName);
                intent.putExtra("com.dvideo.EXTRA_WIFI_PASSWORD", wifiPassword);
                intent.putExtra("com.dvideo.EXTRA_WIFI_TYPE", wifiType);
                intent.putExtra("com.dvideo.EXTRA_DEVICE_IS_SELF",isSelf);
                intent.setClass(WifiConfigSecondActivity.this, WifiConfigLastActivity.class);
                startActivityForResult(intent,998);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so a 998 from any launched activity closes this one;
        // other results, such as the user exiting, leave this screen open for another attempt.
        if (resultCode == 998) {
            setResult(998);
            finish();
        }

    }
}
