/*
 * Robolectric tests drive the side-menu main screen against the stub backend. Each test logs in a
 * fresh user and builds the screen, then checks one area: the profile sync, the menu toggle,
 * logout, or the settings round trip. The backend's per-user record is edited before the screen
 * starts, so the values the screen shows or stores can be traced back to it. startMainScreen holds
 * a test until the profile read has reached the user bean, so the clicks and checks after it run
 * against a screen that already has the fetched profile.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.dradania.dvideo.App;
import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.google.firebase.iid.FirebaseInstanceId;
import com.videogo.openapi.EZGlobalSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, logging out and the settings, from the side menu. */
public class MainScreenMenuTest extends AppTestBase {

    @Test
    public void mainScreenShowsUserSetsUpSdkSendsPushTokenAndRefreshes() {
        UserBean user = logIn(unique("main") + "@mail.example");
        String ezToken = user.ez_token;
        BackendServer.User account = BackendServer.user(user.userName);
        account.mapStart = "Home";
        // The SDK token is cleared first, so the equality check after setup proves that starting
        // the screen handed the logged-in user's EZ token to the SDK.
        EZGlobalSDK.getInstance().setAccessToken(null);
        // the device's own id, which the push token is sent with (none is set under Robolectric)
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "4f3e2d1c0b0a0918");
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        assertEquals(ezToken, EZGlobalSDK.getInstance().getAccessToken());
        assertEquals(user.userName, text(main, R.id.text_username));

        // The username label sits inside the side menu, so its parent is the panel the left button
        // toggles: hidden at start, shown on the first click, hidden again on the second.
        View menu = (View) main.findViewById(R.id.text_username).getParent();
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.left).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        main.findViewById(R.id.left).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        // The profile read, which copies mapStart from the backend record into this same bean, and
        // the push-token upload are both asynchronous, so the test waits for both before checking
        // the record.
        waitFor(() -> "Home".equals(user.mapStart) && account.deviceToken != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), account.deviceToken);
        assertEquals("4f3e2d1c0b0a0918", account.deviceUid);
        // The fetched mapStart must also reach the saved copy of the user, not only the in-memory
        // bean.
        assertEquals("Home", UserBean.getLastUser().mapStart);

        // a stale EZ token is replaced by the backend's when the main screen starts again
        // (userId cleared to also wait for that start's profile read)
        user.ez_token = "stale";
        user.userId = 0;
        // Saving makes the stale token the stored one too, so the getLastUser check at the end
        // shows the refresh was saved and not just set in memory.
        UserBean.saveLastUser(user);
        Robolectric.buildActivity(SlidingMenuActivity.class).setup();
        // ezToken is the backend's token captured right after login, and the wait watches the same
        // bean object, so the second start must update that bean in place.
        waitFor(() -> ezToken.equals(user.ez_token) && user.userId > 0);
        assertEquals(ezToken, UserBean.getLastUser().ez_token);
    }

    @Test
    public void logoutClearsUserAndOpensLoginOnAClearedStack() {
        UserBean user = logIn(unique("logout") + "@mail.example");
        SlidingMenuActivity main = startMainScreen(user);
        main.findViewById(R.id.left).performClick();
        main.findViewById(R.id.layout_logout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags are masked out of whatever else the intent carries and must be set together:
        // the login screen opens on a new task with the old stack cleared, so Back cannot return
        // to the main screen.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, next.getFlags() & cleared);
        // Logout must drop the login state both in the app's current user and in the saved copy,
        // and the saved copy also loses its login token.
        assertFalse(App.getInstance().getCurrentUser().getIsLogin());
        UserBean saved = UserBean.getLastUser();
        assertFalse(saved.isLogin);
        assertNull(saved.login_token);
    }

    @Test
    public void settingsShowTheProfileAndSaveItToTheBackend() {
        UserBean user = logIn(unique("settings") + "@mail.example");
        BackendServer.User account = BackendServer.user(user.userName);
        // Giving each of the five settings a distinct value lets the form check which backend
        // field fills which text box.
        account.mapStart = "Home";
        account.mapIconSize = "Small";
        account.unitDistance = "km";
        account.unitCap = "L";
        account.unitTemp = "C";
        SlidingMenuActivity main = startMainScreen(user);
        main.findViewById(R.id.left).performClick();
        main.findViewById(R.id.layout_settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The settings screen is built from the exact intent the menu click started, so any extras
        // the menu passes reach it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        int[] fields = {R.id.mapStartText, R.id.mapIconSizeText, R.id.unitDistanceText, R.id.unitCapText, R.id.unitTempText};
        String[] shown = {"Home", "Small", "km", "L", "C"};
        String[] typed = {"Office", "Large", "mi", "gal", "F"};
        // Index i pairs a field id with its expected and typed strings; each field is checked
        // against the backend value and then overwritten.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], text(settings, fields[i]));
            ((EditText) settings.findViewById(fields[i])).setText(typed[i]);
        }
        settings.findViewById(R.id.btn_save).performClick();
        // Saving goes through the backend, so the test waits for the screen to finish before
        // reading the toast and the stored values.
        waitFor(settings::isFinishing);
        assertEquals("Save settings success.", ShadowToast.getTextOfLatestToast());
        String[] stored = {account.mapStart, account.mapIconSize, account.unitDistance, account.unitCap, account.unitTemp};
        UserBean saved = UserBean.getLastUser();
        String[] kept = {saved.mapStart, saved.mapIconSize, saved.unitDistance, saved.unitCap, saved.unitTemp};
        // Both the backend record and the saved user must hold the typed values, in the same field
        // order.
        assertArrayEquals(typed, stored);
        assertArrayEquals(typed, kept);
    }

    /** Starts the main screen and waits until it has read the profile from the backend. */
    private static SlidingMenuActivity startMainScreen(UserBean user) {
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        // The condition reads the caller's own bean, so the screen must fill that same object for
        // the wait to end.
        waitFor(() -> user.userId > 0);
        return main;
    }
}
