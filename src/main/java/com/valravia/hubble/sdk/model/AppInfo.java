package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 进程间通信 用于APP 传给 SDK 的数据
 * @attr environment 配置参数 设置 线下 和 线上
 * @attr userId app 用户 唯一id
 * @attr userRole app 用户 角色
 * @attr cityId 配置参数 用户所在城市
 * @attr channel 配置参数  app 下载的渠道
 * @attr version app 版本 号
 * @attr devicePlatform 配置参数  app  安卓 或者 是 ios
 * @attr type 配置参数  哪个app
 * @attr longitude 配置参数 经度 可以为 null
 * @attr latitude  配置参数 纬度 可以为 null
 * @attr deviceId 配置参数 移动设备的ID
 * @attr enableCollectIMEI 配置参数 是否使用采集设备IMEI
 * @attr bizName 配置参数 通过此标识识别不同App的数据
 * @see SystemInfo  SDK的数据
 */
public class AppInfo implements Parcelable
{

    public int environment;

    public String userId;
    public String userRole;
    public String cityId;

    public String channel;
    public String version;

    public DevicePlatform devicePlatform;
    public String type;

    public String longitude;
    public String latitude;

    public String deviceId;
    public boolean enableCollectIMEI;

    public String bizName;

    public AppInfo()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field must
     * change both methods, or every later field is misread.
     */
    protected AppInfo(Parcel in) {
        environment = in.readInt();
        userId = in.readString();
        userRole = in.readString();
        cityId = in.readString();
        channel = in.readString();
        version = in.readString();
        String deviceName = in.readString();
        // A null or empty platform string leaves devicePlatform null.
        if (!TextUtils.isEmpty(deviceName)) {
            devicePlatform = DevicePlatform.valueOf(deviceName);
        }
        type = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        deviceId = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        enableCollectIMEI = in.readByte() != 0;
        bizName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(environment);
        dest.writeString(userId);
        dest.writeString(userRole);
        dest.writeString(cityId);
        dest.writeString(channel);
        dest.writeString(version);
        // A null platform is written as a null string, which the reader turns back into a null
        // field.
        dest.writeString(devicePlatform != null ? devicePlatform.getValue() : null);
        dest.writeString(type);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(deviceId);
        dest.writeByte((byte) (enableCollectIMEI ? 1 : 0));
        dest.writeString(bizName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
