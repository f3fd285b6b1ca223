/*
 * Holds one instant analytics event as a greenDAO entity that can also be passed through a Parcel.
 * It is filled by a constructor or setters and persisted through InstantMessageDao once a
 * DaoSession is attached. parser2JSONObject turns it into the upload payload, merging its fields
 * with device data from HubbleStatisticsSDK and the install id. addTrace appends timestamped steps
 * to the trace string, and equality rests on the database id alone.
 */
package com.valravia.hubble.sdk.instant;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.InstantMessageDao;
import com.valravia.hubble.sdk.mananger.InstallIdManager;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * usage: 实时数据实体
 */
public class InstantMessage implements Parcelable {
    private Long id;                 // 主键
    private long time;              // 消息时间戳
    private long hubbleTime;        // Hubble产生的时间戳
    private String eventType;       // 事件类型
    private String customParam;     // 用户自定义参数
    private String appVersion;      // 应用版本号
    private String appChannel;      // 应用渠道标识
    private String userId;          // 用户id
    private String userCityId;      // 用户城市id
    private String userLongitude;   // 用户经度
    private String userLatitude;    // 用户纬度
    private String userRole;        // 用户类型
    private String appType;         // 应用类型
    private String devicePlatform;  // 设备平台
    private String environment;
    /**
     * Serialized as a string under "retry".
     */
    private int retry;              // 重试次数
    private String extraParam;      // 其他参数
    /**
     * Serialized as a string under "req_idx" and shown by simpleString.
     */
    private long idx;                // 批量上报中的数据序号
    /**
     * Built by addTrace as "step:millis" entries joined by "-".
     */
    private String trace;            // 上报轨迹跟踪
    private String eventId;         // 事件ID
    private String bizName;         // 业务线


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getHubbleTime() {
        return hubbleTime;
    }

