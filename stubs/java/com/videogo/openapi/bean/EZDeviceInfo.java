// Stand-in for the camera cloud SDK (com.videogo): what the cloud tells of a device.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo implements Parcelable {
    private String deviceName;
    private String deviceSerial;
    private int status;
    private int defence;
    private EZConstants.EZTalkbackCapability supportTalk = EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
    private final List<EZCameraInfo> cameraInfoList = new ArrayList<EZCameraInfo>();

    public EZDeviceInfo() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    /** 1 online. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** 1 when motion alerts are on. */
    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public EZConstants.EZTalkbackCapability isSupportTalk() {
        return supportTalk;
    }

    public void setSupportTalk(EZConstants.EZTalkbackCapability supportTalk) {
        this.supportTalk = supportTalk;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceSerial);
        dest.writeInt(status);
        dest.writeInt(defence);
        dest.writeInt(supportTalk.ordinal());
        dest.writeInt(cameraInfoList.size());
        for (EZCameraInfo camera : cameraInfoList) {
            dest.writeInt(camera.getCameraNo());
        }
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            EZDeviceInfo info = new EZDeviceInfo();
            info.deviceName = in.readString();
            info.deviceSerial = in.readString();
            info.status = in.readInt();
            info.defence = in.readInt();
            info.supportTalk = EZConstants.EZTalkbackCapability.values()[in.readInt()];
            for (int i = in.readInt(); i > 0; i--) {
                info.cameraInfoList.add(new EZCameraInfo(in.readInt()));
            }
            return info;
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
