// Stand-in for the camera cloud SDK (com.videogo): access-point Wi-Fi setup with a simulated camera
// that joins the network shortly after setup starts.
package com.videogo.wificonfig;

public class APWifiConfig {
    private static final APWifiConfig INSTANCE = new APWifiConfig();

    public interface APConfigCallback {
        void onSuccess();

        void OnError(int errorCode);
    }

    private APConfigCallback callback;
    private Thread pending;

    public static APWifiConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setApConfigCallback(APConfigCallback callback) {
        this.callback = callback;
    }

    /** About 300 ms later, on another thread: onSuccess, or OnError(1) for an empty SSID. */
    public synchronized void startAPConfigWifiWithSsid(String ssid, String password, String serial,
            String verifyCode, String apSsid, String apPassword, boolean autoConnect) {
        final boolean ok = ssid != null && ssid.length() > 0;
        pending = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                APConfigCallback cb;
                synchronized (APWifiConfig.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                    cb = callback;
                }
                if (cb == null) {
                    return;
                }
                if (ok) {
                    cb.onSuccess();
                } else {
                    cb.OnError(1);
                }
            }
        };
        pending.start();
    }

    /** Drops the setup under way, so it reports nothing; used by EZHCNetDeviceSDK.stopAPConfigWifiWithSsid. */
    public synchronized void stop() {
        pending = null;
    }
}
