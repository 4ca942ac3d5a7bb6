/*
 * Plays a saved MP4 from the records folder on external storage full screen with LibVLC. onCreate
 * registers the surface callback and checks storage permissions; playback starts at once or from
 * onRequestPermissionsResult once both are granted. startPlayback creates the LibVLC instance and
 * MediaPlayer, attaches them to the SurfaceView and plays the file named in the intent, while
 * surfaceChanged keeps the VLC window size and aspect ratio in step with the surface. Pause and
 * resume follow the activity lifecycle, and releasePlayer frees both VLC objects from the done
 * button or onDestroy.
 */
package com.dradania.dvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.util.AnimHelper;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LocalRecordPlayActivity extends BaseActivity implements SurfaceHolder.Callback {

    // ── 数据 ─────────────────────────────────────────────────────────────────
    private String fileName;

    // ── VLC 播放器 ────────────────────────────────────────────────────────────
    private MediaPlayer mediaPlayer;
    /**
     * The MediaPlayer is built on this instance; releasePlayer frees the player first, then this.
     */
    private LibVLC libVlc;
    /**
     * Last surface size from surfaceChanged; zero until the surface reports one, and then
     * startPlayback leaves the window size to VLC.
     */
    private int videoWidth;
    private int videoHeight;

    // ── 控件 ──────────────────────────────────────────────────────────────────
    private ImageView doneButton;

    // ─────────────────────────────────────────────────────────────────────────
    // Activity 生命周期
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_local_record_play);

        // Only the bare file name is passed; startPlayback prefixes the records folder.
        fileName = getIntent().getStringExtra("com.dvideo.EXTRA_LOCAL_RECORD_FILE_NAME");

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.realplay_sv);
        // Registered before playback starts so surfaceChanged can record the surface size even
        // before a player exists.
        surfaceView.getHolder().addCallback(this);

        bindViews();
        requestPermissionAndPlay();
    }

    /**
     * 将所有 View 引用与事件监听器进行一次性绑定。
     */
    private void bindViews() {
        doneButton = (ImageView) findViewById(R.id.btn_done);

        findViewById(R.id.layout).setOnClickListener(v -> toggleToolbar());

        doneButton.setOnClickListener(v -> {
            releasePlayer();
            finish();
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // VLC 播放器
    // ─────────────────────────────────────────────────────────────────────────

    private void startPlayback() {
        // A player already built makes this return, so a later permission grant does not create a
        // second one.
        if (mediaPlayer != null) return;
        try {
            libVlc = new LibVLC(this);
            mediaPlayer = new MediaPlayer(libVlc);

            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.realplay_sv);
            // The output is pointed at the view's surface before attachViews connects it.
            mediaPlayer.getVLCVout().setVideoSurface(
                    surfaceView.getHolder().getSurface(), surfaceView.getHolder());
            mediaPlayer.getVLCVout().attachViews();

            String path = Environment.getExternalStorageDirectory().getPath()
                    + "/ExampleCam/Records/" + fileName;
            // Path uses the same folder the live screen records into.
            Media media = new Media(libVlc, path);
            mediaPlayer.setMedia(media);
            // The player holds its own reference to the media.
            media.release();

            // If the surface has already reported a size, say 1080 x 720, the window is set to it,
            // the aspect ratio to "1080:720", and scale 0 lets VLC fit the video to the window.
            if (videoHeight != 0 && videoWidth != 0) {
                mediaPlayer.getVLCVout().setWindowSize(videoWidth, videoHeight);
                mediaPlayer.setAspectRatio(videoWidth + ":" + videoHeight);
                mediaPlayer.setScale(0);
            }
            mediaPlayer.play();
        } catch (Exception e) {
            Toast.makeText(this, "Playing failed.", Toast.LENGTH_SHORT).show();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 控件交互
    // ─────────────────────────────────────────────────────────────────────────

    private void toggleToolbar() {
        final View toolbar = findViewById(R.id.toolLayout);
        if (toolbar.getVisibility() == View.GONE) {
            AnimHelper.getInstance().show(toolbar, 300L);
        } else {
            AnimHelper.getInstance().hide(toolbar, 300L);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 播放器释放
    // ─────────────────────────────────────────────────────────────────────────

    private void releasePlayer() {
        // Stops only a playing player, then releases it before the LibVLC instance it was built
        // on.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 应用生命周期回调
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resumes what onPause paused; before a player exists nothing happens.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) mediaPlayer.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pauses instead of stopping, so onResume continues from the same position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SurfaceHolder.Callback
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size is stored first, so a player created later in startPlayback can use it.
        videoWidth  = width;
        videoHeight = height;
        // A zero width or height is stored but not applied.
        if (mediaPlayer != null && videoHeight != 0 && videoWidth != 0) {
            mediaPlayer.getVLCVout().setWindowSize(videoWidth, videoHeight);
            mediaPlayer.setAspectRatio(videoWidth + ":" + videoHeight);
            mediaPlayer.setScale(0);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    // ─────────────────────────────────────────────────────────────────────────
    // 权限处理
    // ─────────────────────────────────────────────────────────────────────────

    /** 检查读写存储权限，权限满足后开始播放 */
    private void requestPermissionAndPlay() {
        // Both read and write must be granted; the request under code 10000 is matched in
        // onRequestPermissionsResult, which starts playback on grant.
        int write = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read  = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (write == PackageManager.PERMISSION_GRANTED &&
                read  == PackageManager.PERMISSION_GRANTED) {
            startPlayback();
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
        if (requestCode == 10000) {
            // An empty result array counts as granted and starts playback.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) { allGranted = false; break; }
            }
            if (allGranted) {
                startPlayback();
            } else {
                // On denial the dialog offers to open this app's page in system settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Video play need read external storage permission.");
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
        // Opens this app's details screen in system settings, kept out of this task's back stack
        // and the recents list by its flags.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

}
