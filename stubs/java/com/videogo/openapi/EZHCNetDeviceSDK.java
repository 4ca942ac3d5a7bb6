// Stand-in for the camera cloud SDK (com.videogo): stops the simulated access-point Wi-Fi setup.
package com.videogo.openapi;

import com.videogo.wificonfig.APWifiConfig;

public class EZHCNetDeviceSDK {
    private static final EZHCNetDeviceSDK INSTANCE = new EZHCNetDeviceSDK();

    public static EZHCNetDeviceSDK getInstance() {
        return INSTANCE;
    }

    /** The simulated camera answers at once, so no timeout applies. */
    public void setTimeOut(int seconds) {
    }

    public void stopAPConfigWifiWithSsid() {
        APWifiConfig.getInstance().stop();
    }
}
