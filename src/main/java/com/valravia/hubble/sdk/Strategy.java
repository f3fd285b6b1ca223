/*
 * Holds the upload settings (report mode, delay and report counts, retry settings), which are
 * built through Builder and passed across process boundaries as a Parcelable.
 */
package com.valravia.hubble.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.model.ReportMode;

public class Strategy implements Parcelable {

    /**
     * Stored as the enum constant's name so that it can be written to a Parcel as a string.
     */
    private String mReportMode; // 上报模式
    private int mDelayCount; // 延迟上限
    private int mReportCount; // 上报上限
    /**
     * Unlike the first three fields, this field and the next have no setters and are fixed at
     * construction.
     */
    private final boolean mIsSupportRetry; // 是否支持重试
    private final int mRetryTimes; // 重试次数

    public Strategy(Builder builder) {
        this.mReportMode = builder.mReportMode;
        this.mDelayCount = builder.mDelayCount;
        this.mReportCount = builder.mReportCount;
        this.mIsSupportRetry = builder.mIsSupportRetry;
        this.mRetryTimes = builder.mRetryTimes;
    }

    /**
     * ReportMode.valueOf throws on null, as when the Builder's setReportMode was never called, and
     * on a name with no matching constant, which setReportMode(String) does not check.
     */
    public ReportMode getReportMode() {
        return ReportMode.valueOf(mReportMode);
    }

    public void setReportMode(String reportMode) {
        mReportMode = reportMode;
    }

    public int getDelayCount() {
        return mDelayCount;
    }

    public void setDelayCount(int delayCount) {
        mDelayCount = delayCount;
    }

    /**
     * MessageHandler.getEnableUploadMessages uses this as the largest number of messages returned
     * for one upload batch.
     */
    public int getReportCount() {
        return mReportCount;
    }

    public void setReportCount(int reportCount) {
        mReportCount = reportCount;
    }

    public boolean isSupportRetry() {
        return mIsSupportRetry;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public static class Builder {

        private String mReportMode;
        private int mDelayCount;
        private int mReportCount;
        private boolean mIsSupportRetry;
        private int mRetryTimes;

        public Builder setReportMode(ReportMode mode) {
            this.mReportMode = mode.name();
            return this;
        }

        public Builder setDelayCount(int delayCount) {
            this.mDelayCount = delayCount;
            return this;
        }

        public Builder setReportCount(int reportCount) {
            this.mReportCount = reportCount;
            return this;
        }

        public Builder supportRetry(boolean isSupportRetry) {
            this.mIsSupportRetry = isSupportRetry;
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            this.mRetryTimes = retryTimes;
            return this;
        }

        public Strategy build() {
            return new Strategy(this);
        }
    }

    /**
     * The defaults are wifiRealTime mode, retry on with 1 retry, a delay count of 5 and a report
     * count of 20, so an upload batch holds at most 20 messages.
     */
    public static Strategy getDfeConfig() {
        return new Strategy.Builder()
                .setReportMode(ReportMode.wifiRealTime)
                .supportRetry(true)
                .setDelayCount(5)
                .setReportCount(20)
                .setRetryTimes(1)
                .build();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other misreads every later field. The retry flag comes back from a byte that is 1 for
     * true and 0 for false.
     */
    protected Strategy(Parcel in) {
        mReportMode = in.readString();
        mDelayCount = in.readInt();
        mReportCount = in.readInt();
        mIsSupportRetry = in.readByte() != 0;
        mRetryTimes = in.readInt();
    }

    public static final Creator<Strategy> CREATOR = new Creator<Strategy>() {
        @Override
        public Strategy createFromParcel(Parcel in) {
            return new Strategy(in);
        }

        @Override
        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mReportMode);
        parcel.writeInt(mDelayCount);
        parcel.writeInt(mReportCount);
        parcel.writeByte((byte) (mIsSupportRetry ? 1 : 0));
        parcel.writeInt(mRetryTimes);
    }
}
