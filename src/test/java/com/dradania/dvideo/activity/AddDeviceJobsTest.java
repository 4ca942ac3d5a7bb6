/*
 * Follows adding a camera through the add-device screens against the backend: scanning a QR code
 * or typing a serial, probing the device on AddDeviceResultActivity, then sending the add request.
 * The screens chain through startActivityForResult, so the test builds each next screen from the
 * intent the previous one started and feeds results back with receiveResult. Backend records
 * (owner, verification code, name) are checked after the screen reports success. serial() makes
 * 9-character serials so that tests do not collide on the backend.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.http.HttpResult;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeviceJobsTest extends AppTestBase {

    @Test
    public void scannedCameraIsProbedAddedAndTheChainCloses() {
        String email = unique("add") + "@mail.example";
        // A logged-in user is needed, because the add request is made for the current user and the
        // backend records that user as owner.
        logIn(email);
        String sn = serial();
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.btn_qr).performClick();
        // The QR button asks for the camera permission first; the test grants it and replays the
        // permission callback as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned text has three lines; the second is the serial and the third becomes the
        // verification code, as the backend record checked below shows.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_string", "DVIDEO\n" + sn + "\nQRCODE"));

        ShadowActivity.IntentForResult next = shadowOf(add).getNextStartedActivityForResult();
        AddDeviceResultActivity result = Robolectric.buildActivity(AddDeviceResultActivity.class, next.intent).setup().get();
        View addButton = result.findViewById(R.id.btn_add);
        // The Add button appears only after the probe's answer reaches the main looper, so the
        // test waits for it.
        waitFor(() -> addButton.getVisibility() == View.VISIBLE);
        assertEquals("Camera " + sn, text(result, R.id.textState));
        addButton.performClick();
        waitFor(result::isFinishing);
        assertEquals("Add the cam device success.", ShadowToast.getTextOfLatestToast());
        BackendServer.Camera cam = BackendServer.camera(sn);
        assertEquals(email, cam.owner);
        assertEquals("QRCODE", cam.verifyCode);
        assertEquals("Camera " + sn, cam.name);

        // Passing the result screen's result code back to AddDeviceActivity closes it as well,
        // which ends the chain.
        shadowOf(add).receiveResult(next.intent, shadowOf(result).getResultCode(), null);
        assertTrue(add.isFinishing());
    }

    /** Serial: empty and not 9 characters refused, trimmed otherwise. QR: needs two lines. */
    @Test
    public void serialLengthAndQrLinesAreChecked() {
        DeviceInputSnActivity input = Robolectric.buildActivity(DeviceInputSnActivity.class).setup().get();
        EditText snText = input.findViewById(R.id.snText);
        // An empty serial gives one message, and 8 or 10 characters give another; none of them
        // starts the next screen.
        input.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please input device sn.", ShadowToast.getTextOfLatestToast());
        snText.setText("12345678");
        input.findViewById(R.id.btn_ok).performClick();
        assertEquals("Invalid device sn.", ShadowToast.getTextOfLatestToast());
        snText.setText("1234567890");
        input.findViewById(R.id.btn_ok).performClick();
        assertEquals("Invalid device sn.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
        // Surrounding spaces are trimmed, leaving exactly 9 characters, which are passed on in the
        // serial extra.
        snText.setText("  123456789 ");
        input.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult next = shadowOf(input).getNextStartedActivityForResult();
        assertEquals(AddDeviceResultActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("123456789", next.intent.getStringExtra("com.dvideo.EXTRA_DEVICE_SN"));
        // Whatever result code comes back (here 999) is passed on unchanged, and the input screen
        // finishes.
        shadowOf(input).receiveResult(next.intent, 999, null);
        assertEquals(999, shadowOf(input).getResultCode());
        assertTrue(input.isFinishing());

        shadowOf(input.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        // A single line, or a line followed by an empty one, is refused; a CRLF-separated pair is
        // accepted and the raw text is passed on whole.
        for (String bad : new String[]{"123456789", "123456789\n"}) {
            scan(add, bad);
            assertEquals("Invalid QR code.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(add).getNextStartedActivityForResult());
        }
        scan(add, "X\r\n123456789");
        Intent good = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("X\r\n123456789", good.getStringExtra("com.dvideo.EXTRA_DEVICE_QRCODE"));
    }

    /** The scanner (a host action) reads this text. */
    private static void scan(AddDeviceActivity add, String text) {
        // Each scan goes through the button, so it uses the permission granted above, and
        // resetting the toasts lets each scan's message be checked on its own.
        ShadowToast.reset();
        add.findViewById(R.id.btn_qr).performClick();
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_string", text));
    }

    /**
     * A typed serial has no verification code, so adding asks for one (an empty entry adds
     * nothing); a serial already on the backend ("20017") shows "already added" without Add.
     */
    @Test
    public void addAsksForMissingCodeAndShowsAlreadyAddedOn20017() {
        String sn = serial();
        logIn(unique("owner") + "@mail.example");
        AtomicReference<HttpResult> first = new AtomicReference<>();
        // The first user adds the serial, so the second user's add later runs into the
        // already-added case.
        CamInfo.addCam(sn, "OWNER1", "Front", into(first));
        waitFor(() -> first.get() != null);
        String email = unique("second") + "@mail.example";
        logIn(email);
        AddDeviceResultActivity result = Robolectric.buildActivity(AddDeviceResultActivity.class,
                new Intent().putExtra("com.dvideo.EXTRA_DEVICE_SN", sn)).setup().get();
        View addButton = result.findViewById(R.id.btn_add);
        waitFor(() -> addButton.getVisibility() == View.VISIBLE);

        addButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verification code", shadowOf(ask).getTitle().toString());
        // Pressing Ok with an empty code closes the dialog without adding anything or opening
        // another dialog.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask && !ask.isShowing());

        addButton.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("TYPED1");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal replaces the state text and hides both Add and Retry, while the screen stays
        // open.
        waitFor(() -> "This cam device is already added.".equals(text(result, R.id.textState)));
        assertEquals(View.GONE, addButton.getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.btn_retry).getVisibility());
        assertFalse(result.isFinishing());
        // The camera still belongs to the first user.
        assertNotEquals(email, BackendServer.camera(sn).owner);
    }

    /** A 9-character serial no other test uses. */
    private static String serial() {
        // unique returns the prefix followed by digits of varying length; padding with zeros and
        // cutting to 9 keeps the length exact, for example "D123" becomes "D12300000".
        return (unique("D") + "00000000").substring(0, 9);
    }
}
