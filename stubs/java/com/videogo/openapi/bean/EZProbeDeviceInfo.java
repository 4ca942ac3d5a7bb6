// Stand-in for the camera cloud SDK (com.videogo): what a probe of a serial finds.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
    private final String displayName;

    public EZProbeDeviceInfo(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
