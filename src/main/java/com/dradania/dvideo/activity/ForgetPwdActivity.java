/*
 * Lets a user request a password reset by email. The done button reads the email field and checks
 * that it is not empty and matches an address pattern. It then shows a loading indicator and asks
 * the user bean to send the reset. The callback hides the indicator and shows the server message.
 * Code 1 closes the screen, while code 2 keeps it open for another try.
 */
package com.dradania.dvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;

import java.util.regex.Pattern;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private UserBean userBean = new UserBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_Exit).setOnClickListener(this);
    }

    private void requestPasswordReset() {
        String email = ((EditText) findViewById(R.id.edit_email)).getText().toString();
        // Length is checked on the raw text and the pattern on the trimmed text, while the
        // untrimmed text is what gets sent.
        if (email.length() <= 0) {
            Toast.makeText(ForgetPwdActivity.this, R.string.null_email_msg, Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email.trim())) {
            Toast.makeText(ForgetPwdActivity.this, R.string.error_email_msg, Toast.LENGTH_SHORT).show();
        } else {
            showLoading();
            userBean.resetPasswordWithUserName(email, new ResponseCallback() {
                @Override
                public void onResponse(HttpResult httpResult) {
                    hideLoading();
                    // Codes other than 1 and 2 only hide the loading indicator, with no message
                    // shown.
                    if (httpResult.code == 1) {
                        Toast.makeText(ForgetPwdActivity.this, httpResult.message, Toast.LENGTH_LONG).show();
                        finish();
                    } else if (httpResult.code == 2) {
                        Toast.makeText(ForgetPwdActivity.this, httpResult.message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                requestPasswordReset();
                break;
            case R.id.btn_Exit:
                finish();
                break;
        }
    }

}
