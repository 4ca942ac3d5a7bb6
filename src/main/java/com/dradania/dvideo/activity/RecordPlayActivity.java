/*
 * Plays back one recording from a camera full screen with the EZ player. onCreate reads the device
 * and the record file from the intent extras, creates a player for the device's first camera and
 * binds it to the SurfaceView. onResume starts playback and onStop stops it, so coming back to the
 * screen starts the file again. Player events reach handleMessage, which hides the loading view,
 * and the surface callbacks keep the player attached to the current surface. stopAndRelease sets
 * the player to null, so later lifecycle and surface callbacks check it first.
 */
package com.dradania.dvideo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradania.dvideo.App;
import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.util.AnimHelper;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.List;

public class RecordPlayActivity extends BaseActivity implements Handler.Callback, SurfaceHolder.Callback {
    private EZDeviceInfo deviceInfo; // 摄像头信息

    private View loadingView; // 视频加载页

    private EZPlayer player; // 播放器

    private EZDeviceRecordFile recordFile; // 摄像头录像文件

    private ImageView doneButton; // 完成按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // requestWindowFeature has to run before setContentView; together with the fullscreen flag
        // it hides both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_record_play);

        // 初始化
        deviceInfo = (EZDeviceInfo) getIntent().getParcelableExtra("com.dvideo.EXTRA_DEVICE_INFO");
        // deviceInfo must be present, because startPlayer reads it directly; recordFile is what
        // onResume passes to startPlayback.
        recordFile = (EZDeviceRecordFile) getIntent().getParcelableExtra("com.dvideo.EXTRA_TF_RECORD_INFO");

        initViews();

        startPlayer();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadingLayout);
        doneButton = (ImageView) findViewById(R.id.btn_done);

        // 播放器
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleToolLayout();
            }
        });

        // 完成按钮
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing before finish means the later onStop and onDestroy find the player
                // null and skip their own calls.
                stopAndRelease();
                finish();
            }
        });
    }

    private void startPlayer() {
        // 摄像头编号
        int cameraNo = 1;
        List<EZCameraInfo> cameraInfoList = deviceInfo.getCameraInfoList();
        if (cameraInfoList != null && cameraInfoList.size() > 0) {
            cameraNo = cameraInfoList.get(0).getCameraNo();
        }

        // 创建播放器
        player = EZGlobalSDK.getInstance().createPlayer(deviceInfo.getDeviceSerial(), cameraNo);

        // Uses the verify code cached for this serial, if there is one, such as one saved from a
        // notification.
        if (App.getInstance().verifyCodes.get(deviceInfo.getDeviceSerial()) != null) {
            player.setPlayVerifyCode(App.getInstance().verifyCodes.get(deviceInfo.getDeviceSerial()));
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.realplay_sv);
        // As surface callback, the activity can attach the new holder in surfaceCreated whenever
        // the surface is created again.
        surfaceView.getHolder().addCallback(this);
        player.setSurfaceHold(surfaceView.getHolder());
        player.setHandler(new Handler(this));
    }

    private void toggleToolLayout() {
        View view = findViewById(R.id.toolLayout);
        if (view.getVisibility() == View.GONE) {
            AnimHelper.getInstance().show(view, 300L);
        } else {
            AnimHelper.getInstance().hide(view, 300L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (player != null) {
            // Shown on every resume, because onStop stopped playback and it starts again here;
            // handleMessage hides it on success or failure.
            loadingView.setVisibility(View.VISIBLE);
            player.startPlayback(recordFile);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAndRelease();
    }

    private void stopAndRelease() {
        if (player != null){
            player.stopPlayback();
            player.release();
            player = null;
        }
    }

    /**
     * 响应播放回调
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after finish are ignored, because by then the player may already be
        // released and null.
        if(isFinishing()){
            return false;
        }
        switch (msg.what) {
            // Per the branches below, 205 turns the sound on and 206 or 215 stop playback with a
            // toast; any other message is ignored.
            case 205:
                // 视频播放成功
                loadingView.setVisibility(View.GONE);
                player.openSound();
                break;
            case 206:
            case 215:
                // 视频播放失败
                loadingView.setVisibility(View.GONE);
                player.stopPlayback();
                Toast.makeText(this, "Playing failed.", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage.
        return false;
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setSurfaceHold(surfaceHolder);
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            // The holder is cleared when the surface goes away and set again in surfaceCreated.
            player.setSurfaceHold(null);
        }
    }
}
