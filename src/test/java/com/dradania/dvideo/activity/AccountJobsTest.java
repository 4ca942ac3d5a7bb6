/*
 * Drives the account screens end to end under Robolectric against the local backend server that
 * AppTestBase starts. Each test builds the real activity, types into its fields and clicks its
 * buttons. It then checks both what the screen did (the next intent, the toast, finishing) and
 * what the backend recorded. Answers arrive on OkHttp threads, so waitFor pumps the main looper
 * until the screen finishes before anything is read. The package-visible helpers startFromLogin,
 * pickTimeZone and type are also used by AccountRulesTest.
 */
package com.dradania.dvideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screens, logging in, registering, a forgotten password, the terms page. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void splashOpensLoginOrMainScreenAfterThreeSeconds() {
        // Before logIn saves a logged-in user, the splash routes to the login screen; afterwards
        // the same splash routes to the main screen.
        assertEquals(LoginActivity.class.getName(), routeAfterSplash(AppStartActivity.class));
        logIn(unique("splash") + "@mail.example");
        assertEquals(SlidingMenuActivity.class.getName(), routeAfterSplash(AppStartActivity.class));
    }

    @Test
    public void secondSplashRoutesTheSameWay() {
        // WifiQRCodeActivity gets the same before-and-after-login pair, so both splash classes
        // must follow the same routing rule.
        assertEquals(LoginActivity.class.getName(), routeAfterSplash(WifiQRCodeActivity.class));
        logIn(unique("splash2") + "@mail.example");
        assertEquals(SlidingMenuActivity.class.getName(), routeAfterSplash(WifiQRCodeActivity.class));
    }

    @Test
    public void loginSyncsTokenSavesUserAndOpensMainScreen() {
        String email = unique("login") + "@mail.example";
        // The account is created directly on the backend so that its generated password is known
        // and can be typed in.
        BackendServer.User account = BackendServer.createUser(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_pwd, account.password);
        login.findViewById(R.id.btn_login).performClick();
        // Logging in takes more than one request, ending with the token sync compared below, so
        // the test waits for the screen to finish rather than for a single answer.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SlidingMenuActivity.class.getName(), next.getComponent().getClassName());
        UserBean saved = UserBean.getLastUser();
        assertTrue(saved.getIsLogin());
        assertEquals(email, saved.userName);
        // the EZ token kept is the one the backend hands out for this login
        AtomicReference<HttpResult> ez = new AtomicReference<>();
        // The sync is repeated with the saved login token and its answer compared, so the test
        // passes only if the backend returns the same token for the same login.
        UserBean.syncEzTokenRequest(saved.login_token, into(ez));
        waitFor(() -> ez.get() != null);
        assertEquals(ez.get().data, saved.ez_token);
    }

    @Test
    public void registerSendsTheFormWithThePickedTimeZoneAndCloses() {
        String email = unique("reg") + "@mail.example";
        RegisterActivity register = startFromLogin(R.id.btn_register, RegisterActivity.class);
        type(register, R.id.edit_email, email);
        type(register, R.id.edit_fullName, "Ann Lee");
        type(register, R.id.edit_phoneNumber, "5551234567");
        // The zone is picked by its display label through the real dialog; the backend receives it
        // in a different offset form, which is checked below.
        pickTimeZone(register, "(UTC+05:45) Kathmandu");
        assertEquals("(UTC+05:45) Kathmandu", text(register, R.id.edit_timeZone));
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        assertEquals("Thanks for registering. Your password has been sent to " + email + ".",
                ShadowToast.getTextOfLatestToast());
        BackendServer.User account = BackendServer.user(email);
        assertEquals("Ann Lee", account.fullName);
        assertEquals("5551234567", account.phone);
        // The label "(UTC+05:45)" is stored as "+ 5 hour + 45 minutes", so the screen converts the
        // offset before sending it.
        assertEquals("+ 5 hour + 45 minutes", account.timezone);
    }

    @Test
    public void forgotPasswordResetsItOnTheBackend() {
        String email = unique("forgot") + "@mail.example";
        BackendServer.User account = BackendServer.createUser(email);
        String oldPassword = account.password;
        ForgetPwdActivity forgot = startFromLogin(R.id.btn_forgetPsw, ForgetPwdActivity.class);
        type(forgot, R.id.edit_email, email);
        forgot.findViewById(R.id.btn_done).performClick();
        waitFor(forgot::isFinishing);
        assertEquals("A new password has been sent to " + email + ".", ShadowToast.getTextOfLatestToast());
        // Only a change of password is checked, because the backend generates the new one.
        assertNotEquals(oldPassword, BackendServer.user(email).password);
    }

    @Test
    public void termsLinkOpensWebPageWithTitleAndUrlOrContent() {
        WebActivity web = startFromLogin(R.id.btn_showhtml, WebActivity.class);
        assertEquals("AGREEMENT", text(web, R.id.titleText));
        WebView page = web.findViewById(R.id.webView);
        // Without extras the terms page loads a URL; with a "content" extra it loads that HTML as
        // data instead, which is checked next.
        assertEquals("https://www.company.example/pages/end-user-agreement", shadowOf(page).getLastLoadedUrl());

        Intent content = new Intent().putExtra("content", "<p>Terms</p>");
        web = Robolectric.buildActivity(WebActivity.class, content).setup().get();
        page = web.findViewById(R.id.webView);
        assertEquals("<p>Terms</p>", shadowOf(page).getLastLoadData().data);
    }

    /** Starts a splash screen and returns the class of the screen it opens after 3 s. */
    private static String routeAfterSplash(Class<? extends Activity> splashClass) {
        Activity splash = Robolectric.buildActivity(splashClass).setup().get();
        // At 2900 ms the splash's 3 s delay has not yet passed, so nothing may have started;
        // another 200 ms (3100 ms in all) passes the delay, and by then the splash must have
        // started its next screen and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks a button of the login screen and starts the screen it asks for, with its intent. */
    static <T extends Activity> T startFromLogin(int button, Class<T> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The started intent is reused to build the target screen, so any extras the login screen
        // put on it reach that screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens the time zone picker, checks the row with this name and presses Ok. */
    static void pickTimeZone(RegisterActivity register, String name) {
        register.findViewById(R.id.timeZoneLayout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's view is a ListView of zone labels; the row whose label matches is checked
        // before Ok is pressed.
        ListView rows = (ListView) shadowOf(picker).getView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i).toString().equals(name)) rows.setItemChecked(i, true);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a posted message, so the looper is idled
        // before the chosen zone can appear in the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly without key events, so only the field's content when a button is
     * clicked matters.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
