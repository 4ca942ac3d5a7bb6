/*
 * Robolectric tests for the video screens: memory-card recordings listed by day, card playback,
 * live view with sound, talk, local recording and the toolbar, and alarm notifications that open
 * live view or the login screen. Live screens are built from liveIntent, which takes device info
 * from the SDK. playingLive waits until the loading layout is gone before a test touches any
 * control. Recording checks compare the file names under ExampleCam/Records on external storage
 * before and after, together with LocalRecordBean's list. cameraIntent and rows come from
 * CameraDetailJobsTest.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.dradania.dvideo.App;
import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.LocalRecordBean;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.dradania.dvideo.activity.CameraDetailJobsTest.cameraIntent;
import static com.dradania.dvideo.activity.CameraDetailJobsTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card recordings by date, card playback, live view, alarm notification. */
public class CameraVideoJobsTest extends AppTestBase {

    /** The intent DeviceDetailActivity gives the live view, with the SDK's refreshed device info. */
    private static Intent liveIntent(String serial) throws Exception {
        // getDeviceInfo declares a checked exception, so liveIntent and its callers declare throws
        // Exception. The master flag is always true here.
        EZDeviceInfo info = EZGlobalSDK.getInstance().getDeviceInfo(serial);
        return new Intent(App.getInstance(), LiveActivity.class)
                .putExtra("com.dvideo.EXTRA_DEVICE_INFO", info).putExtra("com.dvideo.EXTRA_IS_MASTER", true);
    }

    private static Intent notifyIntent(String camInfo) {
        // NotifyActivity receives the alarm as a JSON string under the "camInfo" extra.
        return new Intent(App.getInstance(), NotifyActivity.class).putExtra("camInfo", camInfo);
    }

