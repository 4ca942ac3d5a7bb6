/*
 * Robolectric tests of the four-screen Wi-Fi setup chain. The first screen reads the phone's
 * current network and takes a password and a security type. Each screen then starts the next one
 * for a result, passing on the network details and the device serial. phoneWifi fakes the phone's
 * connection and location permission, pickType chooses a type in the picker dialog, and enterCode
 * answers the verification-code dialog. The chain closes when the last screen finishes with result
 * code 998 and each earlier screen, handed its successor's result, finishes with that code as
 * well.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WifiSetupJobsTest extends AppTestBase {

    @Test
    public void wifiSetupRunsThroughItsScreensRetriesAfterFailureAndClosesTheChain() {
        // The SSID is given in quotes, and the screen is expected to show it without them.
        phoneWifi("\"Home\"", SupplicantState.COMPLETED);
        String sn = unique("W");
        WifiConfigActivity config = Robolectric.buildActivity(WifiConfigActivity.class,
                new Intent().putExtra("com.dvideo.EXTRA_DEVICE_SN", sn)).setup().get();
        assertEquals("Home", text(config, R.id.wifiNameText));
        ((EditText) config.findViewById(R.id.wifiPasswordText)).setText("secret1");
        // Index 1 of the type picker is WEP, as the label check below confirms.
        pickType(config, 1);
        assertEquals("WEP", text(config, R.id.typeText));
        config.findViewById(R.id.btn_ok).performClick();
        // Each step is started for a result, which the test later hands back by hand to unwind the
        // chain.
        ShadowActivity.IntentForResult toFirst = shadowOf(config).getNextStartedActivityForResult();
        assertEquals("secret1", toFirst.intent.getStringExtra("com.dvideo.EXTRA_WIFI_PASSWORD"));

        WifiConfigFirstActivity first = Robolectric.buildActivity(WifiConfigFirstActivity.class, toFirst.intent).setup().get();
        // On this screen the reset button is what moves on to the second step.
        first.findViewById(R.id.btn_reset).performClick();
        ShadowActivity.IntentForResult toSecond = shadowOf(first).getNextStartedActivityForResult();
        WifiConfigSecondActivity second = Robolectric.buildActivity(WifiConfigSecondActivity.class, toSecond.intent).setup().get();
        second.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult toLast = shadowOf(second).getNextStartedActivityForResult();
        // The name and type chosen on the first screen, and the serial passed to it, reach the
        // last screen unchanged through the two middle screens.
        assertEquals("Home", toLast.intent.getStringExtra("com.dvideo.EXTRA_WIFI_NAME"));
        assertEquals("WEP", toLast.intent.getStringExtra("com.dvideo.EXTRA_WIFI_TYPE"));
        assertEquals(sn, toLast.intent.getStringExtra("com.dvideo.EXTRA_DEVICE_SN"));

        ActivityController<WifiConfigLastActivity> lastScreen =
                Robolectric.buildActivity(WifiConfigLastActivity.class, toLast.intent).setup();
        WifiConfigLastActivity last = lastScreen.get();
        View retry = last.findViewById(R.id.btn_retry);
        // Entering the code starts the wait, and the status text begins at 60s.
        enterCode();
        assertEquals("Wait for WiFi Set up, 60s.", text(last, R.id.stateText));
        // Stopping and restarting the screen before setup completes must end this attempt as a
        // failure and bring up the retry button.
        lastScreen.pause().stop();
        lastScreen.restart().resume();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(text(last, R.id.stateText).startsWith("Failed to configure the network."));

        // Retry asks for the code again; this attempt is left running, so the button is hidden and
        // the setup ends in success.
        retry.performClick();
        enterCode();
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(last::isFinishing);
        assertEquals("Set up wifi success.", ShadowToast.getTextOfLatestToast());
        assertEquals(998, shadowOf(last).getResultCode());

        // Results are handed back newest screen first, each screen getting the code its successor
        // finished with, so 998 must travel back to the first screen.
        shadowOf(second).receiveResult(toLast.intent, 998, null);
        shadowOf(first).receiveResult(toSecond.intent, shadowOf(second).getResultCode(), null);
        shadowOf(config).receiveResult(toFirst.intent, shadowOf(first).getResultCode(), null);
        assertTrue(second.isFinishing() && first.isFinishing() && config.isFinishing());
        assertEquals(998, shadowOf(config).getResultCode());
    }

    /** No finished Wi-Fi connection, or no password for a secured type, is refused; NONE needs none. */
    @Test
    public void wifiNameAndPasswordAreRequiredUnlessTypeIsNone() {
        // ASSOCIATING is a connection still being set up, so no network name is shown and the
        // screen refuses to go on.
        phoneWifi("\"Home\"", SupplicantState.ASSOCIATING);
        WifiConfigActivity config = Robolectric.buildActivity(WifiConfigActivity.class).setup().get();
        assertEquals("", text(config, R.id.wifiNameText));
        config.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please connect the WiFi network with the mobile phone.", ShadowToast.getTextOfLatestToast());

        phoneWifi("\"Home\"", SupplicantState.COMPLETED);
        config = Robolectric.buildActivity(WifiConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.wifiPasswordText)).setText("   ");
        for (int type : new int[]{0, 1}) {
            pickType(config, type);
            // The toast record is reset on each round, so the check sees this click's toast and
            // not the previous one's.
            ShadowToast.reset();
            config.findViewById(R.id.btn_ok).performClick();
            assertEquals("Please input wifi password.", ShadowToast.getTextOfLatestToast());
            // No next screen is started while the password is refused.
            assertNull(shadowOf(config).getNextStartedActivityForResult());
        }
        // Index 2 is NONE: it passes with the spaces still typed and sends an empty password
        // instead of them.
        pickType(config, 2);
        config.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals("NONE", next.getStringExtra("com.dvideo.EXTRA_WIFI_TYPE"));
        assertEquals("", next.getStringExtra("com.dvideo.EXTRA_WIFI_PASSWORD"));
    }

    /** Location is asked for once, not again on each resume after a refusal; without it the network has no name. */
    @Test
    public void locationIsAskedOnceAndAnUnnamedNetworkIsNotShown() {
        // A null SSID leaves the fake connection with no name set.
        phoneWifi(null, SupplicantState.COMPLETED);
        // Denying after phoneWifi has granted the permission makes the screen start without
        // location access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WifiConfigActivity> screen = Robolectric.buildActivity(WifiConfigActivity.class).setup();
        WifiConfigActivity config = screen.get();
        assertEquals("", text(config, R.id.wifiNameText));
        ShadowActivity.PermissionsRequest asked = shadowOf(config).getLastRequestedPermission();
        // The screen must use request code 10000, and the refusal is fed back by calling the
        // result method directly.
        assertEquals(10000, asked.requestCode);
        config.onRequestPermissionsResult(10000, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("wifi config need access fine location permission.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A pause and resume must not ask again: the last recorded request is still the same
        // object.
        screen.pause().resume();
        assertSame(asked, shadowOf(config).getLastRequestedPermission());
    }

    /** The host: location permission granted and the phone's Wi-Fi connection (no SSID: the system names none). */
    private static void phoneWifi(String ssid, SupplicantState state) {
        // Every call grants location first; a test that needs it refused denies it afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new WifiInfo is built on each call, so the SSID or state from an earlier call does not
        // carry over.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(state);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Opens the type picker, checks the row at the given index and confirms, then idles the main
     * looper so any work the confirm posted runs before the caller reads the label.
     */
    private static void pickType(Activity config, int index) {
        config.findViewById(R.id.wifiTypeLayout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shadowOf(picker).getView()).setItemChecked(index, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the latest dialog, which must be the verification-code prompt, with a fixed code and
     * confirms, then idles the main looper so the screen reacts before the caller checks its
     * state.
     */
    private static void enterCode() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verification code", shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("ABCDEF");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
