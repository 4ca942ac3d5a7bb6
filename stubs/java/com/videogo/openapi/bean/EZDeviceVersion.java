// Stand-in for the camera cloud SDK (com.videogo): a device's firmware versions.
package com.videogo.openapi.bean;

public class EZDeviceVersion {
    private final String currentVersion;
    private final String newestVersion;
    private final int isNeedUpgrade;

    public EZDeviceVersion(String currentVersion, String newestVersion, int isNeedUpgrade) {
        this.currentVersion = currentVersion;
        this.newestVersion = newestVersion;
        this.isNeedUpgrade = isNeedUpgrade;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    /** 0 when no upgrade is needed. */
    public int getIsNeedUpgrade() {
        return isNeedUpgrade;
    }
}
