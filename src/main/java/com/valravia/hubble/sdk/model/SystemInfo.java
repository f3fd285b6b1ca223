/*
 * Carries device details collected by the SDK across processes as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. CREATOR is how the
 * platform rebuilds an instance on the receiving side. Adding a field means adding it at the same
 * position in both methods.
 */
package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 进程间通信 用于SDK 采集的设备数据
 * @see AppInfo APP 传给 SDK 的数据
 */
public class SystemInfo implements Parcelable {

    /**
     * Fields are public and may be null; Parcel's readString and writeString carry null through as
     * null.
     */
    public String deviceId;
    public String version;
    public String deviceModel;
    public String resolution;
    public float density;
    public boolean root;
    public String cpu_abi;
    public String cpu_abi2;
    public String language;
    public String app_size;
    public String aid;
    public String did;
    public String oaid;
    public String imei;
    public String uuid;
    public String Operator;
    public String deviceWidth;
    public String deviceHeight;

    public SystemInfo() {
    }

    /**
     * The order must match writeToParcel field for field; one field out of place shifts every
     * later value, e.g. reading version before deviceId would swap the two.
     */
    protected SystemInfo(Parcel in) {
        deviceId = in.readString();
        version = in.readString();
        deviceModel = in.readString();
        resolution = in.readString();
        density = in.readFloat();
        // root travels as a byte, 1 for true and 0 for false.
        root = in.readByte() != 0;
        cpu_abi = in.readString();
        cpu_abi2 = in.readString();
        language = in.readString();
        app_size = in.readString();
        aid = in.readString();
        did = in.readString();
        oaid = in.readString();
        imei = in.readString();
        uuid = in.readString();
        Operator = in.readString();
        deviceWidth = in.readString();
        deviceHeight = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(version);
        dest.writeString(deviceModel);
        dest.writeString(resolution);
        dest.writeFloat(density);
        dest.writeByte((byte) (root ? 1 : 0));
        dest.writeString(cpu_abi);
        dest.writeString(cpu_abi2);
        dest.writeString(language);
        dest.writeString(app_size);
        dest.writeString(aid);
        dest.writeString(did);
        dest.writeString(oaid);
        dest.writeString(imei);
        dest.writeString(uuid);
        dest.writeString(Operator);
        dest.writeString(deviceWidth);
        dest.writeString(deviceHeight);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<SystemInfo> CREATOR = new Creator<SystemInfo>() {
        @Override
        public SystemInfo createFromParcel(Parcel in) {
            return new SystemInfo(in);
        }

        @Override
        public SystemInfo[] newArray(int size) {
            return new SystemInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out cpu_abi2, aid, oaid, imei, Operator, deviceWidth and deviceHeight.
        return "SystemInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", version='" + version + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", resolution='" + resolution + '\'' +
                ", density=" + density +
                ", root=" + root +
                ", cpu_abi='" + cpu_abi + '\'' +
                ", language='" + language + '\'' +
                ", app_size='" + app_size + '\'' +
                ", did='" + did + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
