/*
 * Holds one performance event as a database entity that can also be parcelled and serialized for
 * upload. Its fields are filled by the long constructor, by PerformanceMsgWrapper through the
 * setters, or from AppInfo through setAppInfo. addTrace appends timestamped steps as the message
 * moves through the pipeline. aesString builds a flat JSON object that mixes the stored fields
 * with live device data, the current network and the install id, then encrypts it with AESUtil.
 * The delete, refresh and update helpers work only after __setDaoSession has attached a session,
 * and equality and hashing use the database id alone.
 */
package com.valravia.hubble.sdk.shunt.performance;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.PerformanceMsgDao;
import com.valravia.hubble.sdk.mananger.InstallIdManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.utils.AESUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

public class PerformanceMsg implements Parcelable {

    /**
     * Boxed so that null can mean no id has been assigned. equals and hashCode depend entirely on
     * this value.
     */
    private Long id;
    /**
     * Travels through the Parcel and the constructor but is not part of the uploaded JSON;
     * PMessageHandler exposes it as text.
     */
    private long idx;
    private String eventId;
    /**
     * A dash-separated chain of name:millis steps built by addTrace, for example "a:1000-b:1005".
     */
    private String trace;
    private String bizName;
    private long time;
    /**
     * Uploaded under the key habo_time.
     */
    private long hubbleTime;
    private String eventType;

    /**
     * Inserted without quotes under event_attr, so it must be valid JSON text for the uploaded
     * object to parse.
     */
    private String customParam;     // Json 格式

    private String appVersion;
    private String appChannel;
    private String userId;
    private String userCityId;
    private String userLongitude;
    private String userLatitude;
    private String userRole;
    private String appType;
    private String devicePlatform;
    private String environment;
    private int retry;
    /**
     * Parsed as a JSON object in aesString, and each entry is written at the top level of the
     * upload object next to the fixed keys.
     */
    private String extraParam;      //除了系统数据外，其他新增字段，上传时候自动拼接

