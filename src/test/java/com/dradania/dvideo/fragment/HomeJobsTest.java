/*
 * Robolectric tests of the main screen's home page against the stub backend and camera SDK. They
 * cover the camera tiles, the camera tabs whose pages list recordings for a picked day, the alarm
 * tip raised by a broadcast, and the EZ token refresh. shownPage finds the visible camera page
 * among the home fragment's child fragments. pick drives that page's date dialog and waits for the
 * page's refresh to end both before and after, so each list it returns belongs to the chosen day.
 * The other helpers build alarm intents, read a tile's text or a tip's icon resource, and search a
 * view tree for a text.
 */
package com.dradania.dvideo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dradania.dvideo.App;
import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.activity.AddDeviceActivity;
import com.dradania.dvideo.activity.DeviceDetailActivity;
import com.dradania.dvideo.activity.LiveActivity;
import com.dradania.dvideo.activity.RecordPlayActivity;
import com.dradania.dvideo.activity.SlidingMenuActivity;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.views.floatingview.AlarmTipView;
import com.dradania.dvideo.views.floatingview.FloatingTipManager;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends AppTestBase {

    @Test
    public void cameraTilesOpenDetailOrAddAndEachCameraTabListsItsCardRecordings() {
        logIn(unique("home") + "@mail.example");
        String porch = addCamera("Porch"), garage = addCamera("Garage");
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.devicesLayout);
        // Two cameras plus the trailing set-up tile make three rows.
        waitFor(() -> tiles.getChildCount() == 3);
        assertEquals("Porch", rowText(tiles, 0, R.id.text1));
        assertEquals("Garage", rowText(tiles, 1, R.id.text1));
        assertEquals("Set Up Device", rowText(tiles, 2, R.id.text1));

        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the tapped tile's device info, with the master flag set to true.
        assertEquals(porch, ((EZDeviceInfo) detail.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO")).getDeviceSerial());
        assertTrue(detail.getBooleanExtra("com.dvideo.EXTRA_IS_MASTER", false));
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(AddDeviceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View tabs = main.findViewById(R.id.magic_indicator);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Each camera has a tab labelled with its name, which withText finds by searching the
        // indicator's view tree.
        assertNotNull(withText(tabs, "Porch"));
        withText(tabs, "Garage").performClick();
        // Clicking the second tab moves the pager to page 1 asynchronously, hence the wait.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem() == 1);

        View page = shownPage(main);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, 1);
        // A day a year ahead must load an empty list.
        assertEquals(0, ((BaseQuickAdapter) pick(page, day).getAdapter()).getData().size());
        day.add(Calendar.YEAR, -1);
        day.add(Calendar.DAY_OF_MONTH, -3);
        RecyclerView rows = pick(page, day);
        int count = ((BaseQuickAdapter) rows.getAdapter()).getData().size();
        // Three days back, the list must not be empty.
        assertTrue(count > 0);
        // The date line counts the rows of this load, not of the day picked before.
        assertEquals("Date: " + new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()) + ", result:" + count
                + ", click to change date ", text(page, R.id.dateFilterText));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(garage, ((EZDeviceInfo) play.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO")).getDeviceSerial());
        // The SDK was searched over the picked day (local midnight moved back by the raw offset).
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // getRawOffset ignores daylight saving; with a raw offset of +2 h, local midnight is 22:00
        // UTC the day before, and start lands two hours earlier at 20:00 UTC.
        long start = day.getTimeInMillis() - TimeZone.getDefault().getRawOffset();
        long clip = ((EZDeviceRecordFile) play.getParcelableExtra("com.dvideo.EXTRA_TF_RECORD_INFO"))
                .getStartTime().getTimeInMillis();
        // The clip must start within the 24 hours, 86,400,000 ms, that follow that point.
        assertTrue(clip >= start && clip < start + 24 * 3600 * 1000L);
    }

    @Test
    public void alarmBroadcastShowsTipThatOpensLiveViewAndHidesAfterFiveSeconds() {
        logIn(unique("alarm") + "@mail.example");
        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        String sn = unique("AL");
        // The time is taken before the first broadcast, so the five-second hide is measured from
        // the earliest moment the tip could appear.
        long sent = System.currentTimeMillis();
        App.getInstance().sendBroadcast(alarm(sn, "motion"));
        // Idling the main looper delivers the broadcast and lets the tip be attached before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmTipView tip = FloatingTipManager.getInstance().getView();
        assertEquals(main.findViewById(android.R.id.content), tip.getParent());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("There is motion at your Porch", ((TextView) tip.findViewById(R.id.text2)).getText().toString());
        assertEquals(R.drawable.icon_motion, iconOf(tip));

        // Tapping the tip opens live view for the alarm's serial and hides the tip.
        tip.performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(sn, ((EZDeviceInfo) live.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO")).getDeviceSerial());
        assertEquals(View.GONE, tip.getVisibility());

        // A second alarm shows the same tip view again, now with the doorbell text and icon.
        App.getInstance().sendBroadcast(alarm(sn, "ring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("Someone ringing the doorbell at your Porch", ((TextView) tip.findViewById(R.id.text2)).getText().toString());
        assertEquals(R.drawable.icon_missed_ring, iconOf(tip));
        waitFor(() -> tip.getVisibility() == View.GONE);
        // The tip hid by itself, and at least five seconds passed since before the first send.
        assertTrue(System.currentTimeMillis() - sent >= 5000);
    }

    /** Deleting the first camera, or the system recreating the screen, leaves each tab on a page of its own camera. */
    @Test
    public void afterDeletingACameraEachTabListsAndPlaysItsOwnCamera() {
        logIn(unique("tabs") + "@mail.example");
        String porch = addCamera("Porch"), garage = addCamera("Garage"), yard = addCamera("Yard");
        ActivityController<SlidingMenuActivity> screen = Robolectric.buildActivity(SlidingMenuActivity.class).setup();
        SlidingMenuActivity main = screen.get();
        RecyclerView tiles = main.findViewById(R.id.devicesLayout);
        // Three cameras plus the set-up tile; counting adapter items does not depend on how many
        // rows are laid out.
        waitFor(() -> tiles.getAdapter().getItemCount() == 4);
        succeed(cb -> CamInfo.delCam(porch, cb));
        // The first camera is deleted on the backend directly, and the pause and resume must bring
        // the screen's list down to three items.
        screen.pause().resume();
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);
        // recreate rebuilds the activity as the system would, so the new instance and its views
        // are looked up again.
        screen.recreate().visible();
        main = screen.get();
        RecyclerView shown = main.findViewById(R.id.devicesLayout);
        waitFor(() -> shown.getAdapter().getItemCount() == 3);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        String[] serials = {garage, yard};
        for (int i = 0; i < serials.length; i++) {
            ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(i);
            RecyclerView rows = pick(shownPage(main), day);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent play = shadowOf(main).getNextStartedActivity();
            assertEquals(serials[i], ((EZDeviceInfo) play.getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO")).getDeviceSerial());
        }
    }

    /** A stored EZ token that the backend has replaced is refreshed and reaches the SDK. */
    @Test
    public void refreshedEzTokenReachesTheSdk() {
        UserBean user = logIn(unique("token") + "@mail.example");
        String fresh = user.ez_token;
        user.ez_token = "expired";
        Robolectric.buildActivity(SlidingMenuActivity.class).setup();
        waitFor(() -> fresh.equals(EZGlobalSDK.getInstance().getAccessToken()));
        assertEquals(fresh, UserBean.getLastUser().ez_token);
    }

    /** The view of the camera page that the tabs show now. */
    private static View shownPage(SlidingMenuActivity main) {
        // Idling lets a pending page switch settle. The home fragment is taken as the activity's
        // first fragment, and the page is the added camera-records fragment that is marked visible
        // to the user.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof TFRecordsFragment && page.isAdded() && page.getUserVisibleHint()) return page.getView();
        }
        // Failing here names the missing page instead of leaving a null to fail later.
        throw new AssertionError("no camera page shown");
    }

    /** Picks a day in a camera page once its load is done, and returns its list after that day's load. */
    private static RecyclerView pick(View page, Calendar day) {
        SwipeRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // Waiting out the page's current load first keeps that load's result from being taken for
        // the picked day's.
        waitFor(() -> !refresh.isRefreshing());
        page.findViewById(R.id.dateFilterLayout).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView rows = page.findViewById(R.id.list_view);
        // The list is returned only when the load is over and no layout is pending, so its adapter
        // data and laid-out rows both match the picked day.
        waitFor(() -> !refresh.isRefreshing() && !rows.isLayoutRequested());
        return rows;
    }

    private static Intent alarm(String sn, String type) {
        // The camera's display name travels in the Wi-Fi-name extra, alongside the serial and the
        // alarm type.
        return new Intent("ez.alarm.becoming.receiver").putExtra("com.dvideo.EXTRA_WIFI_NAME", "Porch")
                .putExtra("com.dvideo.EXTRA_DEVICE_SN", sn).putExtra("alarmType", type);
    }

    private static int iconOf(View tip) {
        // Reads the resource id the tip's icon drawable was created from, so it can be compared
        // with a drawable constant.
        return shadowOf(((ImageView) tip.findViewById(R.id.flagImageView)).getDrawable()).getCreatedFromResId();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // The holder lookup gives null for a position that is not laid out, so callers read only
        // rows already on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none in the tree matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
