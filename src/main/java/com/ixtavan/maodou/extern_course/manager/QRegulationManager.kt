/*
 * Builds a typed regulation object from a Question's key/value contents, timestamps and options,
 * then reads timing values back from it. parse gets a regulation instance from
 * QuestionViewFactory, copies the shared identity fields and sets an ExerciseType. It then hands
 * the instance to one per-type parser, chosen by the class the factory registers for qTypeId.
 * Those parsers walk the question's key/value lists and copy the keys they recognise onto the
 * regulation, resolving media values through ResourceManager in some cases. getPostTime and
 * getEndTime switch on the ExerciseType that parse set, so parse has to run on a regulation before
 * its times are read; getPostTimeByQuestion chains the three calls. Picture-book pages can also
 * load a JSON lyric file and map each lyric line to a character position in the page text.
 */
package com.ixtavan.maodou.extern_course.manager

import android.text.TextUtils
import com.ixtavan.ei.common.utils.XLog as LogUtil
import com.ixtavan.maodou.extern_course.QuestionViewFactory
import com.ixtavan.maodou.extern_course.data.LrcModel
import com.ixtavan.maodou.extern_course.data.QContentKey
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RChoiceHasBoard
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RChoiceNoBoard
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RDragFill
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RDragSelect
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RFind
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RFindWord
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RLine
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RLineRead
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RMindMapFind
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RReadPictureBooks
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RReadPoem
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RReadWord
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RSmallGame
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RTextChoice
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RVoice
import com.ixtavan.maodou.extern_course.manager.BaseRegulation.RWordCardsCollect
import com.ixtavan.maodou.extern_course.question.view.mindmap.dto.MindMapChildSelectionDto
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.BaseReadPictureBooksPageDto
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.PictureBookCover
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.PictureBookPage
import com.ixtavan.maodou.extern_course.utils.LrcCharMatcher
import com.baijiahulian.maodou.utils.FileUtils2
import com.google.gson.Gson

/**
 * Holds no state of its own: each call works only on the Question and regulation it is given, so
 * calls are independent of each other.
 */
object QRegulationManager {

    /**
     * The debug logs further down pass this same text as a string literal instead of this
     * constant.
     */
    const val TAG = "QRegulationManager"

