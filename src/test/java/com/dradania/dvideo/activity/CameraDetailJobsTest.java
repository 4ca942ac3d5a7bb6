/*
 * Robolectric tests that drive the camera management screens (detail, camera info, rename, share
 * and the shared-user list) against the stub backend and the video SDK, then check both what the
 * screen shows and the camera record BackendServer holds afterwards. Each test logs an account in,
 * adds a camera, builds a screen from the intent cameraIntent makes, clicks views and uses waitFor
 * to let asynchronous replies land before asserting on toasts, visibility and
 * BackendServer.camera(serial). CameraVideoJobsTest reuses cameraIntent and rows. confirm acts on
 * whichever alert dialog opened last, so it must come right after the click that opens one.
 */
package com.dradania.dvideo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dradania.dvideo.App;
import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera detail, camera info, rename, share, shared users. */
public class CameraDetailJobsTest extends AppTestBase {

    /** Shares the camera through CamInfo's own request, as the logged-in owner. */
    private static void share(String serial, String email) {
        succeed(cb -> CamInfo.addShareCam(serial, email, cb));
    }

    /** Logs an existing account in again, as logIn does for a new one. */
    private static void logInAgain(String email) {
        // The callback fills this reference, and waitFor polls until it is set, so the steps below
        // only run after the backend has answered the login.
        AtomicReference<HttpResult> login = new AtomicReference<>();
        UserBean.Login(email, BackendServer.user(email).password, into(login));
        waitFor(() -> login.get() != null);
        // The current user object is changed in place and then saved as the last user, so requests
        // made after this go out as this account with the new token; the cast assumes the login
        // reply's data is the token string.
        UserBean user = App.getInstance().getCurrentUser();
        user.userName = email;
        user.login_token = (String) login.get().data;
        UserBean.saveLastUser(user);
    }

    /** The intent HomeFragment's tile (and the detail screen's rows) give a camera screen. */
    static Intent cameraIntent(Class<?> screen, String serial, String name, boolean master) {
        // Status is set to 2 on purpose: the first test finds 1 in the intent the detail screen
        // passes on, which shows that screen replaces this info with the SDK's refreshed copy.
        EZDeviceInfo info = new EZDeviceInfo();
        info.setDeviceName(name);
        info.setDeviceSerial(serial);
        info.setStatus(2);
        // The extra keys must match the ones the screens read, and the master flag decides whether
        // owner-only rows are shown.
        return new Intent(App.getInstance(), screen).putExtra("com.dvideo.EXTRA_DEVICE_INFO", info)
                .putExtra("com.dvideo.EXTRA_IS_MASTER", master);
    }