    public void setHubbleTime(long hubbleTime) {
        this.hubbleTime = hubbleTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCustomParam() {
        return customParam;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCityId() {
        return userCityId;
    }

    public void setUserCityId(String userCityId) {
        this.userCityId = userCityId;
    }

    public String getUserLongitude() {
        return userLongitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.userLongitude = userLongitude;
    }

    public String getUserLatitude() {
        return userLatitude;
    }

    public void setUserLatitude(String userLatitude) {
        this.userLatitude = userLatitude;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must go at the same position in the other, or every later value is read from the wrong
     * place. The leading byte says whether an id follows: 0 means a null id and no long to read.
     */
    protected InstantMessage(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        time = in.readLong();
        hubbleTime = in.readLong();
        eventType = in.readString();
        customParam = in.readString();
        appVersion = in.readString();
        appChannel = in.readString();
        userId = in.readString();
        userCityId = in.readString();
        userLongitude = in.readString();
        userLatitude = in.readString();
        userRole = in.readString();
        appType = in.readString();
        devicePlatform = in.readString();
        environment = in.readString();
        retry = in.readInt();
        extraParam = in.readString();
        idx = in.readLong();
        trace = in.readString();
        eventId = in.readString();
        bizName = in.readString();
    }

    /**
     * Assigns every field as given, with no checks or defaults; the transient DAO references stay
     * null until __setDaoSession is called.
     */
    public InstantMessage(Long id, long time, long hubbleTime, String eventType, String customParam, String appVersion,
                          String appChannel, String userId, String userCityId, String userLongitude,
                          String userLatitude, String userRole, String appType, String devicePlatform,
                          String environment, int retry, String extraParam, long idx, String trace, String eventId, String bizName) {
        this.id = id;
        this.time = time;
        this.hubbleTime = hubbleTime;
        this.eventType = eventType;
        this.customParam = customParam;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.userId = userId;
        this.userCityId = userCityId;
        this.userLongitude = userLongitude;
        this.userLatitude = userLatitude;
        this.userRole = userRole;
        this.appType = appType;
        this.devicePlatform = devicePlatform;
        this.environment = environment;
        this.retry = retry;
        this.extraParam = extraParam;
        this.idx = idx;
        this.trace = trace;
        this.eventId = eventId;
        this.bizName = bizName;
    }

    /**
     * Leaves every field at its Java default: null id and strings, and zero times, retry and idx.
     */
    public InstantMessage() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * A flag byte precedes the id because writeLong cannot carry a null Long; unboxing a null id
     * would throw.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(time);
        dest.writeLong(hubbleTime);
        dest.writeString(eventType);
        dest.writeString(customParam);
        dest.writeString(appVersion);
        dest.writeString(appChannel);
        dest.writeString(userId);
        dest.writeString(userCityId);
        dest.writeString(userLongitude);
        dest.writeString(userLatitude);
        dest.writeString(userRole);
        dest.writeString(appType);
        dest.writeString(devicePlatform);
        dest.writeString(environment);
        dest.writeInt(retry);
        dest.writeString(extraParam);
        dest.writeLong(idx);
        dest.writeString(trace);
        dest.writeString(eventId);
        dest.writeString(bizName);
    }

    /**
     * Lets Android rebuild instances from a Parcel and allocate typed arrays for parcelled
     * collections.
     */
    public static final Creator<InstantMessage> CREATOR = new Creator<InstantMessage>() {
        @Override
        public InstantMessage createFromParcel(Parcel in) {
            return new InstantMessage(in);
        }

        @Override
        public InstantMessage[] newArray(int size) {
            return new InstantMessage[size];
        }
    };

    /**
     * Set only through __setDaoSession; being transient keeps it out of Java serialization.
     */
    private transient InstantMessageDao myDao;

    /**
     * delete, refresh and update all need an attached DAO and throw DaoException otherwise. That
     * includes messages made with new or rebuilt from a Parcel, since neither path sets myDao.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    private transient DaoSession daoSession;

    /**
     * Passing a null session also clears myDao, which detaches the entity again.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getInstantMessageDao() : null;
    }


    /**
     * Lists only some fields, under short labels; simpleString is the shorter form used in upload
     * logs.
     */
    @Override
    public String toString() {
        return "InstantMessage{" +
                "id=" + id +
                ", params='" + customParam + '\'' +
                ", mTime=" + time +
                ", mHaboTime=" + hubbleTime +
                ", mExtraParam='" + extraParam + '\'' +
                ", mIdx=" + idx +
                ", trace='" + trace + '\'' +
                ", eventId='" + eventId + '\'' +
                '}';
    }

    /**
     * Builds the payload in three layers: fixed keys from this message and the device, then each
     * extraParam entry at the top level, then customParam nested under "event_attr". Times, retry
     * and idx are written as strings.
     */
    public JSONObject parser2JSONObject() {
        // SystemInfo may be null; device_id, device_model and did then become empty strings and
        // device_os becomes just "Android".
        SystemInfo mSystemInfo = HubbleStatisticsSDK.getSystemInfo();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_time", String.valueOf(time));
            jsonObject.put("habo_time", String.valueOf(hubbleTime)); //Hubble产生的时间戳

            jsonObject.put("device_id", mSystemInfo != null ? mSystemInfo.deviceId : "");//设备的唯一id
            jsonObject.put("device_os", "Android" + (mSystemInfo != null ? mSystemInfo.version : ""));//设备系统版本

            jsonObject.put("device_platform", devicePlatform);
            jsonObject.put("device_model", mSystemInfo != null ? mSystemInfo.deviceModel : "");//设备型号
            jsonObject.put("net_status", NetworkUtil.getCurrentNetwork());//当前网络类型
            jsonObject.put("app_terminal", "Android");
            jsonObject.put("app_version", appVersion);//应用版本号
            jsonObject.put("retry", String.valueOf(retry));

            jsonObject.put("req_idx", String.valueOf(idx));

            jsonObject.put("did", mSystemInfo != null ? mSystemInfo.did : "");

            jsonObject.put("trace", trace);
            jsonObject.put("eventId", eventId);

            jsonObject.put("name", bizName);

            jsonObject.put("habo_install_id", String.valueOf(InstallIdManager.getInstance().getInstallId()));
            // The anonymous TypeToken subclass captures HashMap<String, Object>, so Gson parses
            // the JSON text into a map rather than an untyped object.
            Type objectType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // Extra entries are put after the fixed keys, so a matching key replaces the value set
            // above. Example: an extraParam of {"net_status":"wifi"} overwrites the detected
            // network type.
            if (extraParam != null) {//额外属性，跟其他字段是同一个级别
                HashMap<String, Object> extraMap = GsonUtil.getGson().fromJson(extraParam, objectType);
                if (extraMap != null && extraMap.size() > 0) {
                    for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // A non-null customParam always yields an "event_attr" object, which is empty when the
            // parsed map is null or empty. A null customParam leaves the key out.
            if (customParam != null) {
                JSONObject eventObject = new JSONObject();
                HashMap<String, Object> map = GsonUtil.getGson().fromJson(customParam, objectType);
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        eventObject.put(entry.getKey(), entry.getValue());
                    }
                }
                jsonObject.put("event_attr", eventObject);//custom params
            }

        } catch (JSONException e) {
            // A JSONException is reported to the crash reporter and swallowed, so the caller gets
            // the keys put before the failure.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Holds only idx, event id and time; InstantApiService joins these with ";" when logging a
     * batch.
     */
    public String simpleString() {
        return "InstantMessage(idx=" + idx + ", event_id=" + eventId + ", time=" + time + ")";
    }

    /**
     * Two distinct instances are equal only when both hold the same non-null id, so a message with
     * a null id equals only itself.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        InstantMessage that = (InstantMessage) object;
        return id != null && id.equals(that.id);
    }

    /**
     * Consistent with equals: equal ids give equal hashes, and every message without an id hashes
     * to -1.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : -1;
    }

    /**
     * Appends "method:currentMillis", separated by "-" from earlier steps; a null method records
     * an empty name. Example: a new message after addTrace("save") then addTrace("requestAPI")
     * holds "save:T1-requestAPI:T2".
     */
    public void addTrace(String method) {
        if (method == null) method = "";
        if (trace == null) {
            trace = method + ":" + System.currentTimeMillis();
        } else {
            trace = trace + "-" + method + ":" + System.currentTimeMillis();
        }
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }
}
