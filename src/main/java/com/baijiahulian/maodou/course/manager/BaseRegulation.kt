package com.baijiahulian.maodou.course.manager

import com.baijiahulian.maodou.course.v3.PoetryAndPaintMapBean

/**
 * What a question view needs of its question, parsed from the question's contents, options and
 * timestamps by QRegulationManager. The factory builds one per question type through the
 * no-argument constructor (QuestionConfig registers the class with the view). Timestamps are ms
 * of the session video; -1 when the question has none.
 */
open class BaseRegulation {
    var questionType: QuestionType? = null
    var qTypeId: Int = 0
    var questionId: Int = 0
    var courseId: Int = 0
    var sessionId: Int = 0
    var timestamp: Long = -1

    override fun toString(): String =
        "${javaClass.simpleName}(qTypeId=$qTypeId, questionId=$questionId, timestamp=$timestamp)"

    /** Follow-read of a poem line shown on the screen. */
    open class RReadPoem : BaseRegulation() {
        var audio: String = ""
        var text: String = ""
        var image: String = ""
        var json: String = ""
        var totalDuration: Double = 0.0

        /** The answer is handed in at the question's timestamp. */
        val time: Long
            get() = timestamp
    }

    /** A question answered aloud; with a board its text is shown on a board. */
    open class RVoice : BaseRegulation() {
        var audio: String = ""
        var text: String = ""
        var image: String = ""
        var hasImage: Boolean = false
        var totalDuration: Double = 0.0
        var videoState: Int = 0
        var startTimestamp: Long = -1
        var readyTimestamp: Long = -1
        var isReady: Boolean = false
        var isTextMode: Boolean = false
        var isNoBoardMode: Boolean = false
        var boardBackgroundType: BoardBackgroundType = BoardBackgroundType.TYPE_NOBOARD_NOBG

        /** A board shows the question's text. */
        fun hasBoard(): Boolean = text.isNotEmpty()

        /** The board background is the question's image. */
        fun hasBoardBg(): Boolean = image.isNotEmpty()

        /** 1: the question is played over the video without a board. */
        fun getMode(): Int = videoState

        /** On a board the answer is handed in at the question's timestamp. */
        val boardTime: Long
            get() = timestamp

        /** Without a board the question waits for its ready time when it has one. */
        val noBoardTime: Long
            get() = if (isReady) readyTimestamp else timestamp
    }

    /** Single choice with the stem on a board; the option at position 1 is right. */
    open class RChoiceHasBoard : BaseRegulation() {
        var audio: String = ""
        var text: String = ""
        var image: String = ""
        var hasCover: Boolean = false
        var isTextMode: Boolean = false
        var isSelectMode: Boolean = false
        var correctAnswer: String = ""
        var selectTexts: List<String> = emptyList()
        var selectAudios: List<String> = emptyList()
        var selectImages: List<String> = emptyList()

        val time: Long
            get() = timestamp
    }

    /** Single choice over the video; the option at position 1 is right. */
    open class RChoiceNoBoard : BaseRegulation() {
        var audio: String = ""
        var text: String = ""
        var image: String = ""
        var imageMask: String = ""
        var hasCover: Boolean = false
        var isTextMode: Boolean = false
        var isSelectMode: Boolean = false
        var subject: Int = 0
        var isSubjectTwo: Boolean = false
        var totalDuration: Int = 0
        var startTimestamp: Long = 0
        var readyTimestamp: Long = 0
        var correctText: String = ""
        var selectTexts: List<String> = emptyList()
        var selectAudios: List<String> = emptyList()
        var selectImages: List<String> = emptyList()
        var unselectImages: List<String> = emptyList()

        /** The answer is handed in when the countdown starts, else at the question's timestamp. */
        fun getTime(): Long = if (startTimestamp > 0) startTimestamp else timestamp
    }

