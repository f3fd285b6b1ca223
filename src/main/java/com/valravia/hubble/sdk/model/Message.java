/*
 * Represents one statistics event, which is stored as a database row, passed between processes as
 * a `Parcelable`, and encrypted for upload. App and user details are copied from an `AppInfo` by
 * `setAppInfo`. Custom and extra parameters are stored as JSON strings. `aesString` combines them
 * with the current `SystemInfo` into one JSON object and encrypts it. The DAO methods work only
 * after `__setDaoSession` has attached a session.
 */
package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.mananger.InstallIdManager;
import com.valravia.hubble.sdk.utils.AESUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.json.JSONObject;

/**
 * 数据库db数据表Message的数据模型
 */
public class Message implements Parcelable {

    /**
     * Hyphen-separated `tag:millis` steps appended by `addTrace`. It is sent as the "trace" field.
     */
    private String trace;

    private String eventId;

    private String bizName;

    /**
     * Database key. It is not written to the parcel, and `equals` and `hashCode` depend on it
     * alone.
     */
    private Long id;

    /**
     * Sent as "event_time". `mHaboTime` below is sent separately as "habo_time".
     */
    private long mTime;

    private long mHaboTime;

    private String mEventType;

    /**
     * JSON text. `aesString` inserts it raw as "event_attr", not as a quoted string.
     */
    private String mCustomParam;

    private String mAppVersion;

    private String mAppChannel;

    private String mUseerId;

    private String mUserCityId;

    private String mUserLongitude;

    private String mUserLatitude;

    private String mUserRole;

    private String mAppType;

    private String mDevicePlatform;

    /**
     * Holds `AppInfo.environment` converted to text, and is sent as "app_test".
     */
    private String mEnvironment;

    /**
     * Sent as "retry" in decimal text.
     */
    private int mRetry;

    /**
     * JSON map whose entries `aesString` adds as top-level fields of the upload body.
     */
    private String mExtraParam;

    /**
     * Sent as "req_idx" and shown by `simpleString` for log lines.
     */
    private long mIdx;


    /**
     * One `Gson` instance shared by every message for all conversions to and from JSON.
     */
    private static Gson gson = GsonUtil.getGson();

    /**
     * Sets every persisted field, including `id`, which the no-argument and parcel constructors
     * leave null.
     */
    public Message(Long id, long mTime, long mHaboTime, String mEventType, String mCustomParam, String mAppVersion,
                   String mAppChannel, String mUseerId, String mUserCityId, String mUserLongitude,
                   String mUserLatitude, String mUserRole, String mAppType, String mDevicePlatform,
                   String mEnvironment, int mRetry, String mExtraParam, long mIdx, String trace, String eventId, String bizName) {
        this.id = id;
        this.mTime = mTime;
        this.mHaboTime = mHaboTime;
        this.mEventType = mEventType;
        this.mCustomParam = mCustomParam;
        this.mAppVersion = mAppVersion;
        this.mAppChannel = mAppChannel;
        this.mUseerId = mUseerId;
        this.mUserCityId = mUserCityId;
        this.mUserLongitude = mUserLongitude;
        this.mUserLatitude = mUserLatitude;
        this.mUserRole = mUserRole;
        this.mAppType = mAppType;
        this.mDevicePlatform = mDevicePlatform;
        this.mEnvironment = mEnvironment;
        this.mRetry = mRetry;
        this.mExtraParam = mExtraParam;
        this.mIdx = mIdx;
        this.trace = trace;
        this.eventId = eventId;
        this.bizName = bizName;
    }

    /**
     * A null `AppInfo` leaves the message unchanged. Otherwise the app and user fields, including
     * `bizName`, are overwritten, with nulls copied through. For example, environment 1 becomes
     * "1", and a null platform stays null.
     */
    public void setAppInfo(AppInfo appCallInfo) {
        if (appCallInfo != null) {
            mAppVersion =appCallInfo.version;
            mAppChannel = appCallInfo.channel;
            mUseerId = appCallInfo.userId;
            mUserCityId = appCallInfo.cityId;
            mUserLongitude = appCallInfo.longitude;
            mUserLatitude = appCallInfo.latitude;
            mUserRole = appCallInfo.userRole;

            mAppType =appCallInfo.type;
            mEnvironment = String.valueOf(appCallInfo.environment);
            mDevicePlatform = appCallInfo.devicePlatform != null ? appCallInfo.devicePlatform.getValue() : null;
            bizName = appCallInfo.bizName;
        }
    }


