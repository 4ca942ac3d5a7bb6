// Stand-in for the camera cloud SDK (com.videogo): the outcome of a probe.
package com.videogo.openapi.bean;

import com.videogo.exception.BaseException;

public class EZProbeDeviceInfoResult {
    private final EZProbeDeviceInfo probeDeviceInfo;

    public EZProbeDeviceInfoResult(EZProbeDeviceInfo probeDeviceInfo) {
        this.probeDeviceInfo = probeDeviceInfo;
    }

    /** The simulated cameras are always found, so there is never an error. */
    public BaseException getBaseException() {
        return null;
    }

    public EZProbeDeviceInfo getEZProbeDeviceInfo() {
        return probeDeviceInfo;
    }
}
