/*
 * Shows the current user's five profile values in editable fields and sends the trimmed text to
 * the server through UserBean.modifyProfileRequest when Save is pressed. The loading indicator
 * stays up until the callback runs. Only a result code of 1 copies the values into the current
 * UserBean, persists it with saveLastUser and closes the screen. The exit button closes without
 * sending anything, so unsaved edits are dropped.
 */
package com.dradania.dvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;

/**
 * Edits the five profile values of the current user. The fields start with the saved values, and
 * the user keeps the new ones only after the server accepts them.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Each field is bound in onCreate and read again in saveSettings; until a save succeeds, the
     * edited text exists only in these fields, not in the user object.
     */
    private EditText mapStartText;
    private EditText mapIconSizeText;
    private EditText unitDistanceText;
    private EditText unitCapText;
    private EditText unitTempText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // getCurrentUser must return a user here, because its fields are read right away to fill
        // the form.
        UserBean user = App.getInstance().getCurrentUser();

        mapStartText = (EditText) findViewById(R.id.mapStartText);
        mapIconSizeText = (EditText) findViewById(R.id.mapIconSizeText);
        unitDistanceText = (EditText) findViewById(R.id.unitDistanceText);
        unitCapText = (EditText) findViewById(R.id.unitCapText);
        unitTempText = (EditText) findViewById(R.id.unitTempText);

        mapStartText.setText(user.mapStart);
        mapIconSizeText.setText(user.mapIconSize);
        unitDistanceText.setText(user.unitDistance);
        unitCapText.setText(user.unitCap);
        unitTempText.setText(user.unitTemp);

        findViewById(R.id.btn_Exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    private void saveSettings() {
        // The values are captured as finals before the request, so the callback stores exactly
        // what was sent even if the fields change while it runs; trimming means "  5 " is sent and
        // kept as "5".
        final String mapStart = mapStartText.getText().toString().trim();
        final String mapIconSize = mapIconSizeText.getText().toString().trim();
        final String unitDistance = unitDistanceText.getText().toString().trim();
        final String unitCap = unitCapText.getText().toString().trim();
        final String unitTemp = unitTempText.getText().toString().trim();

        showLoading();

        UserBean.modifyProfileRequest(mapStart, mapIconSize, unitDistance, unitCap, unitTemp, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult res) {
                // Hidden before the branch so it clears on both success and failure.
                hideLoading();
                if (res.code == 1) {
                    // The user is fetched again inside the callback, so the values land on
                    // whichever object is current when the answer arrives.
                    UserBean user = App.getInstance().getCurrentUser();
                    user.mapStart = mapStart;
                    user.mapIconSize = mapIconSize;
                    user.unitDistance = unitDistance;
                    user.unitCap = unitCap;
                    user.unitTemp = unitTemp;
                    // Persisting after the in-memory update keeps the saved copy in step with the
                    // current user.
                    UserBean.saveLastUser(user);

                    Toast.makeText(SettingsActivity.this, "Save settings success.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The screen stays open so the user can retry.
                    Toast.makeText(SettingsActivity.this, "Save settings fail.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
