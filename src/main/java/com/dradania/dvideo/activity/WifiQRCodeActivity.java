/*
 * Shows the app start layout for 3 s, then opens SlidingMenuActivity if the current user is logged
 * in or LoginActivity if not, and closes itself. The delayed launch goes through the one Handler,
 * which onDestroy clears.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;

public class WifiQRCodeActivity extends BaseActivity {

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The login state is read when the delay expires, not when the screen is created.
                if (App.getInstance().getCurrentUser().getIsLogin()) {
                    openSlidingMenuActivity();
                } else {
                    openLoginActivity();
                }
                WifiQRCodeActivity.this.finish();
            }
        }, 3000);
    }

    private void openLoginActivity(){
        Intent intent = new Intent();
        intent.setClass(WifiQRCodeActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void openSlidingMenuActivity(){
        Intent intent = new Intent();
        intent.setClass(WifiQRCodeActivity.this, SlidingMenuActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Removing all pending callbacks keeps the delayed launch from firing after the screen is
        // destroyed, for example when the user leaves within the 3 s.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