    public Message() {
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them; any change in one must be
     * made in both. The `id` and DAO session do not cross, so a copy has no database identity.
     */
    protected Message(Parcel in) {
        mTime = in.readLong();
        mHaboTime = in.readLong();
        mEventType = in.readString();
        mCustomParam = in.readString();
        mAppVersion = in.readString();
        mAppChannel = in.readString();
        mUseerId = in.readString();
        mUserCityId = in.readString();
        mUserLongitude = in.readString();
        mUserLatitude = in.readString();
        mUserRole = in.readString();
        mAppType = in.readString();
        mDevicePlatform = in.readString();
        mEnvironment = in.readString();
        mRetry = in.readInt();
        mExtraParam = in.readString();
        mIdx = in.readLong();
        trace = in.readString();
        eventId = in.readString();
        bizName = in.readString();
    }

    /**
     * @param params 自定义参数，值为null时写入"null"
     */
    public void setParam(HashMap<String, String> params) {
        // A null or empty map leaves `mCustomParam` as it was.
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (entry.getValue() == null) {
                    // Writes the string "null" into the caller's own map. This only replaces the
                    // value of an existing key, so the iteration continues without a structural
                    // change.
                    params.put(entry.getKey(), "null");
                }
            }
            mCustomParam = gson.toJson(params);
        }
    }


    /**
     * @param params 自定义参数
     */
    public void setJsonCustomParam(JSONObject params) {
        // Keeps the JSON text unchanged; a null object is ignored.
        if(params!=null){
            mCustomParam=params.toString();
        }
    }

    /**
     * @param params 扩展参数
     */
    public void setExtraParam(HashMap<String, String> params) {
        // Unlike `setParam`, an empty map is still stored, as "{}".
        if (params != null) {
            mExtraParam = gson.toJson(params);
        }
    }

    public void setEventType(String eventType) {
        this.mEventType = eventType;
    }

    /**
     * Builds the JSON by hand so that "event_attr" can be embedded raw, then encrypts the text
     * with `AESUtil` under the key from `AESUtil.getKey()`. When `SystemInfo` is null, device
     * fields fall back to "", "0" or "false". Order: fixed fields, then extra parameters, then the
     * trailing comma is removed.
     */
    public String aesString() throws Exception {

        SystemInfo info = HubbleStatisticsSDK.getSystemInfo();
        StringBuilder body = new StringBuilder();
        body.append("{");
        append("event_type", mEventType, body);
        append("event_time", String.valueOf(mTime), body);
        append("habo_time", String.valueOf(mHaboTime), body);
        append("event_attr", mCustomParam, body);
        append("device_id", info != null ? info.deviceId : "", body);
        // With no `SystemInfo`, this field is just "Android".
        append("device_os", "Android" + (info != null ? info.version : ""), body);
        append("device_platform", mDevicePlatform, body);
        append("device_model", info != null ? info.deviceModel : "", body);
        append("resolution", info != null ? info.resolution : "", body);
        append("density", info != null ? String.valueOf(info.density) : "0", body);
        append("root", info != null ? String.valueOf(info.root) : "false", body);
        append("cpu_abi", info != null ? info.cpu_abi : "", body);
        append("cpu_abi2", info != null ? info.cpu_abi2 : "", body);
        append("language", info != null ? info.language : "", body);
        append("app_size", info != null ? info.app_size : "", body);
        append("net_status", NetworkUtil.getCurrentNetwork(), body);
        append("app_type", mAppType, body);
        append("app_terminal", "Android", body);
        append("app_version", mAppVersion, body);
        append("app_channel", mAppChannel, body);
        append("app_test", mEnvironment, body);
        append("user_role", mUserRole, body);
        append("user_id", mUseerId, body);
        append("user_city_id", mUserCityId, body);
        append("user_longitude", mUserLongitude, body);
        append("user_latitude", mUserLatitude, body);
        append("retry", String.valueOf(mRetry), body);
        append("req_idx", String.valueOf(mIdx), body);
        append("aid", info != null ? info.aid : "", body);
        append("did", info != null ? info.did : "", body);
        append("oaid", info != null ? info.oaid : "", body);
        append("imei", info != null ? info.imei : "", body);
        append("uuid", info != null ? info.uuid : "", body);
        append("trace", trace, body);
        append("eventId", eventId, body);
        append("name", bizName, body);
        // The install id is read at the moment of encoding, not stored in the message.
        append("habo_install_id", String.valueOf(InstallIdManager.getInstance().getInstallId()), body);
        if (mExtraParam != null) {
            try {
                // Values are parsed as `Object`, so numbers and nested objects are written back as
                // JSON rather than as strings. If parsing throws, the extras are left out but the
                // fixed fields are still sent.
                HashMap<String, Object> extraParams = gson.fromJson(mExtraParam, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                if (extraParams != null && extraParams.size() > 0) {
                    for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                        body.append(gson.toJson(entry.getKey()));
                        body.append(":");
                        body.append(gson.toJson(entry.getValue()));
                        body.append(",");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
        // Each `append` and each extra entry ends with a comma, and at least the fixed fields were
        // always added, so the last character is always a comma here.
        body.deleteCharAt(body.length() - 1);
        body.append("}");

        String orgBody = body.toString();
        return AESUtil.encode(AESUtil.getKey(), orgBody);
    }

    /**
     * 追加一个键值对；event_attr按原始JSON写入（为null时写入null），其余值加引号并转义
     */
    private void append(String key, String value, StringBuilder builder) {
        // A null quoted value becomes empty, e.g. "user_id":"".
        builder.append("\"" + key + "\"");
        builder.append(":");
        // "event_attr" is written without quotes, so it must already be valid JSON. For example,
        // {"a":"1"} stays an object, and null gives "event_attr":null.
        if ("event_attr".equals(key)) {
            builder.append(value == null ? "null" : value);
        } else {
            // Quoting goes through `Gson`, so quotes and control characters in values are escaped.
            // For example, value 2 gives "retry":"2".
            builder.append(gson.toJson(value == null ? "" : value));
        }
        builder.append(",");
    }


    public long getMTime() {
        return this.mTime;
    }

    public void setMTime(long mTime) {
        this.mTime = mTime;
    }

    public long getMHaboTime() {
        return this.mHaboTime;
    }

    public void setMHaboTime(long mHaboTime) {
        this.mHaboTime = mHaboTime;
    }

    public String getMEventType() {
        return this.mEventType;
    }

    public void setMEventType(String mEventType) {
        this.mEventType = mEventType;
    }

    public String getMCustomParam() {
        return this.mCustomParam;
    }

    public void setMCustomParam(String mCustomParam) {
        this.mCustomParam = mCustomParam;
    }

    public String getMAppVersion() {
        return this.mAppVersion;
    }

    public void setMAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }


    public String getMAppChannel() {
        return this.mAppChannel;
    }

    public void setMAppChannel(String mAppChannel) {
        this.mAppChannel = mAppChannel;
    }

    public String getMUseerId() {
        return this.mUseerId;
    }

    public void setMUseerId(String mUseerId) {
        this.mUseerId = mUseerId;
    }

    public String getMUserCityId() {
        return this.mUserCityId;
    }

    public void setMUserCityId(String mUserCityId) {
        this.mUserCityId = mUserCityId;
    }

    public String getMUserLongitude() {
        return this.mUserLongitude;
    }

    public void setMUserLongitude(String mUserLongitude) {
        this.mUserLongitude = mUserLongitude;
    }

    public String getMUserLatitude() {
        return this.mUserLatitude;
    }

    public void setMUserLatitude(String mUserLatitude) {
        this.mUserLatitude = mUserLatitude;
    }

    public String getMUserRole() {
        return this.mUserRole;
    }

    public void setMUserRole(String mUserRole) {
        this.mUserRole = mUserRole;
    }

    public String getMAppType() {
        return this.mAppType;
    }

    public void setMAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    public String getMDevicePlatform() {
        return this.mDevicePlatform;
    }

    public void setMDevicePlatform(String mDevicePlatform) {
        this.mDevicePlatform = mDevicePlatform;
    }

    public String getMEnvironment() {
        return this.mEnvironment;
    }

    public void setMEnvironment(String mEnvironment) {
        this.mEnvironment = mEnvironment;
    }

    public String getMExtraParam() {
        return this.mExtraParam;
    }

    public void setMExtraParam(String mExtraParam) {
        this.mExtraParam = mExtraParam;
    }

    public int getMRetry() {
        return mRetry;
    }

    public void setMRetry(int mRetry) {
        this.mRetry = mRetry;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws `DaoException` unless `__setDaoSession` attached a non-null session. The same
        // check guards `refresh` and `update`.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity, after which the three DAO methods throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores every field except `id`. Two unsaved messages, both with null ids, are
        // equal only when they are the same object.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        return id != null && id.equals(message.id);
    }

    @Override
    public int hashCode() {
        // Returns -1 for every unsaved message, so these messages share one hash bucket until they
        // are given ids.
        return id != null ? id.hashCode() : -1;
    }

    /**
     * Transient, so the DAO session is never serialized with the entity.
     */
    private transient DaoSession daoSession;

    private transient MessageDao myDao;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the parcel constructor field for field.
        dest.writeLong(mTime);
        dest.writeLong(mHaboTime);
        dest.writeString(mEventType);
        dest.writeString(mCustomParam);
        dest.writeString(mAppVersion);
        dest.writeString(mAppChannel);
        dest.writeString(mUseerId);
        dest.writeString(mUserCityId);
        dest.writeString(mUserLongitude);
        dest.writeString(mUserLatitude);
        dest.writeString(mUserRole);
        dest.writeString(mAppType);
        dest.writeString(mDevicePlatform);
        dest.writeString(mEnvironment);
        dest.writeInt(mRetry);
        dest.writeString(mExtraParam);
        dest.writeLong(mIdx);
        dest.writeString(trace);
        dest.writeString(eventId);
        dest.writeString(bizName);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Lists every field except the DAO references.
        return "Message{" +
                "id=" + id +
                ", mTime=" + mTime +
                ", mHaboTime=" + mHaboTime +
                ", mEventType='" + mEventType + '\'' +
                ", mCustomParam='" + mCustomParam + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mAppChannel='" + mAppChannel + '\'' +
                ", mUseerId='" + mUseerId + '\'' +
                ", mUserCityId='" + mUserCityId + '\'' +
                ", mUserLongitude='" + mUserLongitude + '\'' +
                ", mUserLatitude='" + mUserLatitude + '\'' +
                ", mUserRole='" + mUserRole + '\'' +
                ", mAppType='" + mAppType + '\'' +
                ", mDevicePlatform='" + mDevicePlatform + '\'' +
                ", mEnvironment='" + mEnvironment + '\'' +
                ", mRetry=" + mRetry +
                ", mExtraParam='" + mExtraParam + '\'' +
                ", mIdx=" + mIdx +
                ", trace='" + trace + '\'' +
                ", eventId='" + eventId + '\'' +
                ", bizName='" + bizName + '\'' +
                '}';
    }

    /**
     * Short form used in upload logs, showing only the index, event id and time.
     */
    public String simpleString() {
        return "Message(idx=" + mIdx + ", event_id=" + eventId + ", time=" + mTime + ")";
    }

    public long getMIdx() {
        return mIdx;
    }

    public void setMIdx(long mIdx) {
        this.mIdx = mIdx;
    }

    /**
     * A null tag is treated as "". For example, `addTrace("db")` at t1 on an empty trace gives
     * "db:t1", and a later `addTrace("up")` at t2 gives "db:t1-up:t2".
     */
    public void addTrace(String tag) {

        if (tag == null) {
            tag = "";
        }
        if (trace == null) {
            trace = tag + ":" + System.currentTimeMillis();
        } else {
            trace += "-" + tag + ":" + System.currentTimeMillis();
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
