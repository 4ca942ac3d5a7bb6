/*
 * The middle step of WiFi setup: it takes the values passed from WifiConfigActivity and forwards
 * them unchanged to one of two next screens. The init button leads to WifiConfigLastActivity and
 * the reset button to WifiConfigSecondActivity, both with request code 998. When either returns
 * result code 998, this screen sets the same result and finishes, so the code travels back up to
 * WifiConfigActivity.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;

public class WifiConfigFirstActivity extends BaseActivity {

    /**
     * Copied from the intent in onCreate and used only to rebuild the extras for the next screen.
     */
    private String wifiName;
    private String wifiType;
    private String wifiPassword;
    private String deviceSn;
    private boolean isSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_config_first);

        deviceSn = getIntent().getStringExtra("com.dvideo.EXTRA_DEVICE_SN");
        wifiName = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_NAME");
        wifiPassword = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_PASSWORD");
        wifiType = getIntent().getStringExtra("com.dvideo.EXTRA_WIFI_TYPE");
        // Defaults to false when the extra is absent.
        isSelf = getIntent().getBooleanExtra("com.dvideo.EXTRA_DEVICE_IS_SELF", false);

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_init).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same five extras and keys as the reset path; only the target class differs.
                Intent intent =  new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", deviceSn);
                intent.putExtra("com.dvideo.EXTRA_WIFI_NAME", wifiName);
                intent.putExtra("com.dvideo.EXTRA_WIFI_PASSWORD", wifiPassword);
                intent.putExtra("com.dvideo.EXTRA_WIFI_TYPE", wifiType);
                intent.putExtra("com.dvideo.EXTRA_DEVICE_IS_SELF", isSelf);
                intent.setClass(WifiConfigFirstActivity.this, WifiConfigLastActivity.class);
                startActivityForResult(intent, 998);
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent();
                intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", deviceSn);
                intent.putExtra("com.dvideo.EXTRA_WIFI_NAME", wifiName);
                intent.putExtra("com.dvideo.EXTRA_WIFI_PASSWORD", wifiPassword);
                intent.putExtra("com.dvideo.EXTRA_WIFI_TYPE", wifiType);
                intent.putExtra("com.dvideo.EXTRA_DEVICE_IS_SELF", isSelf);
                intent.setClass(WifiConfigFirstActivity.this, WifiConfigSecondActivity.class);
                startActivityForResult(intent, 998);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, including a plain Back from the next screen, keeps this screen
        // open so the other button can be chosen.
        if(resultCode == 998){
            setResult(998);
            finish();
        }
    }
}
