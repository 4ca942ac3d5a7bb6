/*
 * Signs a user in with an email and password through UserBean.Login, then trades the returned
 * login token for an EZ token before treating the user as logged in. The two requests are chained:
 * only a successful login starts the token sync, and only a successful sync writes the email, both
 * tokens and the login flag into the App's current user, saves that user and opens
 * SlidingMenuActivity. The loading indicator shown before the first request is hidden by whichever
 * callback ends the chain. The other buttons open registration, password recovery or the agreement
 * page.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The activity itself listens to all four buttons, and onClick picks the action by view
        // id.
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_forgetPsw).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_showhtml).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_showhtml)).setText(Html.fromHtml("You have agreed to <font color='#00a3e1'>Terms and Conditions</font> if you login"));

        // Fills the email field with the user name kept on the App's current user, so a returning
        // user only types the password; a null name leaves the field empty.
        if (App.getInstance().getCurrentUser().userName != null) {
            ((EditText) findViewById(R.id.edit_email)).setText(App.getInstance().getCurrentUser().userName);
        }
    }

    /**
     * 跳转到 注册页面
     */
    private void gotoRegister() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到 忘记密码页面
     */
    private void gotoForgetPwd() {
        Intent intent = new Intent();
        intent.setClass(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * 登录
     */
    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and stops here
        // with a toast before any request is sent.
        String email = ((EditText) findViewById(R.id.edit_email)).getText().toString().trim();

        if (email.length() <= 0) {
            Toast.makeText(this, R.string.null_email_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = ((EditText) findViewById(R.id.edit_pwd)).getText().toString().trim();

        if (pwd.length() <= 0) {
            Toast.makeText(this, R.string.null_pwd_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the asynchronous call; each callback path below is responsible for hiding
        // it.
        showLoading();

        UserBean.Login(email, pwd, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult res) {
                // A code of 1 is success: res.data is turned into the login token with toString
                // and passed on, so the loader stays visible until the token sync answers.
                if (res.code == 1) {
                    // 登录成功
                    String token = res.data.toString();
                    syncEzToken(token, email);
                } else {
                    // 登录失败
                    hideLoading();
                    Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Second step of login: requests an EZ token with the login token; the email is carried along
     * only so it can be stored once the sync succeeds.
     */
    private void syncEzToken(String token, String email) {
        UserBean.syncEzTokenRequest(token, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult res) {
                hideLoading();
                // The current user changes only here, after both requests succeed; on failure it
                // keeps its previous values and the login screen stays open.
                if (res.code == 1) {
                    // 同步EzToken成功
                    App.getInstance().getCurrentUser().userName = email;
                    App.getInstance().getCurrentUser().login_token = token;
                    App.getInstance().getCurrentUser().ez_token = res.data.toString();
                    App.getInstance().getCurrentUser().isLogin = true;
                    // 本地保存当前用户信息
                    UserBean.saveLastUser(App.getInstance().getCurrentUser());

                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, SlidingMenuActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from the main screen does not
                    // return to it.
                    finish();
                } else {
                    // 同步EzToken失败
                    Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                gotoRegister();
                break;
            case R.id.btn_forgetPsw:
                gotoForgetPwd();
                break;
            case R.id.btn_login:
                login();
                break;
            // Opens the terms page in WebActivity, passing its title and address as extras.
            case R.id.btn_showhtml: {
                Intent intent = new Intent();
                intent.setClass(this, WebActivity.class);
                intent.putExtra("title", "AGREEMENT");
                intent.putExtra("url", "https://www.company.example/pages/end-user-agreement");
                startActivity(intent);
            }
            break;
        }
    }
}
