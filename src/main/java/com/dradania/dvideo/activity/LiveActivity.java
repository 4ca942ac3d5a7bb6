/*
 * Plays a camera's live stream full screen through an EZPlayer, with controls for two-way voice,
 * speaker sound and local MP4 recording. onCreate either builds the player from the device info
 * passed in the intent, or first reloads that info on a background DeviceInfoLoader, which then
 * builds the player and starts play itself. Player events arrive in handleMessage, which sets the
 * playing and talking flags that refreshControls turns into button visibility and icons.
 * toggleRecording starts and stops recording, counts seconds with a Timer and keeps a pending
 * LocalRecordBean that is saved only when at least 3 seconds were recorded. onResume sets the
 * device serial on App and onDestroy clears it.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.LocalRecordBean;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.util.AnimHelper;
import com.dradania.dvideo.util.DateFormatUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.SDCardUtil;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the Handler.Callback that receives player messages and as the
 * SurfaceHolder.Callback that hands the video surface to the player.
 */
public class LiveActivity extends BaseActivity implements Handler.Callback, SurfaceHolder.Callback {

    // ── 数据 ─────────────────────────────────────────────────────────────────
    private EZDeviceInfo deviceInfo;
    /**
     * Null until initPlayer runs and again after releasePlayer; the lifecycle callbacks check it
     * for null, while the buttons check playing, which only becomes true after a player reports
     * success in case 102.
     */
    private EZPlayer player;
    /**
     * When true, the intent's device info supplies only the serial, and fresh info is loaded
     * before any player is built.
     */
    private boolean needUpdateDeviceInfo;

    // ── 状态标志 ──────────────────────────────────────────────────────────────
    private boolean playing;
    /**
     * Set from the device's talkback capability in initPlayer; stays false while the reload is
     * pending.
     */
    private boolean supportsTalk;
    private boolean talking;
    /**
     * Reset to false on each init, so case 102 closes the speaker when play begins until the sound
     * button turns it on.
     */
    private boolean soundOn;
    private boolean recording;

    // ── 录像计时器 ────────────────────────────────────────────────────────────
    private Timer recordTimer;
    /**
     * Counted up by recordTimer on the UI thread; a stop with fewer than 3 counted seconds
     * discards the file.
     */
    private int recordSeconds;
    /**
     * Metadata for the file being written; set only after startLocalRecordWithFile succeeds and
     * cleared once the record is saved or its file deleted.
     */
    private LocalRecordBean currentRecord;

    // ── 控件 ──────────────────────────────────────────────────────────────────
    private View loadingLayout;
    private ImageView doneButton, voiceButton, soundButton, recordButton;
    private TextView recordText;

