/*
 * Takes a device serial number typed by the user, accepts it only if it is exactly nine characters
 * after trimming, and passes it to AddDeviceResultActivity. When that screen finishes with result
 * code 999, this screen passes 999 on to its own caller and closes.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;

public class DeviceInputSnActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_input_sn);
        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeviceInputSnActivity.this.finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeviceInputSnActivity.this.submitSn();
            }
        });
    }

    /**
     * Whitespace is trimmed first, so a nine-character entry with surrounding spaces passes. An
     * empty field asks for input, and any other length, such as 8 or 10, shows "Invalid device
     * sn."
     */
    private void submitSn() {
        String sn = ((TextView) findViewById(R.id.snText)).getText().toString().trim();
        if (sn.length() <= 0) {
            Toast.makeText(this, "Please input device sn.", Toast.LENGTH_SHORT).show();
        } else if (sn.length() != 9) {
            Toast.makeText(this, "Invalid device sn.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", sn);
            intent.setClass(this, AddDeviceResultActivity.class);
            startActivityForResult(intent, 999);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any child result of 999 closes
        // this screen and passes 999 on.
        if (resultCode == 999) {
            setResult(999);
            finish();
        }
    }
}
