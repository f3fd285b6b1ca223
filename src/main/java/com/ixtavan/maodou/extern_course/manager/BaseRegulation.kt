package com.ixtavan.maodou.extern_course.manager

import com.ixtavan.maodou.extern_course.question.view.mindmap.dto.MindMapChildSelectionDto
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.BaseReadPictureBooksPageDto

/**
 * What a question view needs of a question, parsed from it by QRegulationManager. The factory
 * makes one per question type (QuestionConfigInit) through the no-argument constructor.
 * timestamp is when the question is due in its session's video (ms); postTime is when its answer
 * is handed in and endTime when the question closes, -1 when not set.
 */
abstract class BaseRegulation {
    var type: ExerciseType? = null
    var id: Int = 0
    var qTypeId: Int = 0
    var subjectId: Int = 0
    var grade: Int = 0

    /** The question type code the regulation was made for. */
    val typeId: Int
        get() = qTypeId

    var hasBoard: Boolean = false
    var hasBackground: Boolean = false
    var backgroundType: BoardBackgroundType = BoardBackgroundType.TYPE_NOBOARD_NOBG

    var timestamp: Long = -1
    var stopTimestamp: Long = -1

    open val postTime: Long
        get() = timestamp

    open val endTime: Long
        get() = stopTimestamp

    // the stem: text or image, with its audio
    var audio: String? = null
    var text: String? = null
    var image: String? = null
    var isQuestionVisible: Boolean = false
    var questionTextMode: Boolean = true

    // the options: texts or images, with their audios; correctOption is the right one
    var textOptions: MutableList<String> = mutableListOf()
    var audioOptions: MutableList<String> = mutableListOf()
    var imageOptions: MutableList<String> = mutableListOf()
    var optionsAreTexts: Boolean = true
    var correctOption: String = ""

    /** true: the stem is a text, false: an image. */
    fun setTextMode(textMode: Boolean) {
        questionTextMode = textMode
    }

    /** true: the options are texts, false: images. */
    fun setOptionTextMode(textMode: Boolean) {
        optionsAreTexts = textMode
    }

    fun setOptionMode(textMode: Boolean) {
        optionsAreTexts = textMode
    }

    /** Voice questions: read or answer aloud. */
    open class RVoice : BaseRegulation() {
        var answerText: String? = null
        var evaluateState: Int = 0
        var hasImage: Boolean = false
        var totalDuration: Double = 0.0
        var videoState: Int = 0
        var isAudioPlayAuto: Int = 0
        var startTimestamp: Long = -1
        var readyTimestamp: Long = -1
        var ready: Boolean = false
        var isNoContent: Boolean = false

        /** On a board the answer is handed in at the question's timestamp. */
        fun getBoardPostTime(): Long = timestamp

        /** Without a board the recording starts at startTimestamp, when there is one. */
        fun getNoBoardPostTime(): Long = if (startTimestamp >= 0) startTimestamp else timestamp

        /** Without a background the question waits for its ready time, when there is one. */
        fun getNoBgPostTime(): Long = if (ready) readyTimestamp else timestamp
    }

    /** Single choice with the stem on a board. */
    open class RChoiceHasBoard : BaseRegulation()

    /** Single choice over the video, without a board. */
    open class RChoiceNoBoard : BaseRegulation() {
        var boardImage: String? = null
        var subject: Int = 0
        var isSubjectTwo: Boolean = false
        var duration: Int = 0
        var startTimestamp: Long = -1
        var readyTimestamp: Long = -1
        var unselectImages: MutableList<String> = mutableListOf()
    }

    open class RReadPoem : BaseRegulation() {
        var totalDuration: Double = 0.0
        var json: String? = null
    }

    open class RDragSelect : BaseRegulation()

    open class RDragFill : BaseRegulation()

    open class RFind : BaseRegulation()

    open class RFindWord : BaseRegulation()

    open class RLine : BaseRegulation()

    open class RLineRead : BaseRegulation()

    open class RReadWord : BaseRegulation()

    open class RSmallGame : BaseRegulation()

    open class RTextChoice : BaseRegulation()

    open class RMindMapFind : BaseRegulation() {
        var mindMapChildren: List<MindMapChildSelectionDto> = emptyList()
    }

    open class RReadPictureBooks : BaseRegulation() {
        var pages: List<BaseReadPictureBooksPageDto> = emptyList()
    }

    open class RWordCardsCollect : BaseRegulation() {
        var cardImages: List<String> = emptyList()
        var cardAudios: List<String> = emptyList()
    }
}
