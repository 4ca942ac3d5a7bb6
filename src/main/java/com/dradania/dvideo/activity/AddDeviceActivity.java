/*
 * Lets the user add a camera by scanning a QR code or by typing a serial, and asks for the camera
 * permission when needed. A scan opens the library's CaptureActivity under request 111. If the
 * permission is missing, the request with code 10000 is made first, and its answer in
 * onRequestPermissionsResult either starts the scan or offers the app's settings page.
 * onActivityResult accepts scanned text only when it has at least two lines, and forwards it to
 * AddDeviceResultActivity. Both follow-up screens are started with request 999, and a returned
 * result code of 999 closes this screen too.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class AddDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZXingLibrary.initDisplayOpinion(this);
        setContentView(R.layout.activity_add_device);

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermissionAndScan();
            }
        });

        findViewById(R.id.btn_sn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddDeviceActivity.this, DeviceInputSnActivity.class);
                // Request 999 is shared with AddDeviceResultActivity, so onActivityResult closes
                // this screen whenever either of them returns result 999.
                startActivityForResult(intent, 999);
            }
        });
    }

    /**
     * Starts the scan at once when the camera permission is already held. Otherwise it only asks
     * for the permission, and the scan starts later from onRequestPermissionsResult if the user
     * grants it.
     */
    private void requestCameraPermissionAndScan() {
        // request camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10000);
            return;
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 10000:
                // Starts as true, so an empty grantResults array, which the platform delivers when
                // the request is interrupted, counts as granted and starts the scan.
                boolean isAllGranted = true;

                // verify all permission have been granted
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                if (isAllGranted) {
                    //start scan qr code.
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 111);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Scan qr code need camera permission.");
                    builder.setPositiveButton("Go to set", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package URI points the app-details settings screen at this app,
                            // where the user can grant the camera permission by hand.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    // A null listener means Cancel only dismisses the dialog.
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan result (request 111) is inspected, and the scanned text is read from the
        // "result_string" extra of the returned bundle.
        if (requestCode == 111 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.getString("result_string") != null &&
                        isValidQrCode(bundle.getString("result_string"))) {
                    Intent intent = new Intent();
                    intent.putExtra("com.dvideo.EXTRA_DEVICE_QRCODE", bundle.getString("result_string"));
                    intent.setClass(this, AddDeviceResultActivity.class);
                    startActivityForResult(intent, 999);
                } else {
                    Toast.makeText(this, "Invalid QR code.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (resultCode == 999) {
            finish();
        }
    }

    /**
     * Returns true when the text splits into at least two pieces on any one separator, tried in
     * order. For example, "A\nB" stays whole on the first three separators and gives two pieces on
     * "\n". String.split drops trailing empty strings, so "A\n" yields one piece and is rejected.
     */
    private boolean isValidQrCode(String qr) {
        String[] lineseperators = new String[] { "\n\r", "\r\n", "\r", "\n" };
        for(String seperator : lineseperators) {
            String[] lines = qr.split(seperator);
            if (lines != null && lines.length >= 2) {
                return true;
            }
        }

        return false;
    }
}