    /**
     * Fills the regulation in place and returns that same instance, whether it was passed in or
     * created here. A passed-in regulation whose class differs from the one registered for qTypeId
     * still gets the common fields, but no branch below matches it, so its type and type-specific
     * fields stay as they were. If qTypeId maps to a class that none of the branches lists, only
     * the common fields change.
     */
    fun parse(question: Question, baseRegulation: BaseRegulation?): BaseRegulation {
        // When baseRegulation is null, a new regulation is created here. The branches below test
        // and fill that same regulation, so type and the type-specific fields are set either way.
        val regulation: BaseRegulation = baseRegulation
            ?: QuestionViewFactory.getInstance().createRegulation(question.questionId, question.qTypeId)
        // apply makes the regulation the receiver, so the bare assignments to type in the branches
        // below write to it. The common fields are copied first, so identity values such as
        // qTypeId and id are already set when a type-specific parser runs.
        regulation.apply {
            parseCommonRegulation(question, this)
            // This local shadows the parameter of the same name and always refers to the non-null
            // regulation being filled. The is-checks below therefore test that instance, and smart
            // casts let some branches pass it on without an explicit cast.
            val baseRegulation: BaseRegulation = this

            // The when compares Class objects by equality, so a branch runs only for the exact
            // registered class; a subclass registered under its own class would match none of
            // these entries.
            val qRegulationClazz = QuestionViewFactory.getInstance().getRegulationClass(question.qTypeId)
            // 只有 regulation 与题型匹配时才解析题型专属字段
            when (qRegulationClazz) {
                BaseRegulation.RReadPoem::class.java -> {
                    if (baseRegulation is BaseRegulation.RReadPoem) {
                        type = ExerciseType.READ_POEM
                        parseReadPoemRegulation(question, this as RReadPoem)
                    }
                }
                BaseRegulation.RVoice::class.java -> {
                    if (baseRegulation is BaseRegulation.RVoice) {
                        // The switch reads typeId from the regulation itself, not from
                        // question.qTypeId. When it is 104 the type becomes VOICE_NOBG, and
                        // getPostTime then uses getNoBgPostTime; any other value gives TYPE_VOICE,
                        // whose post time depends on hasBoard.
                        if (baseRegulation.typeId == 104) {
                            type = ExerciseType.VOICE_NOBG
                        } else {
                            type = ExerciseType.TYPE_VOICE
                        }
                        parseVoiceRegulation(question, this as RVoice)
                    }
                }
                BaseRegulation.RChoiceHasBoard::class.java -> {
                    if (baseRegulation is BaseRegulation.RChoiceHasBoard) {
                        type = ExerciseType.CHOICE_HAS_BOARD
                        parseChoiceHasBoardRegulation(question, this as RChoiceHasBoard)
                    }
                }
                BaseRegulation.RChoiceNoBoard::class.java -> {
                    if (baseRegulation is BaseRegulation.RChoiceNoBoard) {
                        type = ExerciseType.CHOICE_NO_BOARD
                        parseChoiceNoBoardRegulation(question, this as RChoiceNoBoard)
                    }
                }
                BaseRegulation.RDragSelect::class.java -> {
                    if (baseRegulation is BaseRegulation.RDragSelect) {
                        type = ExerciseType.DRAG_SELECT
                        parseDragSelectRegulation(question, this as RDragSelect)
                    }
                }
                BaseRegulation.RLine::class.java -> {
                    if (baseRegulation is BaseRegulation.RLine) {
                        type = ExerciseType.LINE
                        // The smart-cast local is the same object as this, so the result is the
                        // same as the explicit casts used in the other branches.
                        parseLineRegulation(question, baseRegulation)
                    }
                }
                BaseRegulation.RLineRead::class.java -> {
                    if (baseRegulation is BaseRegulation.RLineRead) {
                        type = ExerciseType.LINEREAD
                        parseLineReadRegulation(question, this as RLineRead)
                    }
                }
                BaseRegulation.RFind::class.java -> {
                    if (baseRegulation is BaseRegulation.RFind) {
                        type = ExerciseType.FIND
                        parseFindRegulation(question, baseRegulation)
                    }
                }
                BaseRegulation.RDragFill::class.java -> {
                    if (baseRegulation is BaseRegulation.RDragFill) {
                        type = ExerciseType.DRAG_FILL
                        parseDragFillRegulation(question, this as RDragFill)
                    }
                }
                BaseRegulation.RReadWord::class.java -> {
                    if (baseRegulation is BaseRegulation.RReadWord) {
                        type = ExerciseType.READ_WORD
                        parseReadWordRegulation(question, this as RReadWord)
                    }
                }
                BaseRegulation.RMindMapFind::class.java -> {
                    if (baseRegulation is BaseRegulation.RMindMapFind) {
                        // parseMindMapRegulation assigns MIND_MAP again, so the type ends up the
                        // same whichever of the two assignments runs last.
                        type = ExerciseType.MIND_MAP
                        parseMindMapRegulation(question, baseRegulation)
                    }
                }
                BaseRegulation.RReadPictureBooks::class.java -> {
                    if (baseRegulation is BaseRegulation.RReadPictureBooks) {
                        // parseReadPictureBooksRegulation assigns READ_PICTURE_BOOKS again itself.
                        type = ExerciseType.READ_PICTURE_BOOKS
                        parseReadPictureBooksRegulation(question, this as RReadPictureBooks)
                    }
                }
                BaseRegulation.RWordCardsCollect::class.java -> {
                    if (baseRegulation is BaseRegulation.RWordCardsCollect) {
                        // parseCollectWordCardsRegulation, called next, overwrites this with
                        // READ_COLLECT_WORD_CARDS. That later value is the one getPostTime matches
                        // for RWordCardsCollect.
                        type = ExerciseType.READ_PICTURE_BOOKS
                        parseCollectWordCardsRegulation(question, this as RWordCardsCollect)
                    }
                }
                BaseRegulation.RSmallGame::class.java -> {
                    if (baseRegulation is BaseRegulation.RSmallGame) {
                        // Assigning through baseRegulation writes to the same object as the bare
                        // type assignments in the other branches.
                        baseRegulation.type = ExerciseType.SMALL_GAME
                        parseSmallGameRegulation(question, this as RSmallGame)
                    }
                }
                BaseRegulation.RFindWord::class.java -> {
                    if (baseRegulation is BaseRegulation.RFindWord) {
                        baseRegulation.type = ExerciseType.FIND_WORD
                        parseFindWordRegulation(question, this as RFindWord)
                    }
                }
                BaseRegulation.RTextChoice::class.java -> {
                    if (baseRegulation is BaseRegulation.RTextChoice) {
                        baseRegulation.type = ExerciseType.TEXT_CHOICE
                        parseTextChoiceRegulation(question, this as RTextChoice)
                    }
                }
            }
        }
        return regulation
    }

    /**
     * Copies the four identity fields without any check, so null or default values on the question
     * are copied as they are.
     */
    private fun parseCommonRegulation(question: Question, baseRegulation: BaseRegulation) {
        baseRegulation.run {
            qTypeId = question.qTypeId
            id = question.questionId
            subjectId = question.subjectId
            grade = question.grade
        }
    }

