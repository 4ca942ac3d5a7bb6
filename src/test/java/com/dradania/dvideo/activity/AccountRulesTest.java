/*
 * Checks the field checks and the handling of server refusals on the login, forgot-password and
 * register screens. Local checks are asserted right after a click through assertToastAfterClick,
 * because they toast without waiting for a request. Server refusals go through
 * assertServerMessage, which waits for the toast to arrive and then checks that the screen stayed
 * open. Fields are filled in the order each screen checks them, so each click exposes the next
 * missing or bad value.
 */
package com.dradania.dvideo.activity;

import android.app.Activity;

import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.dradania.dvideo.activity.AccountJobsTest.pickTimeZone;
import static com.dradania.dvideo.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The field checks of the account screens and the server's refusals. */
public class AccountRulesTest extends AppTestBase {

    @Test
    public void loginAndForgotPasswordRefuseMissingOrBadEmailAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertToastAfterClick(login, R.id.btn_login, R.string.null_email_msg);
        // An email of only spaces counts as missing, so the input is trimmed before the empty
        // check.
        type(login, R.id.edit_email, "   ");
        assertToastAfterClick(login, R.id.btn_login, R.string.null_email_msg);
        type(login, R.id.edit_email, "ann@mail.example");
        // Once the email passes, a password of only spaces is refused as empty.
        type(login, R.id.edit_pwd, "  ");
        assertToastAfterClick(login, R.id.btn_login, R.string.null_pwd_msg);
        assertNull(shadowOf(login).getNextStartedActivity());

        ForgetPwdActivity forgot = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        assertToastAfterClick(forgot, R.id.btn_done, R.string.null_email_msg);
        // A non-empty but malformed address gets the format message, which differs from the
        // empty-field message.
        type(forgot, R.id.edit_email, "ann@mail");
        assertToastAfterClick(forgot, R.id.btn_done, R.string.error_email_msg);
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void registerChecksEveryFieldAndTakesAnEmptyPhone() {
        String email = unique("regcheck") + "@mail.example";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertToastAfterClick(register, R.id.btn_register, R.string.null_email_msg);
        // An address without an "@" is refused with the format message.
        type(register, R.id.edit_email, "ann.mail.example");
        assertToastAfterClick(register, R.id.btn_register, R.string.error_email_msg);
        type(register, R.id.edit_email, email);
        assertToastAfterClick(register, R.id.btn_register, R.string.null_fullname_msg);
        type(register, R.id.edit_fullName, "Ann Lee");
        // Nine digits, and then ten digits starting with 1, are both refused with the phone
        // message; an empty phone is accepted and moves on to the time zone check.
        type(register, R.id.edit_phoneNumber, "555123456");
        assertToastAfterClick(register, R.id.btn_register, R.string.null_phonenumber_msg);
        type(register, R.id.edit_phoneNumber, "1551234567");
        assertToastAfterClick(register, R.id.btn_register, R.string.null_phonenumber_msg);
        type(register, R.id.edit_phoneNumber, "");
        assertToastAfterClick(register, R.id.btn_register, R.string.null_timezone_msg);
        // No account reached the backend while any field was refused.
        assertNull(BackendServer.user(email));

        pickTimeZone(register, "(UTC-10:00) Hawaii");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // The empty phone is stored as an empty string, and the Hawaii label "(UTC-10:00)" as "-
        // 10 hour", with no minutes part for a whole-hour offset.
        assertEquals("", BackendServer.user(email).phone);
        assertEquals("- 10 hour", BackendServer.user(email).timezone);
    }

    @Test
    public void serverRefusalsShowTheServersMessageAndKeepTheScreen() {
        String email = unique("refused") + "@mail.example";
        BackendServer.createUser(email);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_pwd, "wrong-password");
        assertServerMessage(login, R.id.btn_login, "The e-mail address or the password is wrong.");
        assertNull(shadowOf(login).getNextStartedActivity());

        // Register reuses the email created above and leaves the phone empty, since an empty phone
        // is accepted.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_email, email);
        type(register, R.id.edit_fullName, "Ann Lee");
        pickTimeZone(register, "(UTC) Coordinated Universal Time");
        assertServerMessage(register, R.id.btn_register, "This e-mail address is already registered.");

        ForgetPwdActivity forgot = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // Prefixing "nobody." gives an address that no account uses.
        type(forgot, R.id.edit_email, "nobody." + email);
        assertServerMessage(forgot, R.id.btn_done, "No account is registered with this e-mail address.");
    }

    private static void assertToastAfterClick(Activity screen, int button, int message) {
        // Resetting first means the latest toast can only come from this click.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void assertServerMessage(Activity screen, int button, String message) {
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // A refusal arrives on the main looper after the request finishes, so the test waits for a
        // toast instead of reading it at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
