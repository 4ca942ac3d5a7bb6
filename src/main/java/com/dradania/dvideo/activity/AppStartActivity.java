/*
 * Shows the start screen for three seconds, then opens SlidingMenuActivity if the current user is
 * logged in, or LoginActivity if not. It then finishes itself, so Back does not return to it.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;

public class AppStartActivity extends BaseActivity {
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserBean user = App.getInstance().getCurrentUser();
                if (user.getIsLogin()) {
                    openMainActivity();
                } else {
                    openLoginActivity();
                }
                finish();
            }
        }, 3000);
    }

    private void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SlidingMenuActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed Runnable, so leaving within the three seconds opens no further
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
