// Stand-in for the camera cloud SDK (com.videogo): the state of a device's memory card.
package com.videogo.openapi.bean;

public class EZStorageStatus {
    private final int index;
    private int status;
    private int formatRate;

    public EZStorageStatus(int index, int status, int formatRate) {
        this.index = index;
        this.status = status;
        this.formatRate = formatRate;
    }

    public int getIndex() {
        return index;
    }

    /** 0 normal, 3 formatting. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Format progress in percent. */
    public int getFormatRate() {
        return formatRate;
    }

    public void setFormatRate(int formatRate) {
        this.formatRate = formatRate;
    }
}
