package com.baijiahulian.maodou.course.v3

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One session of a course part: its questions in the order they are played and the videos the
 * questions sit on. type is the session type registered in QuestionConfig.initSessionType.
 * Screens hand it on as Serializable (the picture-book and extension screens) or as Parcelable
 * (the work result screens read it with getParcelableExtra); as a Parcelable it travels serialized.
 */
class Session : Serializable, Parcelable {
    var id: Int = 0
    var courseId: Int = 0
    var type: Int = 0
    var name: String = ""
    var opusId: Int = 0
    var info: SessionInfo = SessionInfo()
    var videoInfo: VideoInfo = VideoInfo()
    /** A guide session's picture and voice (the review recite shows them before recording). */
    var content: SessionContent = SessionContent()
    var questions: MutableList<Question> = mutableListOf()

    override fun toString(): String = "Session(id=$id, type=$type, name=$name, questions=${questions.size})"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object CREATOR : Parcelable.Creator<Session> {
        override fun createFromParcel(source: Parcel): Session = source.readSerializable() as Session

        override fun newArray(size: Int): Array<Session?> = arrayOfNulls(size)
    }
}

/**
 * The page of a Cocos/H5 session: its id (empty when the session has no page) and the file its
 * page is loaded from.
 */
class SessionInfo : Serializable {
    var id: String = ""
    var url: String = ""
}

/**
 * The videos of a session: the main video, the mv played beside it, and the layouts the screen
 * switches through while the main video plays.
 */
class VideoInfo : Serializable {
    var mainVideoUrl: String = ""
    var mvVideoUrl: String = ""
    /** The main video's id on the VOD service (a trial video plays through its play auth); empty for a plain URL. */
    var vodId: String = ""
    var layoutList: MutableList<PageLayout> = mutableListOf()
}

/**
 * A screen layout from startTime to endTime (ms) of the main video: layoutType 1 dialogue, 2
 * interactive; in the interactive layout the mv source plays at mvPosition (1 right, 2 left, 3
 * centre), looping (loopType 2) or holding its last frame (1). mvState 1 marks a layout whose mv
 * plays again on resume.
 */
class PageLayout : Serializable {
    var type: Int = 0
    var layoutType: Int = 0
    var startTime: Long? = null
    var endTime: Long? = null
    var source: String = ""
    var mvPosition: Int = 0
    var loopType: Int = 0
    var mvState: Int = 0
}

/** The picture and the voice of a guide session. */
class SessionContent : Serializable {
    var imageUrl: String = ""
    var audioUrl: String = ""
}