    /**
     * A key that appears more than once in contents overwrites the earlier value, because each
     * entry is applied in list order. If totalDuration fails to parse (for example "abc"), the
     * stack trace is printed and the previous value stays; "12.5" gives 12.5. Keys that none of
     * the branches list are ignored.
     */
    private fun parseReadPoemRegulation(question: Question, readPoem: RReadPoem) {
        readPoem.run {
            question.contents?.forEach { qBaseContent ->
                when (qBaseContent.key) {
                    QContentKey.QAUDIO.value -> {
                        audio = qBaseContent.value
                    }
                    QContentKey.QTEXT.value -> {
                        text = qBaseContent.value
                    }
                    QContentKey.QIMAGE.value -> {
                        image = qBaseContent.value
                    }
                    QContentKey.TOTALDURATION.value -> {
                        try {
                            totalDuration = qBaseContent.value.toDouble()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                    QContentKey.QJSON.value -> {
                        json = qBaseContent.value
                    }
                }
            }
            // Only the TIMESTAMP key is read for a poem; any other timestamp keys in the list are
            // skipped.
            question.timestamps?.forEach { qBaseContent ->
                when (qBaseContent.key) {
                    QContentKey.TIMESTAMP.value -> {
                        try {
                            timestamp = qBaseContent.value.toLong()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }


    /**
     * Unlike the choice parsers, this copies values without checking for empty strings, so an
     * empty value does overwrite an earlier one. The audio and text fields are read again at the
     * end of the method to decide whether the question has any content at all.
     */
    private fun parseVoiceRegulation(question: Question, voice: RVoice) {
        voice.run {
            question.contents?.let { contents ->
                for (it in contents) {
                    when (it.key) {
                        QContentKey.QAUDIO.value -> {
                            audio = it.value
                        }
                        QContentKey.QTEXT.value -> {
                            text = it.value
                        }
                        QContentKey.QANSWERTEXT.value -> {
                            answerText = it.value
                        }
                        QContentKey.EVALUATESTATE.value -> {
                            // toInt is not wrapped in a try here, so a non-numeric EVALUATESTATE
                            // value throws NumberFormatException out of parse, rather than being
                            // printed and skipped as TOTALDURATION and VIDEOSTATE are.
                            evaluateState = it.value.toInt()
                        }
                        QContentKey.QIMAGE.value -> {
                            image = it.value
                            // hasImage becomes true whenever the QIMAGE key is present, even if
                            // its value is empty. It is never reset to false in this method.
                            hasImage = true
                        }
                        QContentKey.TOTALDURATION.value -> {
                            try {
                                totalDuration = it.value.toDouble()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.VIDEOSTATE.value -> {
                            try {
                                videoState = it.value.toInt()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.QISAUDIOPLAYAUTO.value -> {
                            // As with EVALUATESTATE, a non-numeric value here throws out of parse.
                            isAudioPlayAuto = it.value.toInt()
                        }
                    }
                    //根据字段判断text还是gesture文本
                    if (hasBoard) setTextMode(true)
                }
            }

            // Each timestamp key maps to its own field. A failed parse leaves that field's earlier
            // value in place.
            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STARTTIMESTAMP.value -> {
                            try {
                                startTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.READYTIMESTAMP.value -> {
                            try {
                                readyTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                            // ready is set after the try, so it becomes true whenever the key is
                            // present, even if the value failed to parse and readyTimestamp kept
                            // its old value.
                            ready = true
                        }
                    }
                }
            }
            // hasBoard and hasBackground come from the regulation, not from the question, and the
            // four branches cover every combination. For example, hasBoard true with hasBackground
            // false gives TYPE_BOARD_NOBG, and both false gives TYPE_NOBOARD_NOBG.
            if (hasBoard && hasBackground) {
                backgroundType = BoardBackgroundType.TYPE_BOARD_BG
            } else if (hasBackground) {
                backgroundType = BoardBackgroundType.TYPE_NOBOARD_BG
            } else if(hasBoard) {
                backgroundType = BoardBackgroundType.TYPE_BOARD_NOBG
            } else{
                backgroundType = BoardBackgroundType.TYPE_NOBOARD_NOBG
            }
            // isNoContent is only ever set to true here; a regulation that already had it set
            // keeps it even when content is present now.
            if (audio.isNullOrEmpty()&& text.isNullOrEmpty()) isNoContent = true //题目无音频，也无文本题目，属于非正常题目
        }

    }

    // 有题干板书单选题目解析
    private  fun parseChoiceHasBoardRegulation(question: Question, choice: RChoiceHasBoard){
        // Values are applied only when TextUtils.isEmpty is false, that is, when they are neither
        // null nor zero-length, so an empty entry never clears an earlier one. Whichever of QTEXT
        // and QIMAGE comes last in contents decides the text mode. For example, contents [QTEXT
        // "cat", QIMAGE "a.png"] ends with setTextMode(false).
        LogUtil.d("QRegulationManager", "parseChoiceHasBoardRegulation question:$question")

        choice.run {
            question.contents?.let { contents ->
                for (it in contents) {
                    when (it.key) {
                        QContentKey.QAUDIO.value -> {
                            if (!TextUtils.isEmpty((it.value))){
                                audio =it.value
                            }
                        }
                        QContentKey.QTEXT.value -> {
                            if (!TextUtils.isEmpty((it.value))){
                                text = it.value
                                isQuestionVisible=true// 设定文本模式
                                setTextMode(true)
                            }
                        }
                        QContentKey.QIMAGE.value -> {
                            if (!TextUtils.isEmpty((it.value))){
                                image = it.value
                                isQuestionVisible=true// 设定图片模式
                                setTextMode(false)
                            }
                        }
                    }
                }

                // This block sits inside the contents let, so when question.contents is null,
                // neither the timestamps nor the options are read. In that case the option lists
                // keep whatever values they held before.
                question.timestamps?.let { timestamps ->
                    for (timestamp in timestamps) {
                        when (timestamp.key) {
                            QContentKey.TIMESTAMP.value -> {
                                try {
                                    this.timestamp = timestamp.value.toLong()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                // Fresh lists replace the regulation's lists as a whole, in option order. Each
                // list gains an entry only for a non-empty value, so positions line up across the
                // three lists only when every option supplies each key.
                val textOptions = mutableListOf<String>()
                val audioOptions = mutableListOf<String>()
                val imageOptions = mutableListOf<String>()
                question.options?.let { questionOptions ->
                    for (qOption in questionOptions) {
                        qOption.contents?.let { contents ->
                            for (qBaseContent in contents) {
                                when (qBaseContent.key) {

                                    QContentKey.SELECTTEXT.value -> {
                                        if (!TextUtils.isEmpty((qBaseContent.value))){
                                            textOptions.add(qBaseContent.value)
                                            // The option mode is switched on every non-empty
                                            // option value, so the last text or image entry across
                                            // all options decides the final mode.
                                            setOptionTextMode(true)
                                            if (qOption.optionType==1){
                                                // An optionType of 1 marks the correct option. If
                                                // several options have it, the last one in the list
                                                // wins, and the raw content value is stored.
                                                correctOption = qBaseContent.value
                                            }
                                        }
                                    }
                                    QContentKey.SELECTAUDIO.value -> {
                                        if (!TextUtils.isEmpty((qBaseContent.value))){
                                            audioOptions.add(qBaseContent.value)
                                        }
                                    }
                                    QContentKey.SELECTIMAGE.value -> {
                                        if (!TextUtils.isEmpty((qBaseContent.value))){
                                            setOptionTextMode(false)
                                            imageOptions.add(qBaseContent.value)
                                            if (qOption.optionType==1){
                                                correctOption = qBaseContent.value
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                this.audioOptions = audioOptions
                this.imageOptions = imageOptions
                this.textOptions = textOptions
            }
        }
    }

    // 无题干板书单选题目解析
    private fun parseChoiceNoBoardRegulation(question: Question, choice: RChoiceNoBoard) {
        // Follows the same empty-value and last-entry-wins rules as the board variant. It also
        // reads the subject and duration, and collects unselected-state images for each option.
        LogUtil.d("QRegulationManager", "parseChoiceNoBoardRegulation question:$question")

        choice.run {
            question.contents?.let { contents ->
                for (it in contents) {
                    when (it.key) {
                        QContentKey.QAUDIO.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                audio = it.value
                            }
                        }
                        QContentKey.QTEXT.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                text = it.value
                                isQuestionVisible=true// 设定文本模式
                                setTextMode(true)
                            }
                        }
                        QContentKey.QIMAGE.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                // The image value is stored both as image and as boardImage, so
                                // the two hold the same string after this branch.
                                image =it.value
                                boardImage = it.value
                                isQuestionVisible=true// 设定图片模式
                                setTextMode(false)
                            }
                        }
                        QContentKey.QIMAGE.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                boardImage = it.value
                                isQuestionVisible=true// 设定图片模式
                                setTextMode(false)
                            }
                        }
                        QContentKey.QSUBJECT.value -> {
                            try {
                                // subject and isSubjectTwo are set together only when the value
                                // parses. For example, "2" gives subject 2 with isSubjectTwo true,
                                // "3" gives false, and "x" leaves both unchanged.
                                subject =  it.value.toInt()
                                isSubjectTwo =  it.value.toInt() == 2
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.TOTALDURATION.value -> {
                            try {
                                duration = it.value.toInt()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // This type reads only the start and ready timestamps. The TIMESTAMP and
                // STOPTIMESTAMP keys used by other types are ignored here.
                question.timestamps?.let { timestamps ->
                    for (timestamp in timestamps) {
                        when (timestamp.key) {

                            QContentKey.STARTTIMESTAMP.value -> {
                                try {
                                    startTimestamp = timestamp.value.toLong()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                            QContentKey.READYTIMESTAMP.value -> {
                                try {
                                    readyTimestamp = timestamp.value.toLong()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                val textOptions = mutableListOf<String>()
                val audioOptions = mutableListOf<String>()
                val imageOptions = mutableListOf<String>()
                // Unselected images are gathered from every option in order, and they do not
                // affect correctOption or the option mode.
                val unSelectImages = mutableListOf<String>()
                question.options?.let { questionOptions ->
                    for (qOption in questionOptions) {
                        qOption.contents?.let { contents ->
                            for (qBaseContent in contents) {
                                when (qBaseContent.key) {
                                    QContentKey.SELECTTEXT.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            textOptions.add(qBaseContent.value)
                                            setOptionMode(true)
                                            if (qOption.optionType==1){
                                                correctOption = qBaseContent.value
                                            }
                                        }

                                    }
                                    QContentKey.SELECTAUDIO.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            audioOptions.add(qBaseContent.value)
                                        }
                                    }
                                    QContentKey.SELECTIMAGE.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            setOptionMode(false)
                                            imageOptions.add(qBaseContent.value)
                                            if (qOption.optionType==1){
                                                correctOption = qBaseContent.value
                                            }
                                        }
                                    }
                                    QContentKey.UNSELECTIMAGE.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            unSelectImages.add(qBaseContent.value)
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

                // As in the board variant, these assignments sit inside the contents let and run
                // only when question.contents is non-null.
                this.audioOptions = audioOptions
                unselectImages = unSelectImages
                this.textOptions = textOptions
                this.imageOptions = imageOptions
            }
        }
    }

    // 连线
    private fun parseLineRegulation(question: Question, line: RLine) {

        // Only the timestamp and stop timestamp are read for this type; the question's contents
        // and options are not touched here.
        line.run {

            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    // 连线朗读
    private fun parseLineReadRegulation(question: Question, lineRead: RLineRead) {

        // Reads the same two timestamp keys as the line type, with the same rule that a failed
        // parse keeps the earlier value.
        lineRead.run {

            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    // 拖动填空
    private fun parseDragFillRegulation(question: Question, dragFill: RDragFill) {

        // Only TIMESTAMP and STOPTIMESTAMP are copied for this type.
        dragFill.run {

            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    // 点词成句
    private fun parseReadWordRegulation(question: Question, readWord: RReadWord) {

        // Only TIMESTAMP and STOPTIMESTAMP are copied for this type.
        readWord.run {

            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    // 拖动排序
    private fun parseDragSelectRegulation(question: Question, dragSelect: RDragSelect) {
        LogUtil.d("QRegulationManager", "parseChoiceHasBoardRegulation question:$question")

        // Unlike the choice parsers, audio and image values here are passed through
        // ResourceManager.getResourceFileAbsolutePath before they are stored, while the text is
        // kept as given. Timestamps and options are again read only inside the contents let.
        dragSelect.run {
            question.contents?.let { contents ->
                for (it in contents) {
                    when (it.key) {
                        QContentKey.QAUDIO.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                audio = ResourceManager.getResourceFileAbsolutePath(it.value)
                            }
                        }
                        QContentKey.QTEXT.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                text = it.value
                                isQuestionVisible=true// 设定文本模式
                                setTextMode(true)
                            }
                        }
                        QContentKey.QIMAGE.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                image = ResourceManager.getResourceFileAbsolutePath(it.value)
                                isQuestionVisible=true// 设定图片模式
                                setTextMode(false)
                            }
                        }
                    }
                }

                question.timestamps?.let { timestamps ->
                    for (timestamp in timestamps) {
                        when (timestamp.key) {
                            QContentKey.TIMESTAMP.value -> {
                                try {
                                    this.timestamp = timestamp.value.toLong()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                            QContentKey.STOPTIMESTAMP.value -> {
                                try {
                                    stopTimestamp = timestamp.value.toLong()
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }

                val textOptions = mutableListOf<String>()
                val audioOptions = mutableListOf<String>()
                val imageOptions = mutableListOf<String>()
                question.options?.let { questionOptions ->
                    for (qOption in questionOptions) {
                        qOption.contents?.let { contents ->
                            for (qBaseContent in contents) {
                                when (qBaseContent.key) {
                                    QContentKey.SELECTTEXT.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            textOptions.add(qBaseContent.value)
                                            setOptionMode(true)
                                            if (qOption.optionType==1){
                                                correctOption = qBaseContent.value
                                            }
                                        }
                                    }
                                    QContentKey.SELECTAUDIO.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            // Audio options are stored as resolved paths, in the
                                            // order the non-empty values appear.
                                            audioOptions.add( ResourceManager.getResourceFileAbsolutePath(qBaseContent.value))
                                        }
                                    }
                                    QContentKey.SELECTIMAGE.value -> {
                                        if (!TextUtils.isEmpty(qBaseContent.value)){
                                            setOptionMode(false)
                                            imageOptions.add(ResourceManager.getResourceFileAbsolutePath(qBaseContent.value))
                                            if (qOption.optionType==1){
                                                // correctOption keeps the raw value, not the
                                                // resolved path that was added to imageOptions.
                                                correctOption = qBaseContent.value
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                this.audioOptions = audioOptions
                this.imageOptions = imageOptions
                this.textOptions = textOptions
            }
        }
    }

    private fun parseSmallGameRegulation(question: Question, smallGame: RSmallGame) {
        // Only TIMESTAMP and STOPTIMESTAMP are copied for this type.
        smallGame.run {
            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun parseFindWordRegulation(question: Question, findWord: RFindWord) {
        // Only TIMESTAMP and STOPTIMESTAMP are copied for this type.
        findWord.run {
            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun parseTextChoiceRegulation(question: Question, rTextChoice: RTextChoice) {
        // Only TIMESTAMP is read for this type; no stop timestamp is parsed.
        rTextChoice.run {
            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    // 找相同
    private fun parseFindRegulation(question: Question, find: RFind) {

        // Only TIMESTAMP and STOPTIMESTAMP are copied for this type.
        find.run {

            question.timestamps?.let { timestamps ->
                for (timestamp in timestamps) {
                    when (timestamp.key) {
                        QContentKey.TIMESTAMP.value -> {
                            try {
                                this.timestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                        QContentKey.STOPTIMESTAMP.value -> {
                            try {
                                stopTimestamp = timestamp.value.toLong()
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Rebuilds pages from scratch. Index 0 always holds the cover, built from the question's
     * contents, followed by one page for each option in order. A cover and a page are added even
     * when their contents are null, with only their default field values.
     */
    private fun parseReadPictureBooksRegulation(question: Question, readPictureBooks: RReadPictureBooks) {
        readPictureBooks.run {
            type = ExerciseType.READ_PICTURE_BOOKS
            this.pages = mutableListOf<BaseReadPictureBooksPageDto>().apply {
                val cover = PictureBookCover()
                question.contents?.let { contents ->
                    for (content in contents) {
                        when (content.key) {
                            QContentKey.Q_COVER_AUDIO.value -> {
                                if (!TextUtils.isEmpty(content.value)){
                                    cover.audio = ResourceManager.getResourceFileAbsolutePath(content.value)
                                }
                            }
                            QContentKey.Q_TITLE.value -> {
                                if (!TextUtils.isEmpty(content.value))
                                cover.title = content.value
                            }
                            QContentKey.Q_COVER_IMAGE.value -> {
                                if (!TextUtils.isEmpty(content.value)){
                                    cover.image = ResourceManager.getResourceFileAbsolutePath(content.value)
                                }
                            }
                            QContentKey.Q_NUMBER_OF_WORDS.value -> {
                                if (!TextUtils.isEmpty(content.value))
                                cover.wordCount = content.value
                            }
                        }
                    }
                }
                // The cover is added after all contents have been scanned, so its fields reflect
                // the last non-empty value seen for each key.
                add(cover)

                question.options?.let { options ->
                    for (option in options) {
                        // A new page is created for every option, so the page count always equals
                        // the option count.
                        val page = PictureBookPage()
                        option.contents?.let { contents ->
                            for (content in contents) {
                                when (content.key) {
                                    QContentKey.PAGE_AUDIO.value -> {
                                        if (!TextUtils.isEmpty(content.value))
                                        page.audio = ResourceManager.getResourceFileAbsolutePath(content.value)
                                    }
                                    QContentKey.PAGE_IMAGE.value -> {
                                        if (!TextUtils.isEmpty(content.value))
                                        page.image = ResourceManager.getResourceFileAbsolutePath(content.value)
                                    }
                                    QContentKey.PAGE_TEXT.value -> {
                                        if (!TextUtils.isEmpty(content.value))
                                        page.text = "\u3000\u3000"+content.value.replace("\n", "\n\u3000\u3000")
                                    }
                                    QContentKey.PAGE_JSON.value -> {
                                        if (!TextUtils.isEmpty(content.value)){
                                            // The page text is read at the moment this entry is
                                            // handled, so PAGE_TEXT must come before PAGE_JSON in
                                            // the option's contents for the lyric alignment to use
                                            // it. Otherwise the alignment runs against page.text's
                                            // initial value. The path is resolved here and then
                                            // looked up again inside parseLrc.
                                            val lrc = parseLrc(ResourceManager.getResourceFileAbsolutePath(content.value), page.text)
                                            if (lrc != null) {
                                                // When parseLrc returns null (no file found),
                                                // page.lrc keeps its earlier value.
                                                page.lrc = lrc
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        add(page)
                    }
                }
            }
        }
    }

    /**
     * audio starts from question.audio and is replaced only by a non-empty QAUDIO entry, which is
     * stored as a resolved path. Text is stored as given.
     */
    private fun parseMindMapRegulation(question: Question, find: RMindMapFind) {
        find.run {
            type = ExerciseType.MIND_MAP
            audio = question.audio

            question.contents?.let { contents ->
                for (it in contents) {
                    when (it.key) {
                        QContentKey.QAUDIO.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                audio = ResourceManager.getResourceFileAbsolutePath(it.value)
                            }
                        }
                        QContentKey.QTEXT.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                text = it.value
                            }
                        }
                        QContentKey.QIMAGE.value -> {
                            if (!TextUtils.isEmpty(it.value)){
                                image = ResourceManager.getResourceFileAbsolutePath(it.value)
                            }
                        }
                    }
                }
            }


            // The child list replaces mindMapChildren completely. It is empty when the question
            // has no options, and holds one entry per option in order even when that option has no
            // contents.
            val options = mutableListOf<MindMapChildSelectionDto>()
            question.options?.let { questionOptions ->
                for (qOption in questionOptions) {
                    val option = MindMapChildSelectionDto().apply {
                        this.name = qOption.name
                    }
                    qOption.contents?.let { contents ->
                        for (qBaseContent in contents) {
                            when (qBaseContent.key) {
                                QContentKey.SELECT_MAIN_AUDIO.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.mainAudio = ResourceManager.getResourceFileAbsolutePath(qBaseContent.value)
                                    }
                                }
                                QContentKey.SELECT_MAIN_TEXT.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.mainText = qBaseContent.value
                                    }
                                }
                                QContentKey.SELECTIMAGE.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.selectImage = ResourceManager.getResourceFileAbsolutePath(qBaseContent.value)
                                    }
                                }
                                QContentKey.SELECTTEXT.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.selectText = qBaseContent.value
                                    }
                                }
                                QContentKey.SELECTAUDIO.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.selectAudio = ResourceManager.getResourceFileAbsolutePath(qBaseContent.value)
                                    }
                                }
                                QContentKey.SELECT_DURATION.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        // toInt is not wrapped in a try here, so a non-numeric
                                        // SELECT_DURATION throws out of parse.
                                        option.duration = qBaseContent.value.toInt()
                                    }
                                }
                                QContentKey.SELECT_AUDIO_ANALYSIS.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.audioAnalysis = ResourceManager.getResourceFileAbsolutePath(qBaseContent.value)
                                    }
                                }
                                QContentKey.SELECT_BODY_IMAGE.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        option.bodyImage = ResourceManager.getResourceFileAbsolutePath(qBaseContent.value)
                                    }
                                }
                            }
                        }
                    }
                    options.add(option)
                }
            }
            mindMapChildren = options
        }
    }


    /**
     * Images and audios go into two separate lists, each gaining only non-empty values, so one
     * option can add to both, to one, or to neither. Both lists replace the regulation's lists
     * even when the question has no options.
     */
    private fun parseCollectWordCardsRegulation(question: Question, wordCards: RWordCardsCollect) {
        wordCards.run {
            type = ExerciseType.READ_COLLECT_WORD_CARDS
            val cardImages = mutableListOf<String>()
            val cardAudios = mutableListOf<String>()
            question.options?.let { questionOptions ->
                for (qOption in questionOptions) {
                    qOption.contents?.let { contents ->
                        for (qBaseContent in contents) {
                            when (qBaseContent.key) {
                                QContentKey.WORD_CARD_IMAGE.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        cardImages.add(ResourceManager.getResourceFileAbsolutePath(qBaseContent.value))
                                    }
                                }
                                QContentKey.WORD_CARD_AUDIO.value -> {
                                    if (!TextUtils.isEmpty(qBaseContent.value)){
                                        cardAudios.add(ResourceManager.getResourceFileAbsolutePath(qBaseContent.value))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            this.cardImages = cardImages
            this.cardAudios = cardAudios
        }
    }


    /**
     * Returns null when no resource file is found or its path is empty; otherwise it returns the
     * parsed model with charIndex filled on the lines that could be matched. lrc.lines must be
     * non-null, and each visited line must have non-empty text, or the forced unwraps and the [0]
     * index throw.
     */
    private fun parseLrc(path: String, pageText: String): LrcModel? {
        val file = ResourceManager.getResourceFile(path)
        val lrcPath = file?.absolutePath
        if (lrcPath.isNullOrEmpty()) {
            return null
        }
        // Reads the whole file as text and maps it to LrcModel with a new Gson instance on every
        // call.
        val lrc = Gson().fromJson<LrcModel>(FileUtils2.readText(lrcPath), LrcModel::class.java)
        // position is a cursor into pageText that moves only forward, so lines are matched to
        // characters strictly in order and no character is assigned to two lines.
        var position = 0
        // 按顺序将每句歌词对应到页面文本中的字符位置
        for (line in lrc.lines!!) {
            // Once the text runs out, the remaining lines are left without an assigned charIndex.
            if(position >= pageText.length) break
            // Skips characters the matcher rejects, such as indentation characters if the matcher
            // does not accept them, so position lands on the next matching character.
            while(position < pageText.length && !LrcCharMatcher.matches(pageText[position])) position++
            if(position >= pageText.length) break
            // A line is given the current position only if its own first character matches, and
            // then the cursor moves by one. For example, if matches accepted letters but not
            // spaces, the text "  AB" with lines "A…" and "B…" would give charIndex 2 and then 3.
            // A line whose first character fails the test gets nothing and does not move the
            // cursor.
            if(LrcCharMatcher.matches(line.text!![0])) {
                line.charIndex = position++
            }
        }
        return lrc
    }

    /**
     * Returns -1 for a null regulation, for a type not listed here, or when the object's class
     * does not fit its type. Otherwise it returns the regulation's own post time. The dispatch
     * relies on the type that parse set, so an unparsed regulation falls through to -1.
     */
    fun getPostTime(regulation: BaseRegulation?): Long {
        if (regulation == null) {
            return -1
        }
        var postTime = -1L
        when (regulation.type) {
            ExerciseType.TYPE_VOICE -> {
                if (regulation is RVoice) {
                    // For TYPE_VOICE, the board flag chooses between the two post-time getters;
                    // VOICE_NOBG always uses its own getter below.
                    postTime = if (regulation.hasBoard) regulation.getBoardPostTime() else regulation.getNoBoardPostTime()
                }
            }
            ExerciseType.VOICE_NOBG -> {
                if (regulation is RVoice) {
                    postTime = regulation.getNoBgPostTime()
                }
            }
            ExerciseType.CHOICE_HAS_BOARD -> {
                if (regulation is RChoiceHasBoard) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.CHOICE_NO_BOARD -> {
                if (regulation is RChoiceNoBoard) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.READ_POEM -> {
                if (regulation is RReadPoem) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.DRAG_SELECT -> {
                if (regulation is RDragSelect) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.FIND -> {
                if (regulation is RFind) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.LINE -> {
                if (regulation is RLine) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.LINEREAD -> {
                if (regulation is RLineRead) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.MIND_MAP -> {
                if (regulation is RMindMapFind) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.READ_PICTURE_BOOKS -> {
                if (regulation is RReadPictureBooks) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.READ_COLLECT_WORD_CARDS -> {
                // This case is reached because parseCollectWordCardsRegulation sets
                // READ_COLLECT_WORD_CARDS, overriding the READ_PICTURE_BOOKS set earlier in parse.
                if (regulation is RWordCardsCollect) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.READ_WORD -> {
                if (regulation is RReadWord) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.DRAG_FILL -> {
                if (regulation is RDragFill) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.SMALL_GAME -> {
                if (regulation is RSmallGame) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.FIND_WORD -> {
                if (regulation is RFindWord) {
                    postTime = regulation.postTime
                }
            }
            ExerciseType.TEXT_CHOICE -> {
                if (regulation is RTextChoice) {
                    postTime = regulation.postTime
                }
            }
            else -> {}
        }
        return postTime
    }

    /**
     * Covers fewer types than getPostTime: the choice, poem, mind-map, picture-book, word-card and
     * text-choice types fall to else and return -1. The two voice types share a single case.
     */
    private fun getEndTime(regulation: BaseRegulation?): Long {
        if (regulation == null) {
            return -1
        }
        var endTime = -1L
        when (regulation.type) {
            ExerciseType.TYPE_VOICE, ExerciseType.VOICE_NOBG -> {
                if (regulation is RVoice) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.DRAG_SELECT -> {
                if (regulation is RDragSelect) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.FIND -> {
                if (regulation is RFind) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.LINE -> {
                if (regulation is RLine) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.LINEREAD -> {
                if (regulation is RLineRead) {
                    endTime = regulation.endTime
                }
            }

            ExerciseType.READ_WORD -> {
                if (regulation is RReadWord) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.DRAG_FILL -> {
                if (regulation is RDragFill) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.SMALL_GAME -> {
                if (regulation is RSmallGame) {
                    endTime = regulation.endTime
                }
            }
            ExerciseType.FIND_WORD -> {
                if (regulation is RFindWord) {
                    endTime = regulation.endTime
                }
            }
            else -> {}
        }
        return endTime
    }

    //获取提交做题记录的时间戳
    fun getPostTimeByQuestion(question: Question): LongArray {
        // Index 0 holds the post time and index 1 the end time. Both slots are always overwritten,
        // so the initial zeros are never returned and unmatched types show up as -1.
        val postTimes = longArrayOf(0, 0)
        //解析试题内容
        val regulation = QuestionViewFactory.getInstance().createRegulation(question.questionId, question.qTypeId)
        // The return value is not needed, because parse fills and returns this same non-null
        // instance rather than creating another one.
        parse(question, regulation)
        postTimes[0] = getPostTime(regulation)
        // Uses the same fresh regulation, so a question whose type has no end time yields -1 here.
        postTimes[1] = getEndTime(regulation)
        return postTimes
    }
}
