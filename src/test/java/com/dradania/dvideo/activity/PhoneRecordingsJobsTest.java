/*
 * Robolectric tests of clips recorded on the phone. One test writes a clip file and its record,
 * opens the list from the side menu and plays the row. The other saves a list of records and
 * checks how LocalRecordBean.updateRecordInfo renames clips from the camera list. The clip helper
 * builds the records both tests store.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dradania.dvideo.AppTestBase;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.CamInfo;
import com.dradania.dvideo.bean.LocalRecordBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneRecordingsJobsTest extends AppTestBase {

    @Test
    public void savedClipIsListedFromTheMenuAndItsRowPlaysTheFile() throws Exception {
        logIn(unique("clips") + "@mail.example");
        // External storage is marked as mounted so the clip directory can be created under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "ExampleCam/Records");
        // mkdirs returns false when the directory already exists, so either outcome is accepted.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        // The empty file gets the exact name that the record added below points to.
        assertTrue(new File(dir, "2024-05-01 10:00:00 000.mp4").createNewFile());
        LocalRecordBean.addRecord(clip("SN0000001", "Porch", "2024-05-01 10:00:00 000.mp4"));

        SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class).setup().get();
        main.findViewById(R.id.layout_local_record).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        LocalRecordsListActivity list = Robolectric.buildActivity(LocalRecordsListActivity.class, toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_view);
        // The list fills asynchronously, so the test waits for its single row before reading it.
        waitFor(() -> rows.getChildCount() == 1);
        // The first line joins the camera name and serial with a space; the second shows the
        // record time as month/day/year with a 24-hour clock.
        assertEquals("Porch SN0000001", ((TextView) rows.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals("05/01/2024 10:00:00", ((TextView) rows.getChildAt(0).findViewById(R.id.text2)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent toPlay = shadowOf(list).getNextStartedActivity();
        assertEquals(LocalRecordPlayActivity.class.getName(), toPlay.getComponent().getClassName());
        // Storage permissions are granted only after the list step, just before the play screen is
        // built.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocalRecordPlayActivity play = Robolectric.buildActivity(LocalRecordPlayActivity.class, toPlay).setup().get();
        // mediaPlayer is private, so reflection reads it to check that the libVLC player is
        // playing once setup is done.
        Field player = LocalRecordPlayActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(play)).isPlaying());
    }

    /** Clips take their camera's current name from the list, also when they had none; other clips and a null list change nothing. */
    @Test
    public void updateRecordInfoRenamesClipsOfRenamedCameras() {
        logIn(unique("rename") + "@mail.example");
        String front = unique("RF"), side = unique("RS");
        // Both cameras are added with the same code, and only front is then renamed on the
        // backend, so its clip's stored name is the only one out of date.
        succeed(cb -> CamInfo.addCam(front, "ABCDEF", "Old", cb));
        succeed(cb -> CamInfo.addCam(side, "ABCDEF", "Side", cb));
        succeed(cb -> CamInfo.resetCamName(front, "Front Door", cb));
        List<LocalRecordBean> clips = new ArrayList<>();
        clips.add(clip(front, "Old", "a.mp4"));
        clips.add(clip("GONE00001", "Gone", "b.mp4"));
        clips.add(clip(side, "Side", "c.mp4"));
        clips.add(clip(side, null, "d.mp4"));
        LocalRecordBean.saveRecordList(clips);

        LocalRecordBean.updateRecordInfo(null);
        assertEquals("Old", LocalRecordBean.getRecordList().get(0).SerialName);
        @SuppressWarnings("unchecked")
        List<CamInfo> cams = (List<CamInfo>) succeed(CamInfo::queryMyCamList).data;
        LocalRecordBean.updateRecordInfo(cams);
        // The list is read back from storage, so the renames must have been saved, and the indices
        // show the order is kept.
        List<LocalRecordBean> saved = LocalRecordBean.getRecordList();
        assertEquals("Front Door", saved.get(0).SerialName);
        // The file name survives the rename; only the name field is replaced.
        assertEquals("a.mp4", saved.get(0).fileName);
        assertEquals("Gone", saved.get(1).SerialName);
        assertEquals("Side", saved.get(2).SerialName);
        assertEquals("Side", saved.get(3).SerialName);
    }

    /**
     * Builds a record from a serial, a camera name and a file name, with a fixed time so the list
     * row's date text can be checked.
     */
    private static LocalRecordBean clip(String serial, String name, String file) {
        LocalRecordBean clip = new LocalRecordBean();
        clip.SerialNo = serial;
        clip.SerialName = name;
        clip.fileName = file;
        // The deprecated Date constructor counts years from 1900 and months from zero, so these
        // arguments give the same moment as the clip's file name and the row's expected text.
        clip.time = new Date(124, 4, 1, 10, 0, 0);
        return clip;
    }
}
