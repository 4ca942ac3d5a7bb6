package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dradania.dvideo.App;
import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void splashOpensLoginAfterThreeSeconds() {
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginSyncsTokenSavesUserAndOpensMainScreen() {
        String email = unique("login") + "@mail.example";
        BackendServer.User account = BackendServer.createUser(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(account.password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SlidingMenuActivity.class.getName(), next.getComponent().getClassName());
        UserBean saved = UserBean.getLastUser();
        assertTrue(saved.getIsLogin());
        assertEquals(email, saved.userName);
        assertTrue(saved.ez_token.length() > 0);
    }
}
