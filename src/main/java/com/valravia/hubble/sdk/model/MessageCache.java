/*
 * Holds one analytics event as a row in the local message cache, serving both as a greenDAO entity
 * and as an Android Parcelable. The parcel constructor and writeToParcel move every field in one
 * fixed order, with a presence byte ahead of the nullable id, so the two must be changed together.
 * The active-entity methods delete, refresh and update go through the MessageCacheDao that
 * __setDaoSession takes from its session. Until that call, or after it is called with null, they
 * throw DaoException. MessageCacheWrapper and MessageWrapper copy fields between this row and the
 * in-memory Message.
 */
package com.valravia.hubble.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.MessageCacheDao;

import org.greenrobot.greendao.DaoException;

public class MessageCache implements Parcelable {
    /**
     * String values for the type field; nothing in this class checks type against them, so any
     * string can be stored there.
     */
    public static final String TYPE_ORDINARY = "0";
    public static final String TYPE_PERFORMANCE = "1";
    public static final String TYPE_LIVE = "2";
    // 主键
    private Long id;
    // 数据的事件发生时间（毫秒时间戳）
    private long time;
    // 数据的上报时间（毫秒时间戳）
    private long hubbleTime;
    // 事件类型
    private String eventType;
    // 自定义参数信息，用于描述事件上下文信息
    private String customParam;
    // app 版本信息
    private String appVersion;
    // app 渠道信息
    private String appChannel;
    // 用户 id
    private String userId;
    // 用户个人资料设置的城市Id
    private String userCityId;
    // 用户所在城市经度
    private String userLongitude;
    // 用户所在城市纬度
    private String userLatitude;
    // 用户所在角色信息
    private String userRole;
    // app 类型
    private String appType;
    // 设备类型
    private String devicePlatform;
    // 联网的环境
    private String environment;
    // 是否是找回的数据
    private int retry;
    private String extraParam;
    /**
     * 数据的表类型
     **/
    private String type;
    /**
     * 数据的系列号
     */
    private long idx;

    private String eventId;
    private String bizName;

    /**
     * Rebuilds an instance from a parcel written by writeToParcel, reading each value in exactly
     * the order it was written; adding, removing or reordering a field on one side only shifts
     * every later read onto the wrong bytes. The DAO session is not restored, so a copy made this
     * way stays detached until __setDaoSession is called on it.
     */
    protected MessageCache(final Parcel in) {
        // A zero marker byte means id was null when written and any other value means a long
        // follows, so a null id comes back as null instead of turning into 0.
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
        type = in.readString();
        idx = in.readLong();
        eventId = in.readString();
        bizName = in.readString();
    }

    /**
     * Sets every persisted field in one call. The parameter order puts idx before type, which
     * differs from the parcel order of type then idx, so positional callers must follow this
     * signature and not the parcel layout.
     */
    public MessageCache(Long id, long time, long hubbleTime, String eventType,
            String customParam, String appVersion, String appChannel, String userId,
            String userCityId, String userLongitude, String userLatitude,
            String userRole, String appType, String devicePlatform,
            String environment, int retry, String extraParam, long idx,
            String type, String eventId, String bizName) {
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
        this.type = type;
        this.eventId = eventId;
        this.bizName = bizName;
    }

    /**
     * Leaves every field at its default: id null, the long and int fields 0, strings null, and no
     * DAO attached. MessageCacheWrapper builds on it and then fills the fields through setters.
     */
    public MessageCache() {
    }

    /**
     * Writes the fields in the same order the parcel constructor reads them. For example a row
     * with id 7 writes byte 1 then long 7, while a row with no id writes only byte 0, and the
     * reader uses that byte to decide whether to read a long.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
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
        dest.writeString(type);
        dest.writeLong(idx);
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so calling delete on an instance built directly or
        // restored from a parcel fails here with DaoException rather than with a
        // NullPointerException.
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
        // Same attachment check as delete; refresh reloads this entity's fields from the database
        // through the DAO.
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
        // Same attachment check; update writes the current field values back through the DAO, so
        // the setters must be called before it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays; createFromParcel
     * delegates to the protected parcel constructor.
     */
    public static final Creator<MessageCache> CREATOR = new Creator<MessageCache>() {
        @Override
        public MessageCache createFromParcel(final Parcel in) {
            return new MessageCache(in);
        }

        @Override
        public MessageCache[] newArray(final int size) {
            return new MessageCache[size];
        }
    };

    /**
     * Zero signals that the parcel holds no file descriptors, which fits because every field is a
     * primitive or a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageCacheDao myDao;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeps the session and derives myDao from it; a null session also clears myDao, which
        // detaches the entity so delete, refresh and update throw again. Both fields are transient
        // and are not written to the parcel.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMessageCacheDao() : null;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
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
