/*
 * Handles an alarm notification whose JSON string extra camInfo names a camera, and opens that
 * camera's live view. If no user is logged in, it sends the app to LoginActivity in a fresh task.
 * Otherwise it reads sn, name, alarmType and verifyCode from the JSON and stores any verify code
 * in App.verifyCodes. It then opens LiveActivity with a minimal EZDeviceInfo, unless that device
 * is already the one shown live. Missing required fields show a toast and close the screen.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.videogo.openapi.bean.EZDeviceInfo;

public class NotifyActivity extends BaseActivity {

    /**
     * 创建
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        // 未登录的情况
        if (!App.getInstance().getCurrentUser().getIsLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK discards the existing task, so the login screen
            // becomes the only activity in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // 已经登录

            String alarmType = null; // 报警类型

            String camInfo = null; // 摄像头信息

            String deviceSerial = null; // 摄像头序列号

            String deviceName = null; // 摄像头名称

            String verifyCode = null; // 摄像头的验证码

            if (getIntent().getExtras() != null) {
                // 摄像头信息
                camInfo = getIntent().getStringExtra("camInfo");
                if (camInfo != null && camInfo.length() > 0) {
                    // A malformed string is swallowed here, leaving the fields null, so the check
                    // below reports an invalid notify.
                    try {
                        JSONObject jo = JSON.parseObject(camInfo);
                        if (jo != null) {
                            if (jo.containsKey("alarmType")) {
                                alarmType = jo.getString("alarmType"); // 报警类型
                            }
                            if (jo.containsKey("verifyCode")) {
                                verifyCode = jo.getString("verifyCode"); // 摄像头验证码
                            }
                            if (jo.containsKey("name")) {
                                deviceName = jo.getString("name"); // 摄像头名称
                            }
                            if (jo.containsKey("sn")) {
                                deviceSerial = jo.getString("sn"); // 摄像头序列号
                            }
                        }
                    }catch (Exception e) {
                    }
                }
            }

            // Serial, name and alarm type are all required; the verify code is optional and is
            // stored only when present.
            if (deviceSerial != null && deviceSerial.length() > 0 && deviceName != null && deviceName.length() > 0 && alarmType != null && alarmType.length() > 0) {
                if (verifyCode != null && verifyCode.length() > 0) {
                    // Kept per serial, so a player created later for the same serial can use it,
                    // as RecordPlayActivity does.
                    App.getInstance().verifyCodes.put(deviceSerial, verifyCode);
                }

                // When the serial equals App.liveDeviceSerial, nothing is opened and the activity
                // just closes.
                if (!deviceSerial.equals(App.getInstance().liveDeviceSerial)) {
                    // Only name, serial and status are set on this placeholder; the second extra
                    // flags that the device info still needs updating.
                    EZDeviceInfo tmpDeviceInfo = new EZDeviceInfo();
                    tmpDeviceInfo.setDeviceName(deviceName);
                    tmpDeviceInfo.setDeviceSerial(deviceSerial);
                    tmpDeviceInfo.setStatus(2);

                    Intent intent = new Intent();
                    intent.putExtra("com.dvideo.EXTRA_DEVICE_INFO", tmpDeviceInfo);
                    intent.putExtra("com.dvideo.EXTRA_NEED_UPDATE_DEVICE_INFO", true);
                    intent.setClass(this, LiveActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(this, "Invalid notify.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