    private static int icon(LiveActivity live, int id) {
        // Returns the resource id the button's drawable was created from, so tests compare it
        // against R.drawable constants.
        return shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Set<String> savedClips() {
        String[] names = new File(Environment.getExternalStorageDirectory(), "ExampleCam/Records").list();
        // list() gives null when the folder does not exist yet, which counts as no clips. The set
        // holds bare file names, which is what LocalRecordBean.fileName is checked against.
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    private static LiveActivity playingLive(Intent intent) {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // The loading layout going GONE is the sign that playback has started, so controls are
        // only used after that.
        waitFor(() -> live.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return live;
    }

    @Test
    public void cardRecordingsOfThePickedDayNewestFirstAndARowOpensPlayback() {
        logIn(unique("owner") + "@mail.example");
        String serial = unique("CAM");
        DeviceTFRecordsListActivity records = Robolectric.buildActivity(DeviceTFRecordsListActivity.class,
                cameraIntent(DeviceTFRecordsListActivity.class, serial, "Porch", true)).setup().get();
        records.findViewById(R.id.dateFilterLayout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView list = records.findViewById(R.id.list_view);
        // The day has 24 clips, one per hour, listed newest first: row 0 is 23:00:00 and row 23 is
        // 00:00:00.
        waitFor(() -> rows(list).size() == 24 && text(rows(list).get(0), R.id.text).equals("01/15/2024 23:00:00"));
        assertEquals("01/15/2024 00:00:00", text(rows(list).get(23), R.id.text));
        rows(list).get(0).performClick();
        Intent play = shadowOf(records).getNextStartedActivity();
        assertEquals(RecordPlayActivity.class.getName(), play.getComponent().getClassName());
        EZDeviceInfo device = play.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");
        assertEquals(serial, device.getDeviceSerial());
        EZDeviceRecordFile file = play.getParcelableExtra("com.dvideo.EXTRA_TF_RECORD_INFO");
        // Tapping row 0 passes that row's file, so its start hour is 23.
        assertEquals(23, file.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals("Date: 01/15/2024, result:24, click to change date ", text(records, R.id.dateFilterText));

        // A day without clips: the date line counts this load's rows, not the previous day's.
        records.findViewById(R.id.dateFilterLayout).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2099, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A day with no clips shows a single placeholder row that has no R.id.text view, and the
        // count reads 0.
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).findViewById(R.id.text) == null);
        assertEquals("Date: 01/15/2099, result:0, click to change date ", text(records, R.id.dateFilterText));
    }

    @Test
    public void cardPlaybackPlaysTheFile() {
        String serial = unique("CAM");
        // The clip starts an hour ago and runs 60000 ms, that is one minute.
        long start = System.currentTimeMillis() - 3600 * 1000L;
        Intent intent = cameraIntent(RecordPlayActivity.class, serial, "Porch", true)
                .putExtra("com.dvideo.EXTRA_TF_RECORD_INFO", new EZDeviceRecordFile(start, start + 60000));
        RecordPlayActivity play = Robolectric.buildActivity(RecordPlayActivity.class, intent).setup().get();
        waitFor(() -> play.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // No toast means playback raised no error.
        assertNull(ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.btn_done).performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void liveViewPlaysWithSoundTalkRecordingAndToolbar() throws Exception {
        logIn(unique("viewer") + "@mail.example");
        String serial = unique("CAM");
        LiveActivity live = playingLive(liveIntent(serial));
        assertEquals(serial, App.getInstance().liveDeviceSerial);
        // Sound starts off, and one tap switches the icon to on.
        assertEquals(R.drawable.icon_video_sound_off, icon(live, R.id.btn_sound));
        live.findViewById(R.id.btn_sound).performClick();
        assertEquals(R.drawable.icon_video_sound_on, icon(live, R.id.btn_sound));

        View voice = live.findViewById(R.id.btn_voice);
        voice.performClick();
        // The first tap only asks for the microphone permission. After it is granted, a second tap
        // starts talking, and the sound button is hidden for as long as the talk lasts.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(live).getLastRequestedPermission().requestedPermissions);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.performClick();
        waitFor(() -> live.findViewById(R.id.btn_sound).getVisibility() == View.GONE);
        // A talk is stopped with the same button.
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        waitFor(() -> live.findViewById(R.id.btn_sound).getVisibility() == View.VISIBLE);

        // Recording needs mounted external storage and both storage permissions, which are set up
        // before the record button is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        live.findViewById(R.id.btn_record).performClick();
        assertEquals(R.drawable.icon_record_stop, icon(live, R.id.btn_record));
        // "HH:MM:SS" strings have a fixed width, so comparing them as text matches comparing the
        // times; waiting until at least three seconds keeps the clip from being dropped as too
        // short.
        waitFor(() -> text(live.getWindow().getDecorView(), R.id.recordText).compareTo("00:00:03") >= 0);
        live.findViewById(R.id.btn_record).performClick();
        assertEquals("Record success, please go to the menu - > local video list for view.",
                ShadowToast.getTextOfLatestToast());
        LocalRecordBean saved = LocalRecordBean.getRecordList().get(0);
        assertTrue(savedClips().contains(saved.fileName));
        LocalRecordsListActivity phone = Robolectric.buildActivity(LocalRecordsListActivity.class).setup().get();
        List<View> listed = rows(phone.findViewById(R.id.list_view));
        assertEquals(1, listed.size());
        // The row text is the camera name followed by the serial, here "Camera <serial> <serial>".
        assertEquals("Camera " + serial + " " + serial, text(listed.get(0), R.id.text1));

        View toolbar = live.findViewById(R.id.toolLayout);
        // A tap on the video area toggles the toolbar; idling the main looper for 400 ms lets the
        // delayed change run before visibility is checked.
        live.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, toolbar.getVisibility());
        live.findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void liveRecordingNeedsStorageAndDropsClipsUnderThreeSeconds() throws Exception {
        logIn(unique("viewer") + "@mail.example");
        LiveActivity live = playingLive(liveIntent(unique("CAM")));
        View record = live.findViewById(R.id.btn_record);
        record.performClick();
        // Without storage permission, tapping record asks for it with request code 10000.
        assertEquals(10000, shadowOf(live).getLastRequestedPermission().requestCode);
        // The denial is delivered straight to the callback, which shows an explaining dialog and
        // does not start recording.
        live.onRequestPermissionsResult(10000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertEquals("Video record need write external storage permission.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, live.findViewById(R.id.recordText).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Set<String> before = savedClips();
        record.performClick();
        // A file appears as soon as recording starts, before it is stopped.
        assertEquals(before.size() + 1, savedClips().size());
        // Stopping at exactly 00:00:02 is under three seconds, so the file is deleted and no
        // record is saved, leaving getRecordList null.
        waitFor(() -> text(live.getWindow().getDecorView(), R.id.recordText).equals("00:00:02"));
        record.performClick();
        assertEquals("The recording time is too short.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, savedClips());
        assertNull(LocalRecordBean.getRecordList());

        // A recording also ends when play fails, and when the screen goes.
        record.performClick();
        // Clears the earlier toast so the assertion below only sees one raised by the handled
        // message.
        ShadowToast.reset();
        // Sending this message straight to the handler also ends the running recording, which is
        // under three seconds and so gets dropped.
        live.handleMessage(Message.obtain(null, 103));
        assertEquals("The recording time is too short.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, savedClips());
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, liveIntent(unique("CAM"))).setup();
        waitFor(() -> screen.get().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        screen.get().findViewById(R.id.btn_record).performClick();
        assertEquals(before.size() + 1, savedClips().size());
        // Destroying the screen during a recording likewise ends it and deletes the short clip.
        screen.pause().stop().destroy();
        assertEquals(before, savedClips());
    }

    /** The voice button shows for a camera with full- or half-duplex talk, not for one without. */
    @Test
    public void voiceButtonFollowsTheCamerasTalkSupport() throws Exception {
        // Each talk capability gets a fresh camera and live screen; only the no-support value
        // hides the voice button.
        for (EZConstants.EZTalkbackCapability talk : EZConstants.EZTalkbackCapability.values()) {
            EZDeviceInfo info = EZGlobalSDK.getInstance().getDeviceInfo(unique("CAM"));
            info.setSupportTalk(talk);
            LiveActivity live = playingLive(new Intent(App.getInstance(), LiveActivity.class)
                    .putExtra("com.dvideo.EXTRA_DEVICE_INFO", info));
            assertEquals(talk.name(), talk == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport ? View.GONE : View.VISIBLE,
                    live.findViewById(R.id.btn_voice).getVisibility());
        }
    }

    @Test
    public void notificationOpensLiveViewOfThatCameraOrLoginWhenLoggedOut() {
        String serial = unique("CAM");
        String payload = "{\"alarmType\":\"motion\",\"sn\":\"" + serial + "\",\"name\":\"Porch\",\"verifyCode\":\"QWERTY\"}";
        // When nobody is logged in, the notification opens the login screen with exactly NEW_TASK
        // and CLEAR_TASK set.
        NotifyActivity loggedOut = Robolectric.buildActivity(NotifyActivity.class, notifyIntent(payload)).setup().get();
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());

        logIn(unique("viewer") + "@mail.example");
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, notifyIntent(payload)).setup().get();
        // When logged in, the notification screen closes itself, opens live view and stores the
        // payload's verifyCode under the camera's serial.
        assertTrue(notify.isFinishing());
        Intent next = shadowOf(notify).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("QWERTY", App.getInstance().verifyCodes.get(serial));
        EZDeviceInfo device = next.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");
        assertEquals("Porch", device.getDeviceName());
        playingLive(next);
        // Once live playback is running, the app records this camera as the one being watched
        // live.
        assertEquals(serial, App.getInstance().liveDeviceSerial);
    }

    @Test
    public void notificationRefusesMissingFieldsAndSkipsTheCameraAlreadyLive() throws Exception {
        logIn(unique("viewer") + "@mail.example");
        String serial = unique("CAM");
        // The first payload lacks alarmType. The accepted payload below has no verifyCode either,
        // so the missing alarmType is what gets the first one refused. The second is not JSON at
        // all.
        for (String bad : new String[]{"{\"sn\":\"" + serial + "\",\"name\":\"Porch\"}", "not json"}) {
            NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, notifyIntent(bad)).setup().get();
            assertEquals("Invalid notify.", ShadowToast.getTextOfLatestToast());
            assertTrue(notify.isFinishing());
            assertNull(shadowOf(notify).getNextStartedActivity());
        }

        String payload = "{\"alarmType\":\"motion\",\"sn\":\"" + serial + "\",\"name\":\"Porch\"}";
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, liveIntent(serial)).setup();
        // While a live screen for the same serial exists, the notification closes without starting
        // anything.
        NotifyActivity same = Robolectric.buildActivity(NotifyActivity.class, notifyIntent(payload)).setup().get();
        assertTrue(same.isFinishing());
        assertNull(shadowOf(same).getNextStartedActivity());

        live.pause().stop().destroy();
        // After that live screen is destroyed, the same notification opens live view again.
        NotifyActivity after = Robolectric.buildActivity(NotifyActivity.class, notifyIntent(payload)).setup().get();
        assertEquals(LiveActivity.class.getName(), shadowOf(after).getNextStartedActivity().getComponent().getClassName());
    }
}
