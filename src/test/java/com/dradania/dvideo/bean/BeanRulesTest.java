/*
 * Unit tests of two beans. The first checks the time-zone list, whose ids must spell each offset
 * in words with no colon. The second checks UserBean's login test and the save and load of the
 * last user. loggedIn builds a user that passes the login test, and each case breaks one field of
 * a fresh copy.
 */
package com.dradania.dvideo.bean;

import com.dradania.dvideo.AppTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The time zone ids sent at registration, the login state and the saved user. */
public class BeanRulesTest extends AppTestBase {

    @Test
    public void timeZoneIdsAreRewrittenToHoursAndMinutes() {
        Map<String, String> ids = new HashMap<>();
        // Any id that still holds a colon fails, with the id itself as the message.
        for (TimeZoneBean zone : TimeZoneBean.getTimeZone()) {
            assertFalse(zone.id, zone.id.contains(":"));
            ids.put(zone.name, zone.id);
        }
        assertEquals("- 12 hour", ids.get("(UTC-12:00) International Date Line West"));
        // A negative offset carries the sign on its minutes too; whole hours leave out the minutes
        // part, and plain UTC is written as plus zero hours.
        assertEquals("- 4 hour - 30 minutes", ids.get("(UTC-04:30) Caracas"));
        assertEquals("+ 0 hour", ids.get("(UTC) Coordinated Universal Time"));
        assertEquals("+ 9 hour", ids.get("(UTC+09:00) Seoul"));
        assertEquals("+ 5 hour + 45 minutes", ids.get("(UTC+05:45) Kathmandu"));
        // every call hands out its own beans
        TimeZoneBean.getTimeZone().get(0).id = "changed";
        assertEquals("- 12 hour", TimeZoneBean.getTimeZone().get(0).id);
    }

    @Test
    public void loggedInNeedsTheFlagNameAndBothTokensAndTheSavedUserRoundTrips() {
        // Each case starts from a fresh logged-in bean, so only the one changed field can make the
        // test false: the flag, an empty name, a null login token or an empty EZ token.
        assertTrue(loggedIn().getIsLogin());
        UserBean user = loggedIn();
        user.isLogin = false;
        assertFalse(user.getIsLogin());
        user = loggedIn();
        user.userName = "";
        assertFalse(user.getIsLogin());
        user = loggedIn();
        user.login_token = null;
        assertFalse(user.getIsLogin());
        user = loggedIn();
        user.ez_token = "";
        assertFalse(user.getIsLogin());

        user = loggedIn();
        user.userId = 7;
        user.mapStart = "Home";
        user.unitTemp = "F";
        // The round trip covers the login fields, userId and two settings, all read back from the
        // saved copy.
        UserBean.saveLastUser(user);
        UserBean saved = UserBean.getLastUser();
        assertTrue(saved.getIsLogin());
        assertEquals("ann@mail.example", saved.userName);
        assertEquals("login-token", saved.login_token);
        assertEquals("ez-token", saved.ez_token);
        assertEquals(7, saved.userId);
        assertEquals("Home", saved.mapStart);
        assertEquals("F", saved.unitTemp);
    }

    private static UserBean loggedIn() {
        UserBean user = new UserBean();
        user.isLogin = true;
        user.userName = "ann@mail.example";
        user.login_token = "login-token";
        user.ez_token = "ez-token";
        return user;
    }
}
