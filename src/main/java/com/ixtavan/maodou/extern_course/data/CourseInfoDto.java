/*
 * Holds one course's descriptive fields and moves them between Android components as a Parcelable,
 * and through Java serialization via Serializable. writeToParcel and the protected Parcel
 * constructor form a matched pair: each writes or reads the same fields in the same order with the
 * same types, and CREATOR lets the framework rebuild instances through that constructor. Fields
 * outside that pair keep only their initializer values after a Parcel round trip.
 */
package com.ixtavan.maodou.extern_course.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CourseInfoDto implements Parcelable, DataModel, Serializable {
    
    /**
     * These five fields are never written to the Parcel, so an instance rebuilt from one gets 1
     * and -1 from these initializers; Java serialization does carry them because they are
     * non-transient instance fields.
     */
    private int version = 1;
    private long startTime = -1;
    private long endTime = -1;
    private long createTime = -1;
    private int progress = -1;

    /**
     * The defaults are static and non-final, so they are shared by every instance and carried by
     * neither Parcel nor serialization.
     */
    public static int defaultStatus = 1;

    public static int defaultCount = 0;

    public static int defaultLevel = 1;

    public static int defaultScore = 0;

    public int courseId;
    private int subjectId;
    private int gradeId;
    private String title;
    private String coverUrl;
    private String description;
    private int lessonCount;
    private int questionCount;
    private String teacherName;
    private String teacherAvatar;
    private int durationMinutes;
    private int sortIndex;
    private String resourceUrl;
    private long fileSize;
    private String outlineUrl;

    private String summary;

    private int isFree;
    private int isFinished;
    private int isLocked;
    private int isRecommended;
    private int isNew;

    private String tagName;
    private String tagColor;

    private String extraInfo;

    private long expireTime;
    private String shareUrl;

    private String remark;

    public CourseInfoDto() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel layout. The Parcel constructor must read the same fields
        // in this order with matching types, so a new field goes in at the same position in both.
        dest.writeInt(courseId);
        dest.writeInt(subjectId);
        dest.writeInt(gradeId);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(description);

        dest.writeInt(lessonCount);
        dest.writeInt(questionCount);
        dest.writeString(teacherName);
        dest.writeString(teacherAvatar);

        dest.writeInt(durationMinutes);
        dest.writeInt(sortIndex);
        dest.writeString(resourceUrl);
        // fileSize is written as a long; reading it back with readInt would shift every field read
        // after it.
        dest.writeLong(fileSize);
        dest.writeString(outlineUrl);

        dest.writeString(summary);

        dest.writeInt(isFree);
        dest.writeInt(isFinished);
        dest.writeInt(isLocked);
        dest.writeInt(isRecommended);
        dest.writeInt(isNew);

        dest.writeString(tagName);
        dest.writeString(tagColor);
        dest.writeString(extraInfo);

        // expireTime is also a long and must be read with readLong at this same position.
        dest.writeLong(expireTime);
        dest.writeString(shareUrl);
        dest.writeString(remark);
    }

    /**
     * Field initializers run before this body, which is why version, startTime and the other
     * fields not parceled come back at their initial values.
     */
    protected CourseInfoDto(Parcel in) {
        courseId = in.readInt();
        subjectId = in.readInt();
        gradeId = in.readInt();
        title = in.readString();
        coverUrl = in.readString();
        description = in.readString();

        lessonCount = in.readInt();
        questionCount = in.readInt();
        teacherName = in.readString();
        teacherAvatar = in.readString();

        durationMinutes = in.readInt();
        sortIndex = in.readInt();
        resourceUrl = in.readString();
        fileSize = in.readLong();
        outlineUrl = in.readString();

        summary = in.readString();

        isFree = in.readInt();
        isFinished = in.readInt();
        isLocked = in.readInt();
        isRecommended = in.readInt();
        isNew = in.readInt();

        tagName = in.readString();
        tagColor = in.readString();
        extraInfo = in.readString();

        expireTime = in.readLong();
        shareUrl = in.readString();
        remark = in.readString();
    }

    /**
     * The framework calls createFromParcel to unparcel a single instance and newArray when it
     * needs a typed array.
     */
    public static final Creator<CourseInfoDto> CREATOR = new Creator<CourseInfoDto>() {
        @Override
        public CourseInfoDto createFromParcel(Parcel in) {
            return new CourseInfoDto(in);
        }

        @Override
        public CourseInfoDto[] newArray(int size) {
            return new CourseInfoDto[size];
        }
    };
}