    // ─────────────────────────────────────────────────────────────────────────
    // Activity 生命周期
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The no-title feature must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live);

        // Both initPlayer and DeviceInfoLoader dereference this extra, so the launching screen
        // must supply it.
        deviceInfo         = getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");
        needUpdateDeviceInfo = getIntent().getBooleanExtra("com.dvideo.EXTRA_NEED_UPDATE_DEVICE_INFO", false);

        bindViews();

        // On the reload path the player is built later in DeviceInfoLoader.onPostExecute, which
        // also starts play, because onResume will already have run with no player.
        if (needUpdateDeviceInfo) {
            fetchDeviceInfoThenStart();
        } else {
            initPlayer();
        }

        // Nothing plays yet at this point, so this hides every control except done until the first
        // success message arrives.
        refreshControls();
    }

    /**
     * 将所有 View 引用与事件监听器进行一次性绑定。
     */
    private void bindViews() {
        loadingLayout = findViewById(R.id.loadingLayout);
        doneButton    = (ImageView) findViewById(R.id.btn_done);
        voiceButton   = (ImageView) findViewById(R.id.btn_voice);
        soundButton   = (ImageView) findViewById(R.id.btn_sound);
        recordButton  = (ImageView) findViewById(R.id.btn_record);
        recordText    = (TextView) findViewById(R.id.recordText);

        // A tap anywhere on the root layout shows or hides the toolbar.
        findViewById(R.id.layout).setOnClickListener(v -> toggleToolbar());

        doneButton.setOnClickListener(v -> {
            // A running recording is stopped first, while the player still exists, so its file is
            // closed and then saved or discarded.
            if (recording) toggleRecording();
            releasePlayer();
            finish();
        });

        voiceButton.setOnClickListener(v -> {
            // Talk needs a live stream; the talking flag itself changes only when the player
            // reports that talk started or ended, in cases 113 and 115.
            if (!playing) return;
            if (ContextCompat.checkSelfPermission(LiveActivity.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Without the microphone permission the tap only asks for it; the result under
                // code 10001 shows a hint, so the user taps again to start talking.
                ActivityCompat.requestPermissions(LiveActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        10001);
            } else if (talking) {
                player.stopVoiceTalk();
            } else {
                player.startVoiceTalk();
            }
        });

        soundButton.setOnClickListener(v -> {
            if (!playing) return;
            // The flag is flipped before the player call so refreshControls picks the matching
            // sound icon.
            soundOn = !soundOn;
            if (soundOn) player.openSound(); else player.closeSound();
            refreshControls();
        });

        // Storage permissions are checked on each tap; recording toggles only when both are
        // already granted.
        recordButton.setOnClickListener(v -> requestPermissionAndRecord());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 播放器初始化
    // ─────────────────────────────────────────────────────────────────────────

    private void initPlayer() {
        playing     = false;
        // Talk counts as supported for any capability other than no support.
        supportsTalk = deviceInfo.isSupportTalk() != EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
        talking     = false;
        soundOn     = false;
        recording   = false;

        List<EZCameraInfo> cameras = deviceInfo.getCameraInfoList();
        // Uses the first listed camera's number, falling back to 1 when the device lists none or
        // the list is null.
        int cameraNo = (cameras != null && cameras.size() > 0) ? cameras.get(0).getCameraNo() : 1;
        player = EZGlobalSDK.getInstance().createPlayer(deviceInfo.getDeviceSerial(), cameraNo);

        // A verify code stored on App under this serial is applied before play starts.
        if (App.getInstance().verifyCodes.get(deviceInfo.getDeviceSerial()) != null) {
            player.setPlayVerifyCode(App.getInstance().verifyCodes.get(deviceInfo.getDeviceSerial()));
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.realplay_sv);
        // Registering the callback lets a recreated surface reach the player through
        // surfaceCreated and surfaceDestroyed.
        surfaceView.getHolder().addCallback(this);
        player.setSurfaceHold(surfaceView.getHolder());
        // The Handler is created on the main thread here (from onCreate or onPostExecute), so SDK
        // messages reach handleMessage on the thread that may touch views.
        player.setHandler(new Handler(this));
    }

    /**
     * Resets every flag so refreshControls hides the controls while the loader runs; no player
     * exists until it finishes.
     */
    private void fetchDeviceInfoThenStart() {
        playing     = false;
        supportsTalk = false;
        talking     = false;
        soundOn     = false;
        recording   = false;
        new DeviceInfoLoader().execute();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 控件状态刷新
    // ─────────────────────────────────────────────────────────────────────────

    private void refreshControls() {
        // Until a stream is up, every control except done stays hidden, whatever the other flags
        // say.
        if (!playing) {
            soundButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            recordText.setVisibility(View.GONE);
            return;
        }

        if (supportsTalk) {
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setImageResource(R.drawable.icon_video_voice);

            // During a talk the sound button is hidden, since case 113 closes the speaker for the
            // talk.
            if (!talking) {
                voiceButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(
                        soundOn ? R.drawable.icon_video_sound_on : R.drawable.icon_video_sound_off);
            } else {
                // The voice button stays while talking, so the talk can be stopped with it.
                voiceButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
            }
        } else {
            // Devices without talk get only the sound toggle.
            voiceButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.VISIBLE);
            soundButton.setImageResource(
                    soundOn ? R.drawable.icon_video_sound_on : R.drawable.icon_video_sound_off);
        }

        // Once playing, the record button is always shown; only its icon and the elapsed-time text
        // depend on recording.
        if (recording) {
            recordButton.setVisibility(View.VISIBLE);
            recordText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.icon_record_stop);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            recordText.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.icon_record);
        }
    }

    private void toggleToolbar() {
        final View toolbar = findViewById(R.id.toolLayout);
        if (toolbar.getVisibility() == View.GONE) {
            // Shows or hides the toolbar with a 300 ms animation, choosing by its current
            // visibility.
            AnimHelper.getInstance().show(toolbar, 300L);
        } else {
            AnimHelper.getInstance().hide(toolbar, 300L);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 播放器释放
    // ─────────────────────────────────────────────────────────────────────────

    private void releasePlayer() {
        // Does nothing once the player is gone, so both the done button and onDestroy can call it.
        if (player != null) {
            player.stopRealPlay();
            player.stopVoiceTalk();
            player.release();
            player = null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 应用生命周期回调
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while this activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On the reload path player is still null here and the loader starts play when it
        // finishes; the loading view stays until case 102 or 103 hides it.
        if (player != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            player.startRealPlay();
            // A talk left running is stopped on return; the talking flag clears only when case 115
            // arrives.
            if (talking) {
                // 恢复时关闭对讲
                player.stopVoiceTalk();
            }
            refreshControls();
        }
        // 标记当前直播设备
        App.getInstance().liveDeviceSerial = deviceInfo.getDeviceSerial();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops stream and talk when the screen leaves view and marks it not playing, so the
        // buttons hide; onResume restarts play on the same player.
        if (player != null && playing) {
            player.stopRealPlay();
            player.stopVoiceTalk();
            playing = false;
            refreshControls();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As with the done button, a running recording is stopped, and its timer with it, before
        // the player goes.
        if (recording) toggleRecording();
        releasePlayer();
        App.getInstance().liveDeviceSerial = null; // 清除直播标记
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 播放器消息处理（SDK Handler 回调）
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive once the activity is finishing are dropped, so no view or player
        // work runs on a closing screen.
        if (isFinishing()) return false;

        switch (msg.what) {
            case 102:
                // 播放成功：更新状态、隐藏加载动画
                playing = true;
                refreshControls();
                loadingLayout.setVisibility(View.GONE);

                // The speaker is closed here unless the user has already turned sound on; during a
                // talk it is closed either way.
                if (supportsTalk && talking) {
                    player.closeSound();   // 对讲时关闭声音
                } else if (!soundOn) {
                    player.closeSound();
                }
                break;

            // Both codes share one case and are told apart by the inner check.
            case 103:
            case 114:
                if (103 == msg.what) {
                    // 播放失败
                    player.stopRealPlay();
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(this, "Playing failed.", Toast.LENGTH_SHORT).show();
                    playing = false;
                    refreshControls();
                    // Called after playing is set false; toggleRecording still stops the recording
                    // because recording is true.
                    if (recording) toggleRecording();
                } else {
                    // 对讲开启失败
                    player.stopVoiceTalk();
                    Toast.makeText(this, "Open Voice failed.", Toast.LENGTH_SHORT).show();
                    talking = false;
                    refreshControls();
                }
                break;

            case 113:
                // 对讲开始
                if (playing) player.closeSound();
                talking = true;
                refreshControls();
                break;

            case 115:
                // 对讲结束
                if (playing && soundOn) player.openSound();
                talking = false;
                refreshControls();
                break;

            default:
                break;
        }
        return false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 录像
    // ─────────────────────────────────────────────────────────────────────────

    private void toggleRecording() {
        // Only a start needs a playing stream; a recording is still stopped after play fails or
        // the screen stops.
        if (!playing && !recording) return;

        if (recording) {
            // 停止录像并保存记录
            stopRecordTimer();
            // The timer is cancelled before the player stops, so no further seconds are counted.
            player.stopLocalRecord();
            recording = false;
            refreshControls();

            // Without pending metadata there is nothing to save or delete.
            if (currentRecord == null) return;

            // Example: a stop after 2 ticks deletes the file and toasts that it was too short;
            // after 3 or more ticks the record is added through LocalRecordBean.addRecord.
            if (recordSeconds >= 3) {
                LocalRecordBean.addRecord(currentRecord);
                currentRecord = null;
                Toast.makeText(this,
                        "Record success, please go to the menu - > local video list for view.",
                        Toast.LENGTH_SHORT).show();
            } else {
                // 时长过短，删除文件
                String path = Environment.getExternalStorageDirectory().getPath()
                        + "/ExampleCam/Records/" + currentRecord.fileName;
                // The path is rebuilt from the stored name in the same folder used at start; any
                // failure to delete is swallowed and the record is dropped either way.
                try {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                } catch (Exception ignored) {}
                currentRecord = null;
                Toast.makeText(this, "The recording time is too short.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 开始录像
            if (!SDCardUtil.isSDCardUseable()) {
                Toast.makeText(this, R.string.remoteplayback_SDCard_disable_use, Toast.LENGTH_SHORT).show();
                return;
            }
            // Refuses to start when getSDCardRemainSize reports less than 10 * 1024 * 1024 =
            // 10,485,760.
            if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
                Toast.makeText(this, R.string.remoteplayback_record_fail_for_memory, Toast.LENGTH_SHORT).show();
                return;
            }

            Date now = new Date();
            // The name is the local date and time as year-month-day hour:minute:second, then a
            // space and milliseconds; each %t field is zero-padded, so names sort by start time.
            // The same now is stored as the record's time.
            String fileName = String.format("%tY-", now)
                    + String.format("%tm-", now)
                    + String.format("%td", now)
                    + " "
                    + String.format("%tH:", now)
                    + String.format("%tM:", now)
                    + String.format("%tS", now)
                    + String.format(" %tL", now)
                    + ".mp4";

            String filePath = Environment.getExternalStorageDirectory().getPath()
                    + "/ExampleCam/Records/" + fileName;

            // Flags and metadata change only when the player accepts the file; otherwise a failure
            // toast is all that happens.
            if (player.startLocalRecordWithFile(filePath)) {
                recording = true;
                refreshControls();
                // Zeroed before the timer starts so the label first shows zero seconds.
                recordSeconds = 0;
                recordText.setText(DateFormatUtil.formatSeconds(recordSeconds));
                startRecordTimer();

                LocalRecordBean record = new LocalRecordBean();
                record.SerialName = deviceInfo.getDeviceName();
                record.SerialNo   = deviceInfo.getDeviceSerial();
                record.fileName   = fileName;
                record.time       = now;
                currentRecord = record;
            } else {
                Toast.makeText(this, "Record failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only one timer exists at a time; the first tick comes after 1000 ms and then every 1000 ms.
     * The task runs on the timer's thread, so the count and label are changed inside post on the
     * UI thread.
     */
    private void startRecordTimer() {
        if (recordTimer == null) {
            recordSeconds = 0;
            recordTimer = new Timer();
            recordTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recordText.post(() -> {
                        recordSeconds++;
                        recordText.setText(DateFormatUtil.formatSeconds(recordSeconds));
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * Cancelling stops future ticks, and clearing the field lets startRecordTimer create a new
     * timer for the next recording.
     */
    private void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SurfaceHolder.Callback
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * A recreated surface is handed to the player, and surfaceDestroyed detaches it by passing
     * null.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setSurfaceHold(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setSurfaceHold(null);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 权限处理
    // ─────────────────────────────────────────────────────────────────────────

    /** 点击录像按钮时检查并请求读写存储权限 */
    private void requestPermissionAndRecord() {
        // Recording toggles only when both storage permissions are granted; otherwise they are
        // requested under code 10000, whose result only shows a hint, so the user taps record
        // again.
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read  = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            toggleRecording();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 10000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A request counts as granted only when every result is granted; an empty result array
        // also counts as granted, since the loop then never runs.
        if (requestCode == 10001) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) { allGranted = false; break; }
            }
            if (allGranted) {
                Toast.makeText(this, "The permissions have been set up successfully, please turn on voice.",
                        Toast.LENGTH_SHORT).show();
            } else {
                // On denial the dialog offers to open this app's page in system settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Video voice need record audio permission.");
                builder.setPositiveButton("Go to set",
                        (dialog, which) -> startActivity(buildAppDetailSettingsIntent()));
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        }

        if (requestCode == 10000) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) { allGranted = false; break; }
            }
            if (allGranted) {
                Toast.makeText(this, "The permissions have been set up successfully, please turn on the recording.",
                        Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Video record need write external storage permission.");
                builder.setPositiveButton("Go to set",
                        (dialog, which) -> startActivity(buildAppDetailSettingsIntent()));
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 内部辅助：权限跳转 Intent
    // ─────────────────────────────────────────────────────────────────────────

    private Intent buildAppDetailSettingsIntent() {
        // Opens this app's details screen in system settings; NEW_TASK, NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep that screen out of this task's back stack and the recents
        // list.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 内部类：重新请求设备信息
    // ─────────────────────────────────────────────────────────────────────────

    private class DeviceInfoLoader extends AsyncTask<Void, Void, Boolean> {
        /**
         * Shadows the activity's field; holds the fresh info until onPostExecute copies it across
         * on the main thread.
         */
        EZDeviceInfo deviceInfo;
        private int errorCode = 0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                deviceInfo = EZGlobalSDK.getInstance().getDeviceInfo(
                        LiveActivity.this.deviceInfo.getDeviceSerial());
                return true;
            } catch (BaseException e) {
                // The code is kept for onPostExecute, which runs on the main thread.
                errorCode = e.getObject().errorCode;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    LiveActivity.this.deviceInfo = deviceInfo;
                    // The new info is stored even when finishing, but a player is built only for a
                    // screen that is still open.
                    if (!isFinishing()) {
                        initPlayer();
                        // Play starts here because onResume ran earlier and found no player.
                        if (player != null) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            player.startRealPlay();
                            if (talking) player.stopVoiceTalk();
                        }
                        refreshControls();
                    }
                } else {
                    // Error code 110002 calls UserBean.updateEzToken; no retry of the load follows
                    // here.
                    if (errorCode == 110002) {
                        UserBean.updateEzToken();
                    }
                }
            } catch (Exception ignored) {}
        }
    }

}
