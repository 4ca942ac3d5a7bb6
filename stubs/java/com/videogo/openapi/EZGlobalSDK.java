// Stand-in for the camera cloud SDK (com.videogo): answers from simulated cameras in memory, one
// per serial asked about, and never touches the network.
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZGlobalSDK {
    private static final long HOUR = 3600 * 1000L;
    private static final long CLIP = 60 * 1000L;
    private static final EZGlobalSDK INSTANCE = new EZGlobalSDK();

    private static Application application;
    private static String appKey;

    /** A simulated camera's changing state. */
    private static class Camera {
        int defence;
        int cardStatus;
        int formatRate;
    }

    private final Map<String, Camera> cameras = Collections.synchronizedMap(new HashMap<String, Camera>());
    private volatile String accessToken;

    /**
     * Does nothing here, whereas the real SDK turns its log output on or off.
     */
    public static void showSDKLog(boolean show) {
    }

    /**
     * Ignored here, whereas the real SDK uses it to turn P2P streaming on or off.
     */
    public static void enableP2P(boolean enable) {
    }

    public static synchronized void initLib(Application app, String key) {
        application = app;
        appKey = key;
    }

    public static EZGlobalSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The token last given to setAccessToken. */
    public String getAccessToken() {
        return accessToken;
    }

    private Camera camera(String serial) {
        synchronized (cameras) {
            Camera camera = cameras.get(serial);
            if (camera == null) {
                camera = new Camera();
                cameras.put(serial, camera);
            }
            return camera;
        }
    }

    public EZDeviceInfo getDeviceInfo(String serial) throws BaseException {
        Camera camera = camera(serial);
        EZDeviceInfo info = new EZDeviceInfo();
        info.setDeviceSerial(serial);
        info.setDeviceName("Camera " + serial);
        // Always online here, whatever the serial, unlike the real SDK, which reports the device's
        // actual state.
        info.setStatus(1);
        synchronized (camera) {
            info.setDefence(camera.defence);
        }
        info.setSupportTalk(EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex);
        info.getCameraInfoList().add(new EZCameraInfo(1));
        return info;
    }

    /** Display name "Camera SERIAL(SERIAL)"; the simulated camera is always found. */
    public EZProbeDeviceInfoResult probeDeviceInfo(String serial, String deviceType) {
        return new EZProbeDeviceInfoResult(new EZProbeDeviceInfo("Camera " + serial + "(" + serial + ")"));
    }

    public boolean setDefence(String serial, EZConstants.EZDefenceStatus status) throws BaseException {
        Camera camera = camera(serial);
        synchronized (camera) {
            camera.defence = status == EZConstants.EZDefenceStatus.EZDefence_IPC_OPEN ? 1 : 0;
        }
        return true;
    }

    /** One card, index 0. While formatting (3), each call moves the rate on by 25 until 100 and normal (0). */
    public List<EZStorageStatus> getStorageStatus(String serial) throws BaseException {
        Camera camera = camera(serial);
        synchronized (camera) {
            if (camera.cardStatus == 3) {
                camera.formatRate = Math.min(100, camera.formatRate + 25);
                if (camera.formatRate == 100) {
                    camera.cardStatus = 0;
                }
            }
            List<EZStorageStatus> list = new ArrayList<EZStorageStatus>();
            list.add(new EZStorageStatus(0, camera.cardStatus, camera.formatRate));
            return list;
        }
    }

    public boolean formatStorage(String serial, int index) throws BaseException {
        Camera camera = camera(serial);
        synchronized (camera) {
            camera.cardStatus = 3;
            camera.formatRate = 0;
        }
        return true;
    }

    public EZDeviceVersion getDeviceVersion(String serial) throws BaseException {
        // Every serial gets the same fixed version strings here, whereas the real SDK fetches the
        // given device's own version from the cloud.
        return new EZDeviceVersion("V5.3.0 build 200101", "V5.3.0 build 200101", 0);
    }

    /**
     * A one-minute clip at the start of every hour that lies in [start, end] and has already
     * ended, oldest first.
     */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String serial, int cameraNo,
            Calendar start, Calendar end) throws BaseException {
        long now = System.currentTimeMillis();
        List<EZDeviceRecordFile> files = new ArrayList<EZDeviceRecordFile>();
        long t = (start.getTimeInMillis() + HOUR - 1) / HOUR * HOUR;
        for (; t <= end.getTimeInMillis() && t + CLIP <= now; t += HOUR) {
            files.add(new EZDeviceRecordFile(t, t + CLIP));
        }
        return files;
    }

    public EZPlayer createPlayer(String serial, int cameraNo) {
        return new EZPlayer();
    }
}