    /**
     * The parameters come in a different order from the field declarations, with idx, trace,
     * eventId and bizName last. Callers must follow this parameter order.
     */
    public PerformanceMsg (Long id, long time, long hubbleTime, String eventType, String customParam, String appVersion, String appChannel, String userId, String userCityId
            , String userLongitude, String userLatitude, String userRole, String appType, String devicePlatform, String environment, int retry, String extraParam, long idx, String trace, String eventId, String bizName) {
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

    public PerformanceMsg() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the leading byte says
     * whether an id follows. A field added to one method must be added at the same position in the
     * other, or every later value shifts.
     */
    protected PerformanceMsg(Parcel in) {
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
     * Required by Parcelable so that Android can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<PerformanceMsg> CREATOR = new Creator<PerformanceMsg>() {
        @Override
        public PerformanceMsg createFromParcel(Parcel in) {
            return new PerformanceMsg(in);
        }

        @Override
        public PerformanceMsg[] newArray(int size) {
            return new PerformanceMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte precedes id because a Parcel long cannot be null: 0 means null, and 1 means
        // a long follows.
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getHubbleTime() {
        return this.hubbleTime;
    }

    public void setHubbleTime(long hubbleTime) {
        this.hubbleTime = hubbleTime;
    }

    public String getEventType() {
        return this.eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCustomParam() {
        return this.customParam;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppChannel() {
        return this.appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCityId() {
        return this.userCityId;
    }

    public void setUserCityId(String userCityId) {
        this.userCityId = userCityId;
    }

    public String getUserLongitude() {
        return this.userLongitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.userLongitude = userLongitude;
    }

    public String getUserLatitude() {
        return this.userLatitude;
    }

    public void setUserLatitude(String userLatitude) {
        this.userLatitude = userLatitude;
    }

    public String getUserRole() {
        return this.userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getAppType() {
        return this.appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getDevicePlatform() {
        return this.devicePlatform;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public String getEnvironment() {
        return this.environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public int getRetry() {
        return this.retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getExtraParam() {
        return this.extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public long getIdx() {
        return this.idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    /**
     * A null AppInfo leaves every field unchanged. environment becomes the String.valueOf text of
     * the AppInfo value. devicePlatform becomes null when AppInfo has none, and otherwise takes
     * its getValue().
     */
    public void setAppInfo(AppInfo appInfo) {
        if (appInfo != null) {
            appVersion = appInfo.version;
            appChannel = appInfo.channel;
            userId = appInfo.userId;
            userCityId = appInfo.cityId;
            userLongitude = appInfo.longitude;
            userLatitude = appInfo.latitude;
            userRole = appInfo.userRole;
            appType = appInfo.type;
            environment = String.valueOf(appInfo.environment);
            devicePlatform = appInfo.devicePlatform != null ? appInfo.devicePlatform.getValue() : null;
            bizName = appInfo.bizName;
        }
    }

    /** Convenient call for the DAO's delete. Entity must be attached to an entity context. */
    public void delete() {
        // Each of delete, refresh and update throws DaoException until __setDaoSession has been
        // called with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for the DAO's refresh. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for the DAO's update. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, so the later DAO helpers throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPerformanceMsgDao() : null;
    }

    /**
     * writeToParcel does not write these, so a parcelled copy arrives detached from any session.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PerformanceMsgDao myDao;

    /**
     * Appends key:value pairs, each followed by a comma, trims the final comma, closes the brace
     * and encrypts the text with the key from AESUtil.getKey(). When HubbleStatisticsSDK has no
     * SystemInfo, device fields fall back to empty text, with density set to "0" and root set to
     * "false". The device data, network state and install id are read live on each call, so two
     * calls on the same message can give different output.
     */
    public String aesString() throws Exception {
        SystemInfo systemInfo = HubbleStatisticsSDK.getSystemInfo();
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        append("event_type", eventType, builder);
        append("event_time", String.valueOf(time), builder);
        append("habo_time", String.valueOf(hubbleTime), builder);
        appendCustom(customParam, builder);
        append("device_id", systemInfo != null ? systemInfo.deviceId : "", builder);
        // With no SystemInfo this yields plain "Android". Otherwise the version is joined with no
        // space; for example, a version of 10 gives "Android10".
        append("device_os", "Android" + (systemInfo != null ? systemInfo.version : ""), builder);
        append("device_platform", devicePlatform, builder);
        append("device_model", systemInfo != null ? systemInfo.deviceModel : "", builder);
        append("resolution", systemInfo != null ? systemInfo.resolution : "", builder);
        append("density", systemInfo != null ? String.valueOf(systemInfo.density) : "0", builder);
        append("root", systemInfo != null ? String.valueOf(systemInfo.root) : "false", builder);
        append("cpu_abi", systemInfo != null ? systemInfo.cpu_abi : "", builder);
        append("cpu_abi2", systemInfo != null ? systemInfo.cpu_abi2 : "", builder);
        append("language", systemInfo != null ? systemInfo.language : "", builder);
        append("app_size", systemInfo != null ? systemInfo.app_size : "", builder);
        append("net_status", NetworkUtil.getCurrentNetwork(), builder);
        append("app_type", appType, builder);
        append("app_terminal", "Android", builder);
        append("app_version", appVersion, builder);
        append("app_channel", appChannel, builder);
        append("app_test", environment, builder);
        append("user_role", userRole, builder);
        append("user_id", userId, builder);
        append("user_city_id", userCityId, builder);
        append("user_longitude", userLongitude, builder);
        append("user_latitude", userLatitude, builder);
        append("retry", String.valueOf(retry), builder);
        append("aid", systemInfo != null ? systemInfo.aid : "", builder);
        append("did", systemInfo != null ? systemInfo.did : "", builder);
        append("oaid", systemInfo != null ? systemInfo.oaid : "", builder);
        append("imei", systemInfo != null ? systemInfo.imei : "", builder);
        append("uuid", systemInfo != null ? systemInfo.uuid : "", builder);

        append("trace", trace, builder);
        append("eventId", eventId, builder);
        append("name", bizName, builder);
        append("habo_install_id", String.valueOf(InstallIdManager.getInstance().getInstallId()), builder);

        if (extraParam != null) {
            try {
                // Keys and values pass through Gson, so they are quoted and escaped, unlike the
                // fixed fields. Numbers parsed into Object come back as doubles, so an extra value
                // of 1 is written as 1.0.
                HashMap<String, Object> map = GsonUtil.getGson().fromJson(extraParam, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                if (extraParam != null && map.size() > 0) {
                    for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                        builder.append(GsonUtil.getGson().toJson(stringObjectEntry.getKey()));
                        builder.append(":");
                        builder.append(GsonUtil.getGson().toJson(stringObjectEntry.getValue()));
                        builder.append(",");
                    }
                }
            } catch (Exception e) {
                // When the text fails to parse, the error is reported to Bugly and no extra
                // entries are added; the fixed fields are still sent.
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }

        // 去掉末尾多余的逗号
        builder.deleteCharAt(builder.length() - 1);
        // The comma removed just before this line always exists, because every pair written above
        // ends with one.
        builder.append("}");
        String key = AESUtil.getKey();
        return AESUtil.encode(key, builder.toString());
    }

    @Override
    public String toString() {
        // Labels customParam as params and gives the time fields an m prefix. User and device
        // fields are left out.
        return "PerformanceMsg{" +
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
     * A short form for logs that shows only idx, eventId and time.
     */
    public String simpleString() {
        return "PerformanceMsg(" +
                "idx=" + idx +
                ", event_id=" + eventId +
                ", time=" + time  +
                ')';
    }

    /**
     * Writes the value without surrounding quotes so that its JSON nests as the value of
     * event_attr. A null value becomes empty text.
     */
    private void appendCustom(String value, StringBuilder builder) {
        builder.append("\"");
        builder.append("event_attr");
        builder.append("\"");
        builder.append(":");
        builder.append("" + (value == null ? "" : value));
        builder.append(",");
    }

    /**
     * Places the value between quotes exactly as it is, with no escaping, and turns null into
     * empty text. Each pair ends with a comma that aesString trims at the end.
     */
    private void append(String key, String value, StringBuilder builder) {
        builder.append("\"");
        builder.append(key);
        builder.append("\"");
        builder.append(":");
        builder.append("\"");
        builder.append((value == null ? "" : value));
        builder.append("\"");
        builder.append(",");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PerformanceMsg that = (PerformanceMsg) o;

        // Messages are equal only when this one has a non-null id equal to the other's id. Two
        // messages without ids are never equal unless they are the same object.
        return this.id != null && this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Matches equals: every message without an id hashes to -1.
        if (id != null) {
            return id.hashCode();
        }
        return -1;
    }

    /**
     * 向消息中添加链路轨迹信息
     * @param tag 轨迹节点名
     */
    public void addTrace(String tag) {
        // A null tag is recorded as an empty name. With no trace yet, addTrace("a") at 1000 ms
        // gives "a:1000"; a later addTrace("b") at 1005 ms gives "a:1000-b:1005".
        String name = (tag == null) ? "" : tag;
        if (trace == null) {
            this.trace = name + ":" + System.currentTimeMillis();
        } else {
            this.trace = trace + "-" + name + ":" + System.currentTimeMillis();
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
