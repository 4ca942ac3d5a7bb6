/*
 * Collects the WiFi settings a device should join: the phone's current network name, a password,
 * and a security type chosen from a picker. The name is read from WifiManager, which needs fine
 * location permission. For that reason onCreate asks for the permission once, and refreshWifiInfo
 * runs on each resume and after a grant. Confirm checks the name and password, then passes them
 * with the device serial and isSelf flag to WifiConfigFirstActivity. A result code of 998 coming
 * back closes this screen with the same code, so the setup screens unwind in turn.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class WifiConfigActivity extends BaseActivity {

    private TextView wifiNameText;
    private EditText wifiPasswordText;

    private TextView typeText;
    /**
     * The current security type; it starts as the first entry of wifiTypes and changes only
     * through the picker.
     */
    private String wifiType;
    /**
     * Order matters: the picker reports the chosen index, which is looked up in this list, so
     * index 1 gives "WEP".
     */
    private List<String> wifiTypes = new ArrayList<>();

    private String deviceSn;
    /**
     * Not read here; it is forwarded unchanged to the next step.
     */
    private boolean isSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_config);

        deviceSn = getIntent().getStringExtra("com.dvideo.EXTRA_DEVICE_SN");
        // Defaults to false when the extra is absent.
        isSelf = getIntent().getBooleanExtra("com.dvideo.EXTRA_DEVICE_IS_SELF", false);

        wifiNameText = (TextView)findViewById(R.id.wifiNameText);
        wifiPasswordText = (EditText)findViewById(R.id.wifiPasswordText);

        typeText = (TextView)findViewById(R.id.typeText);

        wifiType = "WPA/WPA2";
        wifiTypes.add("WPA/WPA2");
        wifiTypes.add("WEP");
        wifiTypes.add("NONE");

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmWifiConfig();
            }
        });

        findViewById(R.id.wifiTypeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWifiTypePicker();
            }
        });

        // Asked once per screen, so a refusal does not bring the prompt back on every resume.
        checkLocationPermission();
    }

    private void showWifiTypePicker(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // An open password keyboard is closed before the picker appears; a closed one stays closed.
        imm.hideSoftInputFromWindow(wifiPasswordText.getWindowToken(), 0);

        PickerOptions options = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        options.context = this;
        options.optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // The index is checked before lookup, so an out-of-range value leaves the type and
                // its label as they were.
                if(options1 >= 0 && options1 < wifiTypes.size()) {

                    wifiType = wifiTypes.get(options1);

                    typeText.setText(wifiType);
                }
            }
        };
        options.textColorConfirm = getResources().getColor(R.color.B1);
        options.textContentConfirm = "  Ok  ";
        options.textColorCancel = getResources().getColor(R.color.B1);
        options.textContentCancel = "Cancel";
        options.textColorTitle = getResources().getColor(R.color.C1);
        options.textContentTitle = "Select WIFI type";

        OptionsPickerView pvOptions = new OptionsPickerView(options);
        // A single-column picker; the second and third levels are null.
        pvOptions.setPicker(wifiTypes, null, null);
        pvOptions.show();
    }

    private void confirmWifiConfig(){
        String wifiName = wifiNameText.getText().toString();
        // The name is checked before the password, so a missing network is reported first.
        if(wifiName == null || wifiName.length() <= 0) {
            Toast.makeText(this, "Please connect the WiFi network with the mobile phone.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimmed, so a password of only spaces counts as empty; with type "NONE" an empty
        // password is allowed through.
        String wifiPassword = wifiPasswordText.getText().toString().trim();
        if(!wifiType.equals("NONE")) {
            if(wifiPassword.length() <= 0) {
                Toast.makeText(this, "Please input wifi password.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent intent =  new Intent();
        intent.putExtra("com.dvideo.EXTRA_DEVICE_SN", deviceSn);
        intent.putExtra("com.dvideo.EXTRA_WIFI_NAME", wifiName);
        intent.putExtra("com.dvideo.EXTRA_WIFI_PASSWORD", wifiPassword);
        intent.putExtra("com.dvideo.EXTRA_WIFI_TYPE", wifiType);
        intent.putExtra("com.dvideo.EXTRA_DEVICE_IS_SELF", isSelf);
        intent.setClass(this, WifiConfigFirstActivity.class);
        // Request code 998; onActivityResult tests the result code, not this value.
        startActivityForResult(intent, 998);
    }

    /**
     * The SSID is shown only when association is COMPLETED and the system names the network (it
     * gives WifiManager.UNKNOWN_SSID without location permission). Quotes are stripped, so
     * "\"Home\"" becomes Home. Otherwise the name is cleared, and confirm will then reject it.
     */
    private void refreshWifiInfo() {

        // Stays null unless every condition below holds.
        String ssid = null;

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().length() > 0
                && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED
                && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID().replace("\"", "");
        }

        if(ssid != null && ssid.length() > 0) {
            wifiNameText.setText(ssid);
        }
        else {
            wifiNameText.setText("");
        }

        // Also repaints the type label, so it matches wifiType after each resume.
        typeText.setText(wifiType);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a permission granted in settings shows the name on return.
        // checkLocationPermission runs it again when permission is already granted, or after the
        // grant comes back.
        refreshWifiInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 is acted on, and it is passed up with setResult before finishing.
        // Any other result, such as Back from the next screen, keeps this screen open for another
        // try.
        if(resultCode == 998){
            setResult(998);
            finish();
        }
    }

    private void checkLocationPermission(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only fine location is requested; 10000 is the code matched in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10000);
        }
        else {
            refreshWifiInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10000: {

                // An empty grantResults array leaves this true, so that case takes the granted
                // branch.
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                if (isAllGranted) {
                    refreshWifiInfo();

                } else {
                    // 弹出对话框引导用户去设置
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("wifi config need access fine location permission.");
                    builder.setPositiveButton("Go to set", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // NEW_TASK starts the settings page in its own task; NO_HISTORY and
                            // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents
                            // list once it is left.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    break;
                }
            }
        }
    }
}
