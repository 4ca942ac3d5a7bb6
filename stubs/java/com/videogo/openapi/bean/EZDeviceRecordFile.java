// Stand-in for the camera cloud SDK (com.videogo): one recording on a device's memory card.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class EZDeviceRecordFile implements Parcelable {
    private Calendar startTime;
    private Calendar endTime;

    public EZDeviceRecordFile(long startMillis, long endMillis) {
        startTime = Calendar.getInstance();
        startTime.setTimeInMillis(startMillis);
        endTime = Calendar.getInstance();
        endTime.setTimeInMillis(endMillis);
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime.getTimeInMillis());
        dest.writeLong(endTime.getTimeInMillis());
    }

    public static final Creator<EZDeviceRecordFile> CREATOR = new Creator<EZDeviceRecordFile>() {
        @Override
        public EZDeviceRecordFile createFromParcel(Parcel in) {
            return new EZDeviceRecordFile(in.readLong(), in.readLong());
        }

        @Override
        public EZDeviceRecordFile[] newArray(int size) {
            return new EZDeviceRecordFile[size];
        }
    };
}