    /** Read a character aloud, picking it among the options. */
    open class RReadWord : BaseRegulation() {
        var audio: String = ""
        var text: String = ""
        var image: String = ""
        var hasCover: Boolean = false
        var isTextMode: Boolean = false
        var isNoBoardMode: Boolean = false
        var isReady: Boolean = false
        var startTimestamp: Long = -1
        var readyTimestamp: Long = -1
        var correctText: String = ""
        var correctAudio: String = ""
        var selectTexts: List<String> = emptyList()
        var selectAudios: List<String> = emptyList()
        var selectImages: List<String> = emptyList()
        var boardBackgroundType: BoardBackgroundType = BoardBackgroundType.TYPE_NOBOARD_NOBG

        fun hasBoard(): Boolean = text.isNotEmpty()

        fun hasBoardBg(): Boolean = image.isNotEmpty()

        fun getMode(): Int = 0

        fun getTime(): Long = timestamp
    }

    /** Learn a character: hear it and see it. */
    open class RLearnWord : BaseRegulation() {
        var audio: String = ""
        var text: String = ""
        var correctText: String = ""
        var correctAudio: String = ""
        var selectTexts: List<String> = emptyList()
        var selectAudios: List<String> = emptyList()
        var selectImages: List<String> = emptyList()

        fun getTime(): Long = timestamp
    }

    /** Write a character by tracing it. */
    open class RWriteWord : BaseRegulation() {
        var text: String = ""

        fun getTime(): Long = timestamp
    }

    /** Pop bubbles while the audio plays. */
    open class RBubble : BaseRegulation() {
        var audio: String = ""

        fun getTime(): Long = timestamp
    }

    /** Clap hands at the question's time. */
    open class RHitHand : BaseRegulation() {
        fun getTime(): Long = timestamp
    }

    /** A light interaction: an animation at a place on the video that the child taps. */
    open class RLightInter : BaseRegulation() {
        var stopTimestamp: Long = -1
        var positionX: Int = 0
        var positionY: Int = 0
        var width: Int = 0
        var height: Int = 0
        var attentionAnim: String = ""
        var loopAnim: String = ""
        var finishAnim: String = ""
        var voice: String = ""
        var isNeedMask: Boolean = false

        fun getTime(): Long = timestamp
    }

    /** Cocos long-press game. */
    open class RLongPress : BaseRegulation() {
        fun getTime(): Long = timestamp
    }

    /** Cocos pull game. */
    open class RPullPress : BaseRegulation() {
        fun getTime(): Long = timestamp
    }

    /** Cocos bird game, its page from resource. */
    open class RBrid : BaseRegulation() {
        var resource: String = ""

        fun getTime(): Long = timestamp
    }

    /** Follow-read lines of a poem into the camera, beside the video. */
    open class RVideoReadPoem : BaseRegulation() {
        var json: String = ""
        var audio: String = ""
        var text: String = ""
        var wrongAnswer: String = ""
        var skipTimestamp: Long = -1
        var subtitleReadyTimestamp: Long = -1
        var subtitleStartTimestamp: Long = -1
        var startTimestamp: Long = -1
        var stopTimestamp: Long = -1
        var productTimestamp: Long = -1

        /** The answer is handed in when the recording starts. */
        val videoTime: Long
            get() = startTimestamp
    }

    /** The container that plays the follow-read questions of a session beside its video. */
    open class RVideoReadContainer : BaseRegulation()

    /** Read a poem on a small stage: an audio, then record from the ready to the stop time. */
    open class RReadOnSmallStage : BaseRegulation() {
        var audio: String = ""
        var readyTimestamp: Long = -1
        var startTimestamp: Long = -1
        var stopTimestamp: Long = -1
        var productTimestamp: Long = -1
    }

    /** Read and recite a poem with its vocal and mv. */
    open class RReadPoemRecite : BaseRegulation() {
        var vocal: String = ""
        var mvUrl: String = ""
        var poemContent: String = ""
    }

    /** Put the pictures of a poem in order. */
    open class RPoetryAndPaintMap : BaseRegulation() {
        var paintMaps: MutableList<PoetryAndPaintMapBean> = mutableListOf()
    }

    /** Talk with an AI poet. */
    open class RPoetTalk : BaseRegulation() {
        var totalDuration: Int = 0
        var difficultyLevel: String = ""
        var capabilityType: String = ""
        var poetId: String = ""
        var motivateVideoFile: String = ""
    }
}