    /**
     * RecyclerView only creates child views during layout, so the list gets an explicit measure
     * and layout pass before its children are read. At 480 by 4000 pixels the area is tall enough
     * for the 24 recording rows the video tests expect, and only rows attached inside that area
     * are returned.
     */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static void confirm(int button) {
        // Throws if no alert dialog has been shown yet, and clicks an older dialog if the expected
        // one never opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void cameraDetailRefreshesEnablesLiveSwitchesAlertsAndDeletesAfterConfirm() {
        logIn(unique("owner") + "@mail.example");
        String serial = addCamera("Porch");
        ActivityController<DeviceDetailActivity> controller = Robolectric.buildActivity(
                DeviceDetailActivity.class, cameraIntent(DeviceDetailActivity.class, serial, "Porch", true)).create();
        DeviceDetailActivity detail = controller.get();
        // Before start, the title still shows the name carried in the intent ("Porch") and Live
        // stays disabled until a refresh finishes.
        assertEquals("Porch", text(detail.getWindow().getDecorView(), R.id.titleText));
        assertFalse(detail.findViewById(R.id.btn_live).isEnabled());

        // Only once the screen is started and resumed does the refresh run: Live becomes enabled
        // and the title changes to the name the SDK reports ("Camera " + serial).
        controller.start().resume().visible();
        waitFor(() -> detail.findViewById(R.id.btn_live).isEnabled());
        assertEquals("Camera " + serial, text(detail.getWindow().getDecorView(), R.id.titleText));
        detail.findViewById(R.id.btn_live).performClick();
        Intent live = shadowOf(detail).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // Status 1 comes from the refreshed device info, not the 2 that cameraIntent put into the
        // intent.
        assertEquals(1, ((EZDeviceInfo) live.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO")).getStatus());

        Switch alerts = detail.findViewById(R.id.switchMotionAlerts);
        alerts.performClick();
        // Waits both for the SDK's defence value to read 1 and for the progress dialog to close,
        // so the switch state is read after the request has finished.
        waitFor(() -> sdkDefence(serial) == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(alerts.isChecked());

        detail.findViewById(R.id.modelDeleteDeviceLayout).performClick();
        // The click only opens a confirmation dialog, so the camera must still exist until the
        // positive button is pressed.
        assertNotNull(BackendServer.camera(serial));
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(detail::isFinishing);
        assertEquals("Delete the cam device success.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, BackendServer.camera(serial));
    }

    /** Opened without a camera, the Wi-Fi row and a confirmed delete do nothing. */
    @Test
    public void detailWithoutACameraIgnoresWifiSetupAndDelete() {
        // No extras are given; setup runs create, start and resume, so the screen has no device to
        // act on.
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class).setup().get();
        detail.findViewById(R.id.modelSetupWifiLayout).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.modelDeleteDeviceLayout).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(detail.isFinishing());
    }

    /**
     * Wraps the SDK's checked exception in an AssertionError so the call can sit inside a waitFor
     * lambda.
     */
    private static int sdkDefence(String serial) {
        try {
            return EZGlobalSDK.getInstance().getDeviceInfo(serial).getDefence();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sharedUserSeesNoOwnerRowsAndDeleteRemovesOnlyTheShare() {
        // The guest logs in first so the account exists when it is shared with. The owner logs in
        // next and becomes the current user for addCamera and share. Then the guest logs in again.
        String guest = unique("guest") + "@mail.example";
        logIn(guest);
        String owner = unique("owner") + "@mail.example";
        logIn(owner);
        String serial = addCamera("Gate");
        share(serial, guest);
        logInAgain(guest);
        // The master flag comes from the backend's list, as HomeFragment passes it on.
        AtomicReference<HttpResult> list = new AtomicReference<>();
        CamInfo.queryMyCamList(into(list));
        waitFor(() -> list.get() != null);
        // The cast is unchecked. get(0) relies on the shared camera being the guest's only camera.
        boolean master = ((List<CamInfo>) list.get().data).get(0).IsMaster;

        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                cameraIntent(DeviceDetailActivity.class, serial, "Gate", master)).setup().get();
        // The detail screen hides owner rows with INVISIBLE, which keeps their space, while the
        // info screen below uses GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.modelShareDeviceLayout).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.modelResetNameLayout).getVisibility());
        DeviceBaseInfoActivity info = Robolectric.buildActivity(DeviceBaseInfoActivity.class,
                cameraIntent(DeviceBaseInfoActivity.class, serial, "Gate", master)).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.shareLayout).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tfLayout).getVisibility());

        detail.findViewById(R.id.modelDeleteDeviceLayout).performClick();
        // The neutral button dismisses without deleting, so the guest's share is still there.
        confirm(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(BackendServer.camera(serial).shares.contains(guest));
        detail.findViewById(R.id.modelDeleteDeviceLayout).performClick();
        // For a guest, a confirmed delete removes only that guest's share; the camera and its
        // owner stay in the backend.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor(detail::isFinishing);
        assertEquals("Delete the cam device success.", ShadowToast.getTextOfLatestToast());
        assertFalse(BackendServer.camera(serial).shares.contains(guest));
        assertEquals(owner, BackendServer.camera(serial).owner);
    }

    @Test
    public void cameraInfoShowsNameSerialVersionsCardAndFormatsWithProgress() {
        logIn(unique("owner") + "@mail.example");
        String serial = addCamera("Yard");
        ActivityController<DeviceBaseInfoActivity> controller = Robolectric.buildActivity(DeviceBaseInfoActivity.class,
                cameraIntent(DeviceBaseInfoActivity.class, serial, "Yard", true)).setup();
        View screen = controller.get().getWindow().getDecorView();
        // Waits for both the card status and the version text, since they arrive separately.
        waitFor(() -> text(screen, R.id.tfStatusText).equals("Normal") && text(screen, R.id.curVersionText).length() > 0);
        assertEquals("Camera " + serial, text(screen, R.id.deviceNameText));
        assertEquals(serial, text(screen, R.id.deviceSerialText));
        // Current and latest versions are the same string the stub reports.
        assertEquals("V5.3.0 build 200101", text(screen, R.id.curVersionText));
        assertEquals("V5.3.0 build 200101", text(screen, R.id.latestVersionText));

        screen.findViewById(R.id.formatBtn).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The progress text uses a full-width comma, so the match has to be character-exact.
        waitFor(() -> text(screen, R.id.tfStatusText).startsWith("Initializing，progress is "));
        // The format button stays hidden while formatting is in progress.
        assertEquals(View.GONE, screen.findViewById(R.id.formatBtn).getVisibility());
        waitFor(() -> text(screen, R.id.tfStatusText).equals("Initializing，progress is 25%"));
        // Takes the screen through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void renameSendsTheNewNameToTheBackend() {
        logIn(unique("owner") + "@mail.example");
        String serial = addCamera("Hall");
        ResetDeviceNameActivity rename = Robolectric.buildActivity(ResetDeviceNameActivity.class,
                cameraIntent(ResetDeviceNameActivity.class, serial, "Hall", true)).setup().get();
        TextView name = rename.findViewById(R.id.nameText);
        assertEquals("Hall", name.getText().toString());
        // Surrounding spaces are trimmed before sending: " Front hall " is stored as "Front hall".
        name.setText(" Front hall ");
        rename.findViewById(R.id.btn_reset).performClick();
        waitFor(rename::isFinishing);
        assertEquals("Reset device name success.", ShadowToast.getTextOfLatestToast());
        assertEquals("Front hall", BackendServer.camera(serial).name);
    }

    @Test
    public void shareSendsTheEmailToTheBackend() {
        String friend = unique("friend") + "@mail.example";
        // The friend's account must exist in the backend for the share to succeed.
        BackendServer.createUser(friend);
        logIn(unique("owner") + "@mail.example");
        String serial = addCamera("Shed");
        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class,
                cameraIntent(ShareDeviceActivity.class, serial, "Shed", true)).setup().get();
        ((TextView) share.findViewById(R.id.emailText)).setText(friend);
        share.findViewById(R.id.btn_share).performClick();
        waitFor(share::isFinishing);
        assertEquals("Share device success.", ShadowToast.getTextOfLatestToast());
        // Exactly one share is stored, for the given email.
        assertEquals(List.of(friend), BackendServer.camera(serial).shares);
    }

