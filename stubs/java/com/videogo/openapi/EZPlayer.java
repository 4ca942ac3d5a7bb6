// Stand-in for the camera cloud SDK (com.videogo): a player that draws nothing and only sends the
// handler the messages the real one sends when play and talk start and stop.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.File;
import java.io.IOException;

public class EZPlayer {
    private Handler handler;
    private boolean talking;

    EZPlayer() {
    }

    public void setPlayVerifyCode(String verifyCode) {
    }

    public void setSurfaceHold(SurfaceHolder holder) {
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    private synchronized void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /** Live play started: 102. */
    public void startRealPlay() {
        send(102);
    }

    public void stopRealPlay() {
    }

    /** Playback started: 205. */
    public void startPlayback(EZDeviceRecordFile file) {
        send(205);
    }

    public void stopPlayback() {
    }

    public void openSound() {
    }

    public void closeSound() {
    }

    /** Talk started: 113. */
    public synchronized void startVoiceTalk() {
        talking = true;
        send(113);
    }

    /** Talk stopped: 115, only when a talk was on. */
    public synchronized void stopVoiceTalk() {
        if (talking) {
            talking = false;
            send(115);
        }
    }

    /** Creates the (empty) file and its folders. */
    public boolean startLocalRecordWithFile(String path) {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public void stopLocalRecord() {
    }

    public synchronized void release() {
        handler = null;
        talking = false;
    }
}