    @Test
    public void renameAndShareRefuseEmptyInputAndStayOpenOnBackendFailure() {
        logIn(unique("owner") + "@mail.example");
        String serial = addCamera("Attic");
        ResetDeviceNameActivity rename = Robolectric.buildActivity(ResetDeviceNameActivity.class,
                cameraIntent(ResetDeviceNameActivity.class, serial, "Attic", true)).setup().get();
        ((TextView) rename.findViewById(R.id.nameText)).setText("  ");
        // A name of only spaces counts as empty, so no request is sent and the screen stays open.
        rename.findViewById(R.id.btn_reset).performClick();
        assertEquals("Please input new device name.", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class,
                cameraIntent(ShareDeviceActivity.class, serial, "Attic", true)).setup().get();
        // An empty email field is refused before any request is made.
        share.findViewById(R.id.btn_share).performClick();
        assertEquals("Please input E-mail.", ShadowToast.getTextOfLatestToast());
        ((TextView) share.findViewById(R.id.emailText)).setText(unique("nobody") + "@mail.example");
        // An email with no account behind it makes the backend refuse; the screen stays open and
        // the camera's shares and name are unchanged.
        share.findViewById(R.id.btn_share).performClick();
        waitFor(() -> "Share device fail.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());
        assertTrue(BackendServer.camera(serial).shares.isEmpty());
        assertEquals("Attic", BackendServer.camera(serial).name);
    }

    @Test
    public void sharedUsersListedAndOneRemoved() {
        String ann = unique("ann") + "@mail.example";
        String bob = unique("bob") + "@mail.example";
        // Both accounts must exist before the owner can share with them.
        BackendServer.createUser(ann);
        BackendServer.createUser(bob);
        logIn(unique("owner") + "@mail.example");
        String serial = addCamera("Door");
        share(serial, ann);
        share(serial, bob);
        ShareDeviceUserListActivity users = Robolectric.buildActivity(ShareDeviceUserListActivity.class,
                cameraIntent(ShareDeviceUserListActivity.class, serial, "Door", true)).setup().get();
        RecyclerView list = users.findViewById(R.id.list_view);
        // The rows appear in share order, ann first and bob second.
        waitFor(() -> rows(list).size() == 2);
        assertEquals(ann, text(rows(list).get(0), R.id.text));
        assertEquals(bob, text(rows(list).get(1), R.id.text));

        // The first row's right-hand view removes that user (ann) from the backend and from the
        // list, leaving only bob.
        rows(list).get(0).findViewById(R.id.right).performClick();
        waitFor(() -> rows(list).size() == 1 && text(rows(list).get(0), R.id.text).equals(bob));
        assertEquals(List.of(bob), BackendServer.camera(serial).shares);
    }
}
