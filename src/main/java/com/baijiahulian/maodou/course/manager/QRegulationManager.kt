/*
 * Turns a Question's loose key/value contents, option lists and timestamp entries into fields on a
 * typed BaseRegulation subclass. parse gets or reuses a regulation, copies the shared ids onto it,
 * and asks QuestionFactory which regulation class the question's type id maps to. It then hands
 * the question to the matching private parser, which walks contents, timeStamps, options or
 * answerOptions and writes fields on the regulation in place. For most types parse also stamps a
 * QuestionType, and getPostTime switches on that stamp to read a per-type time back off the same
 * object. getPostTimeByQuestion chains the two, so parse has to run before getPostTime.
 */
package com.baijiahulian.maodou.course.manager

import android.text.TextUtils
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.v3.PoetryAndPaintMapBean
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.course.v3.Question

// 题目规则解析器
object QRegulationManager {
    // 解析规则
    fun parse(question: Question, regulation: BaseRegulation?): BaseRegulation {
        // With no regulation passed in, the factory builds one from the question id and type id. A
        // passed-in regulation is reused and mutated, and that same object is what parse returns.
        val questionRegulation = regulation ?: QuestionFactory.getInstance().getBaseQuestionRegulation(question.questionId, question.qTypeId)
        // Ids are copied before any type check, so even a regulation whose class doesn't match the
        // type leaves with its four ids set.
        fillBaseFields(question, questionRegulation)
        // The expected class comes from qTypeId alone. The branches below also check the
        // regulation's actual class, so a regulation of another subclass passes through with only
        // its base fields filled.
        val clazz = QuestionFactory.getInstance().getRegulationClass(question.qTypeId)
        // The poet-talk, paint-map, recite and small-stage branches stamp no questionType, and
        // getPostTime has no case for those classes, so it returns -1 for them.
        if (clazz == BaseRegulation.RPoetTalk::class.java) {
            parsePoetTalk(question, (questionRegulation as BaseRegulation.RPoetTalk))
        } else if (clazz == BaseRegulation.RPoetryAndPaintMap::class.java) {
            if (questionRegulation is BaseRegulation.RPoetryAndPaintMap) {
                parsePoetryAndPaintMap(question, questionRegulation)
            }
        } else if (clazz == BaseRegulation.RReadPoemRecite::class.java) {
            if (questionRegulation is BaseRegulation.RReadPoemRecite) {
                parseReadPoemRecite(question, questionRegulation)
            }
        } else if (clazz == BaseRegulation.RReadOnSmallStage::class.java) {
            if (questionRegulation is BaseRegulation.RReadOnSmallStage) {
                parseReadOnSmallStage(question, (questionRegulation as BaseRegulation.RReadOnSmallStage))
            }
        } else if (clazz == BaseRegulation.RReadPoem::class.java) {
            if (questionRegulation is BaseRegulation.RReadPoem) {
                // Each branch from here on stamps a QuestionType before parsing. getPostTime
                // relies on this stamp, together with its own class check, to pick which time
                // field to read.
                questionRegulation.questionType = QuestionType.READ_POEM
                parseReadPoem(question, (questionRegulation as BaseRegulation.RReadPoem))
            }
        } else if (clazz == BaseRegulation.RVoice::class.java) {
            if (questionRegulation is BaseRegulation.RVoice) {
                questionRegulation.questionType = QuestionType.TYPE_VOICE
                parseVoice(question, (questionRegulation as BaseRegulation.RVoice))
            }
        } else if (clazz == BaseRegulation.RChoiceHasBoard::class.java) {
            if (questionRegulation is BaseRegulation.RChoiceHasBoard) {
                questionRegulation.questionType = QuestionType.CHOICE_HAS_BOARD
                parseChoiceHasBoard(question, (questionRegulation as BaseRegulation.RChoiceHasBoard))
            }
        } else if (clazz == BaseRegulation.RChoiceNoBoard::class.java) {
            if (questionRegulation is BaseRegulation.RChoiceNoBoard) {
                questionRegulation.questionType = QuestionType.CHOICE_NO_BOARD
                parseChoiceNoBoard(question, (questionRegulation as BaseRegulation.RChoiceNoBoard))
            }
        } else if (clazz == BaseRegulation.RReadWord::class.java) {
            if (questionRegulation is BaseRegulation.RReadWord) {
                questionRegulation.questionType = QuestionType.READ_WORD
                parseReadWord(question, (questionRegulation as BaseRegulation.RReadWord))
            }
        } else if (clazz == BaseRegulation.RLearnWord::class.java) {
            if (questionRegulation is BaseRegulation.RLearnWord) {
                questionRegulation.questionType = QuestionType.LEARN_WORD
                parseLearnWord(question, (questionRegulation as BaseRegulation.RLearnWord))
            }
        } else if (clazz == BaseRegulation.RWriteWord::class.java) {
            if (questionRegulation is BaseRegulation.RWriteWord) {
                questionRegulation.questionType = QuestionType.WRITE_WORD
                parseWriteWord(question, (questionRegulation as BaseRegulation.RWriteWord))
            }
        } else if (clazz == BaseRegulation.RHitHand::class.java) {
            if (questionRegulation is BaseRegulation.RHitHand) {
                questionRegulation.questionType = QuestionType.HITHANDS
                parseHitHand(question, (questionRegulation as BaseRegulation.RHitHand))
            }
        } else if (clazz == BaseRegulation.RBubble::class.java) {
            if (questionRegulation is BaseRegulation.RBubble) {
                questionRegulation.questionType = QuestionType.BUBBLE
                parseBubble(question, (questionRegulation as BaseRegulation.RBubble))
            }
        } else if (clazz == BaseRegulation.RVideoReadContainer::class.java) {
            if (questionRegulation is BaseRegulation.RVideoReadContainer) {
                questionRegulation.questionType = QuestionType.VIDEO_CONTAINER
                parseVideoReadContainer(question, (questionRegulation as BaseRegulation.RVideoReadContainer))
            }
        } else if (clazz == BaseRegulation.RVideoReadPoem::class.java) {
            if (questionRegulation is BaseRegulation.RVideoReadPoem) {
                questionRegulation.questionType = QuestionType.VIDEO_READ_POEM
                parseVideoReadPoem(question, (questionRegulation as BaseRegulation.RVideoReadPoem))
            }
        } else if (clazz == BaseRegulation.RLightInter::class.java) {
            if (questionRegulation is BaseRegulation.RLightInter) {
                questionRegulation.questionType = QuestionType.LIGHT
                parseLightInter(question, (questionRegulation as BaseRegulation.RLightInter))
            }
        } else if (clazz == BaseRegulation.RLongPress::class.java) {
            if (questionRegulation is BaseRegulation.RLongPress) {
                questionRegulation.questionType = QuestionType.LONGPRESS
                parseLongPress(question, (questionRegulation as BaseRegulation.RLongPress))
            }
        } else if (clazz == BaseRegulation.RPullPress::class.java) {
            if (questionRegulation is BaseRegulation.RPullPress) {
                questionRegulation.questionType = QuestionType.PULLPRESS
                parsePullPress(question, (questionRegulation as BaseRegulation.RPullPress))
            }
        } else if (clazz == BaseRegulation.RBrid::class.java) {
            if (questionRegulation is BaseRegulation.RBrid) {
                questionRegulation.questionType = QuestionType.BRID
                parseBrid(question, (questionRegulation as BaseRegulation.RBrid))
            }
        }
        return questionRegulation
    }

    /**
     * Only these four identity fields are copied here; all content is left to the per-type
     * parsers.
     */
    private fun fillBaseFields(question: Question, questionRegulation: BaseRegulation) {
        questionRegulation.qTypeId = question.qTypeId
        questionRegulation.questionId = question.questionId
        questionRegulation.courseId = question.courseId
        questionRegulation.sessionId = question.sessionId
    }

    // 解析 RPoetTalk 规则
    private fun parsePoetTalk(question: Question, regulation: BaseRegulation.RPoetTalk) {
        // Keys are matched against QContentType values and unknown keys are ignored. When the same
        // key appears twice, the later entry overwrites the earlier one.
        for (qBaseContent in question.contents) {
            val key = qBaseContent.key
            if (key == QContentType.TOTALDURATION.value) {
                // A value that is not a whole number, such as "12.5", fails toInt. It is logged,
                // and totalDuration keeps whatever it held before.
                try {
                    regulation.totalDuration = qBaseContent.value.toInt()
                } catch (exception: NumberFormatException) {
                    exception.printStackTrace()
                }
            } else if (key == QContentType.QUESTIONDIFFICULTYLEVEL.value) {
                regulation.difficultyLevel = qBaseContent.value
            } else if (key == QContentType.CAPABILITYTYPE.value) {
                regulation.capabilityType = qBaseContent.value
            } else if (key == QContentType.POETID.value) {
                regulation.poetId = qBaseContent.value
            } else if (key == QContentType.MOTIVATEVIDEOFILE.value) {
                // Only this value is resolved to an absolute file path through ResourceManager;
                // the other fields keep the raw string.
                regulation.motivateVideoFile = ResourceManager.getResourceFileAbsolutePath(qBaseContent.value)
            }
        }
    }

    // 解析 RPoetryAndPaintMap 规则
    private fun parsePoetryAndPaintMap(question: Question, regulation: BaseRegulation.RPoetryAndPaintMap) {
        // Each option becomes one PoetryAndPaintMapBean appended to paintMaps. The list is added
        // to rather than replaced, so parsing the same regulation twice appends the options a
        // second time.
        for (qOptionContent in question.options) {
            val answers = PoetryAndPaintMapBean()
            var i = 0
            val qOptionContentCount = qOptionContent.contents.size
            while (i < qOptionContentCount) {
                val qBaseContent = qOptionContent.contents[i]
                val key = qBaseContent.key
                if (key == QContentType.SELECTIMAGE.value) {
                    answers.image = qBaseContent.value
                } else if (key == QContentType.SELECTTEXT.value) {
                    answers.text = qBaseContent.value
                } else if (key == QContentType.SELECTAUDIO.value) {
                    answers.audio = qBaseContent.value
                }
                // The position is recomputed on every content entry. Option text "3" yields 3,
                // while non-numeric text falls back to the current index, so an option with text
                // "a" and three contents ends with position 2. An option with no contents never
                // enters the loop and keeps whatever position the bean starts with.
                try {
                    answers.position = qOptionContent.text.toInt()
                } catch (e: Exception) {
                    answers.position = i
                    e.printStackTrace()
                }
                i++
            }
            regulation.paintMaps.add(answers)
        }
        for (timeStamp in question.timeStamps) {
            if (timeStamp.key == QContentType.TIMESTAMP.value) {
                // This conversion has no try, so a timestamp that isn't a valid Long throws
                // NumberFormatException out of parse.
                regulation.timestamp = timeStamp.value.toLong()
            }
        }
    }

    // 解析 朗诵背诵 规则
    private fun parseReadPoemRecite(question: Question, regulation: BaseRegulation.RReadPoemRecite) {
        // Vocal, MV URL and poem text are stored exactly as given with no empty check, so a later
        // empty entry replaces an earlier value.
        for (qBaseContent in question.contents) {
            val key = qBaseContent.key
            if (key == QContentType.QVOCAL.value) {
                regulation.vocal = qBaseContent.value
            } else if (key == QContentType.QMVURL.value) {
                regulation.mvUrl = qBaseContent.value
            } else if (key == QContentType.QPOEMCONTENT.value) {
                regulation.poemContent = qBaseContent.value
            }
        }
        // As in the paint-map parser, a non-numeric timestamp is not caught and propagates out of
        // parse.
        for (timeStamp in question.timeStamps) {
            if (timeStamp.key == QContentType.TIMESTAMP.value) {
                regulation.timestamp = timeStamp.value.toLong()
            }
        }
    }

    // 解析 小舞台朗读 规则
    private fun parseReadOnSmallStage(question: Question, regulation: BaseRegulation.RReadOnSmallStage) {
        // Only the QAUDIO content is read for the small stage; its timing comes entirely from the
        // four timestamps below.
        for (qBaseContent in question.contents) {
            if (qBaseContent.key == QContentType.QAUDIO.value) {
                regulation.audio = qBaseContent.value
            }
        }
        // The ready, start, stop and product timestamps are read independently. Any that are
        // missing keep their previous values, and nothing here checks that they are in order.
        for (timeStamp in question.timeStamps) {
            val key = timeStamp.key
            if (key == QContentType.READYTIMESTAMP.value) {
                regulation.readyTimestamp = timeStamp.value.toLong()
            } else if (key == QContentType.STARTTIMESTAMP.value) {
                regulation.startTimestamp = timeStamp.value.toLong()
            } else if (key == QContentType.STOPTIMESTAMP.value) {
                regulation.stopTimestamp = timeStamp.value.toLong()
            } else if (key == QContentType.PRODUCTTIMESTAMP.value) {
                regulation.productTimestamp = timeStamp.value.toLong()
            }
        }
    }

    // 解析 跟读诗词 规则
    private fun parseReadPoem(question: Question, regulation: BaseRegulation.RReadPoem) {
        question.contents?.let {
            for (qBaseContent in it) {
                val key = qBaseContent.key
                when(key) {
                    QContentType.QAUDIO.value -> {
                        regulation.audio = qBaseContent.value
                    }
                    QContentType.QTEXT.value -> {
                        regulation.text = qBaseContent.value
                    }
                    QContentType.QIMAGE.value -> {
                        regulation.image = qBaseContent.value
                    }
                    QContentType.TOTALDURATION.value -> {
                        try {
                            // Parsed as a Double, so "12.5" is kept here, whereas the poet-talk
                            // and no-board choice parsers use toInt and would drop it.
                            regulation.totalDuration = qBaseContent.value.toDouble()
                        } catch (exception: NumberFormatException) {
                            exception.printStackTrace()
                        }
                    }
                    QContentType.QJSON.value -> {
                        regulation.json = qBaseContent.value
                    }
                }
            }
        }

        question.timeStamps?.let {
            for (timeStamp in it) {
                if (timeStamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        // Unlike the recite parser, a bad timestamp here is logged and skipped,
                        // leaving the earlier value.
                        regulation.timestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // 解析 语音 规则
    private fun parseVoice(question: Question, regulation: BaseRegulation.RVoice) {
        // Duration is a Double and videoState an Int. Each failed conversion is logged and leaves
        // its field unchanged.
        question.contents?.let {
            for (content in it) {
                if (content.key == QContentType.QAUDIO.value) {
                    regulation.audio = content.value
                } else if (content.key == QContentType.QTEXT.value) {
                    regulation.text = content.value
                } else if (content.key == QContentType.QIMAGE.value) {
                    regulation.image = content.value
                    // hasImage is only ever set true, never reset here, so any QIMAGE entry, even
                    // an empty one, leaves it true.
                    regulation.hasImage = true
                } else if (content.key == QContentType.TOTALDURATION.value) {
                    try {
                        regulation.totalDuration = content.value.toDouble()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                } else if (content.key == QContentType.VIDEOSTATE.value) {
                    try {
                        regulation.videoState = content.value.toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                // hasBoard is checked after every content entry, not once after the loop.
                // isTextMode is only switched on, never back off, so it ends true if hasBoard held
                // at any point during the walk.
                if (regulation.hasBoard()) {
                    regulation.isTextMode = true
                }
            }
        }

        question.timeStamps?.let {
            for (timeStamp in it) {
                val key = timeStamp.key

                // Besides TIMESTAMP, voice reads start and ready timestamps; stop and product keys
                // are ignored for this type.
                if (key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                } else if (key == QContentType.STARTTIMESTAMP.value) {
                    try {
                        regulation.startTimestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                } else if (key == QContentType.READYTIMESTAMP.value) {
                    try {
                        regulation.readyTimestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                    // isReady is set even when the value fails to parse, so a malformed ready
                    // timestamp still marks the question ready while readyTimestamp keeps its old
                    // value.
                    regulation.isReady = true
                }
            }
        }

        // The background type follows two flags. Board plus background gives TYPE_BOARD_BG,
        // background alone gives TYPE_NOBOARD_BG, board alone gives TYPE_BOARD_NOBG, and neither
        // gives TYPE_NOBOARD_NOBG. For example, hasBoard true with hasBoardBg false lands on the
        // third branch.
        if (regulation.hasBoard() && regulation.hasBoardBg()) {
            regulation.boardBackgroundType = BoardBackgroundType.TYPE_BOARD_BG
        } else if (regulation.hasBoardBg()) {
            regulation.boardBackgroundType = BoardBackgroundType.TYPE_NOBOARD_BG
        } else if (regulation.hasBoard()) {
            regulation.boardBackgroundType = BoardBackgroundType.TYPE_BOARD_NOBG
        } else {
            // isNoBoardMode is only considered when there is neither board nor background, and
            // only when getMode returns 1. It is never set false here.
            if (regulation.getMode() == 1) {
                regulation.isNoBoardMode = true
            }
            regulation.boardBackgroundType = BoardBackgroundType.TYPE_NOBOARD_NOBG
        }
    }

    // 解析 选择题有板书 规则
    private fun parseChoiceHasBoard(question: Question, regulation: BaseRegulation.RChoiceHasBoard) {
        XLog.d("QRegulationManager", "parseChoiceHasBoardRegulation question:$question")
        for (content in question.contents) {
            if (content.key == QContentType.QAUDIO.value) {
                // Empty values are skipped throughout this parser, so a blank entry never erases a
                // value set by an earlier non-empty one.
                if (!TextUtils.isEmpty(content.value)) {
                    regulation.audio = content.value
                }
            } else if (content.key == QContentType.QTEXT.value) {
                if (!TextUtils.isEmpty(content.value)) {
                    regulation.text = content.value
                    // hasCover is set by either a text or an image stem and is never cleared here.
                    regulation.hasCover = true
                    regulation.isTextMode = true
                }
            } else if (content.key == QContentType.QIMAGE.value) {
                if (!TextUtils.isEmpty(content.value)) {
                    regulation.image = content.value
                    regulation.hasCover = true
                    regulation.isTextMode = false
                }
            }
        }

        // Only the TIMESTAMP key is read; other timestamp keys are ignored for this type.
        for (timeStamp in question.timeStamps) {
            if (timeStamp.key == QContentType.TIMESTAMP.value) {
                try {
                    regulation.timestamp = timeStamp.value.toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }

        // Fresh lists are built and assigned at the end, so earlier selections on the regulation
        // are replaced, not extended.
        val selectTexts = ArrayList<String>()
        val selectAudios = ArrayList<String>()
        val selectImages = ArrayList<String>()

        // Options are walked in list order, but the option's position field, not its list index,
        // decides which one supplies the correct answer.
        for (questionOption in question.options) {
            for (content in questionOption.contents) {
                if (content.key == QContentType.SELECTTEXT.value) {
                    if (!TextUtils.isEmpty(content.value)) {
                        selectTexts.add(content.value)
                        // isSelectMode follows the last non-empty choice seen across all options.
                        // Text sets it true and image sets it false, so options listing text and
                        // then image end in image mode.
                        regulation.isSelectMode = true
                        // The option at position 1 supplies correctAnswer. If that option has both
                        // text and image, the later content wins: [SELECTTEXT "cat", SELECTIMAGE
                        // "cat.png"] gives "cat.png".
                        if (questionOption.position == 1) {
                            regulation.correctAnswer = content.value
                        }
                    }
                } else if (content.key == QContentType.SELECTAUDIO.value) {
                    if (!TextUtils.isEmpty(content.value)) {
                        // Audio entries touch neither isSelectMode nor correctAnswer, so
                        // selectAudios can differ in length from the text or image list.
                        selectAudios.add(content.value)
                    }
                } else if (content.key == QContentType.SELECTIMAGE.value) {
                    if (!TextUtils.isEmpty(content.value)) {
                        regulation.isSelectMode = false
                        selectImages.add(content.value)
                        if (questionOption.position == 1) {
                            regulation.correctAnswer = content.value
                        }
                    }

                }
            }
        }
        regulation.selectAudios = selectAudios
        regulation.selectImages = selectImages
        regulation.selectTexts = selectTexts
    }

    // 解析 选择题无板书 规则
    private fun parseChoiceNoBoard(question: Question, regulation: BaseRegulation.RChoiceNoBoard) {
        XLog.d("QRegulationManager", "parseChoiceNoBoardRegulation question:$question")

        for (content in question.contents) {
            when(content.key) {
                QContentType.QAUDIO.value -> {
                    if (!TextUtils.isEmpty(content.value)) {
                        regulation.audio = content.value
                    }
                }
                QContentType.QTEXT.value -> {
                    if (!TextUtils.isEmpty(content.value)) {
                        regulation.text = content.value
                        regulation.hasCover = true
                        // QTEXT and QIMAGE both set hasCover; the later of the two decides isTextMode.
                        regulation.isTextMode = true
                    }
                }
                QContentType.QIMAGE.value -> {
                    if (!TextUtils.isEmpty(content.value)) {
                        regulation.image = content.value
                        // A single QIMAGE entry fills both image and imageMask with the same
                        // string.
                        regulation.imageMask = content.value
                        regulation.hasCover = true
                        regulation.isTextMode = false
                    }
                }
                QContentType.QIMAGE.value -> {
                    if (!TextUtils.isEmpty(content.value)) {
                        regulation.imageMask = content.value
                        regulation.hasCover = true
                        regulation.isTextMode = false
                    }
                }
                QContentType.QSUBJECT.value -> {
                    try {
                        // A subject of "2" sets subject to 2 and isSubjectTwo true, and "1" gives
                        // false. A non-numeric value fails on the first toInt and leaves both
                        // fields untouched.
                        regulation.subject = content.value.toInt()
                        regulation.isSubjectTwo = content.value.toInt() == 2
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                QContentType.TOTALDURATION.value -> {
                    try {
                        // totalDuration is an Int here, so "30" parses but "30.5" is logged and
                        // skipped.
                        regulation.totalDuration = content.value.toInt()
                    } catch (exception: NumberFormatException) {
                        exception.printStackTrace()
                    }
                }
            }
        }

        // Only start and ready timestamps are read for this type; a TIMESTAMP entry is ignored.
        for (timeStamp in question.timeStamps) {
            when(timeStamp.key) {
                QContentType.STARTTIMESTAMP.value -> {
                    try {
                        regulation.startTimestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                QContentType.READYTIMESTAMP.value -> {
                    try {
                        regulation.readyTimestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        val selectTexts = ArrayList<String>()
        val selectAudios = ArrayList<String>()
        val selectImages = ArrayList<String>()
        // Unselected-state images are kept in their own list and don't affect isSelectMode or
        // correctText.
        val unSelectImages = ArrayList<String>()

        for (questionOption in question.options) {
            for (content in questionOption.contents) {
                when(content.key) {
                    QContentType.SELECTTEXT.value -> {
                        if (!TextUtils.isEmpty(content.value)) {
                            selectTexts.add(content.value)
                            regulation.isSelectMode = true
                            // correctText takes the text or image from the option at position 1,
                            // with the later content of that option winning, just as correctAnswer
                            // does in the board variant.
                            if (questionOption.position == 1) {
                                regulation.correctText = content.value
                            }
                        }
                    }
                    QContentType.SELECTAUDIO.value -> {
                        if (!TextUtils.isEmpty(content.value)) {
                            selectAudios.add(content.value)
                        }
                    }
                    QContentType.SELECTIMAGE.value -> {
                        if (!TextUtils.isEmpty(content.value)) {
                            regulation.isSelectMode = false
                            selectImages.add(content.value)
                            if (questionOption.position == 1) {
                                regulation.correctText = content.value
                            }
                        }
                    }
                    QContentType.UNSELECTIMAGE.value -> {
                        if (!TextUtils.isEmpty(content.value)) {
                            unSelectImages.add(content.value)
                        }
                    }
                }
            }
        }
        // All four lists replace any previous ones on the regulation.
        regulation.selectAudios = selectAudios
        regulation.unselectImages = unSelectImages
        regulation.selectTexts = selectTexts
        regulation.selectImages = selectImages
    }

    // 解析 看词读词 规则
    private fun parseReadWord(question: Question, regulation: BaseRegulation.RReadWord) {
        // Text and audio are copied as given, empty strings included, and a repeated key keeps the
        // last value.
        question.contents?.let {
            for (qBaseContent in it) {
                val key = qBaseContent.key
                if (key == QContentType.QTEXT.value) {
                    regulation.text = qBaseContent.value
                } else if (key == QContentType.QAUDIO.value) {
                    regulation.audio = qBaseContent.value
                }
            }
        }

        question.timeStamps?.let {
            for (timeStamp in it) {
                if (timeStamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // 解析 看词写词 规则
    private fun parseWriteWord(question: Question, regulation: BaseRegulation.RWriteWord) {
        // Only QTEXT content is read; other content keys are ignored for this type.
        question.contents?.let {
            for (content in it) {
                if (content.key == QContentType.QTEXT.value) {
                    regulation.text = content.value
                }
            }
        }

        question.timeStamps?.let {
            for (timeStamp in it) {
                if (timeStamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // 解析 学词 规则
    private fun parseLearnWord(question: Question, regulation: BaseRegulation.RLearnWord) {
        // Only audio is read from the question's own contents. The choices come from options, and
        // the answer comes from answerOptions.
        question.contents?.let {
            for (content in it) {
                if (content.key == QContentType.QAUDIO.value) {
                    regulation.audio = content.value
                }
            }
        }

        question.timeStamps?.let {
            for (timeStamp in it) {
                if (timeStamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = timeStamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        val selectTexts = ArrayList<String>()
        val selectAudios = ArrayList<String>()
        val selectImages = ArrayList<String>()

        // Unlike the choice parsers, values are appended without an empty check, so a blank
        // SELECTTEXT still takes a slot in selectTexts.
        question.options?.let {
            for (qOptionContent in it) {
                qOptionContent.contents?.let {
                    for (qBaseContent in it) {
                        val key = qBaseContent.key
                        if (key == QContentType.SELECTTEXT.value) {
                            selectTexts.add(qBaseContent.value)
                        } else if (key == QContentType.SELECTAUDIO.value) {
                            selectAudios.add(qBaseContent.value)
                        } else if (key == QContentType.SELECTIMAGE.value) {
                            selectImages.add(qBaseContent.value)
                        }
                    }
                }
            }
        }
        regulation.selectAudios = selectAudios
        regulation.selectImages = selectImages
        regulation.selectTexts = selectTexts

        // The correct answer is read from answerOptions rather than options, and only entries at
        // position 1 count. If several share position 1, the last one's text and audio win.
        for (answerOption in question.answerOptions) {
            if (answerOption.position == 1) {
                for (answerOptionContent in answerOption.contents) {
                    val key = answerOptionContent.key
                    if (key == QContentType.SELECTTEXT.value) {
                        regulation.correctText = answerOptionContent.value
                    } else if (key == QContentType.SELECTAUDIO.value) {
                        regulation.correctAudio = answerOptionContent.value
                    }
                }
            }
        }
    }

    // 解析 泡泡 规则
    private fun parseBubble(question: Question, regulation: BaseRegulation.RBubble) {
        // Bubble questions take only an audio value. No timestamps are read, so any timestamp
        // field on the regulation keeps its previous value.
        question.contents?.let {
            for (qBaseContent in it) {
                if (qBaseContent.key == QContentType.QAUDIO.value) {
                    regulation.audio = qBaseContent.value
                }
            }
        }
    }

    // 解析 拍手 规则
    private fun parseHitHand(question: Question, regulation: BaseRegulation.RHitHand) {
        // Hit-hand questions read only the TIMESTAMP entry; contents and options are not used.
        question.timeStamps?.let {
            for (qBaseTimestamp in it) {
                if (qBaseTimestamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // 解析 RLightInter 规则
    private fun parseLightInter(question: Question, regulation: BaseRegulation.RLightInter) {
        // Timestamps are parsed before contents here, but the two loops write disjoint fields, so
        // the order doesn't change the result.
        question.timeStamps?.let {
            for (qBaseTimestamp in it) {
                val key = qBaseTimestamp.key
                if (key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                } else if (key == QContentType.STOPTIMESTAMP.value) {
                    try {
                        regulation.stopTimestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        for (qBaseContent in question.contents) {
            val key = qBaseContent.key
            // Position and size must be whole numbers: "120" parses, while "120px" is logged and
            // leaves the field as it was.
            if (key == QContentType.QPOSITIONX.value) {
                try {
                    regulation.positionX = qBaseContent.value.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.QPOSITIONY.value) {
                try {
                    regulation.positionY = qBaseContent.value.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.QPOSITIONW.value) {
                try {
                    regulation.width = qBaseContent.value.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.QPOSITIONH.value) {
                try {
                    regulation.height = qBaseContent.value.toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.QLOTTIEREADY.value) {
                // The three animation values and the voice are stored as raw strings, with no path
                // lookup.
                regulation.attentionAnim = qBaseContent.value
            } else if (key == QContentType.QLOTTIELOOP.value) {
                regulation.loopAnim = qBaseContent.value
            } else if (key == QContentType.QLOTTIEFINISH.value) {
                regulation.finishAnim = qBaseContent.value
            } else if (key == QContentType.QVOICE.value) {
                regulation.voice = qBaseContent.value
            } else if (key == QContentType.QMASK.value) {
                // Only the exact string "true" enables the mask, so "True", "1" or an empty value
                // all give false. A later QMASK entry overrides an earlier one.
                regulation.isNeedMask = qBaseContent.value == "true"
            }
        }
    }

    // 解析 长按 规则
    private fun parseLongPress(question: Question, regulation: BaseRegulation.RLongPress) {
        // Long-press reads only the TIMESTAMP entry, in the same way as hit-hand and pull.
        question.timeStamps?.let {
            for (qBaseTimestamp in it) {
                if (qBaseTimestamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // 解析 下拉 规则
    private fun parsePullPress(question: Question, regulation: BaseRegulation.RPullPress) {
        question.timeStamps?.let {
            for (qBaseTimestamp in it) {
                if (qBaseTimestamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    // 解析 RBrid 规则
    private fun parseBrid(question: Question, regulation: BaseRegulation.RBrid) {
        // The timestamp and the resource are read in separate passes, and the resource is stored
        // as given.
        question.timeStamps?.let {
            for (qBaseTimestamp in it) {
                if (qBaseTimestamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        question.contents?.let {
            for (qBaseContent in it) {
                if (qBaseContent.key == QContentType.QRESOURCE.value) {
                    regulation.resource = qBaseContent.value
                }
            }
        }
    }

    // 解析 视频跟读容器 规则
    private fun parseVideoReadContainer(question: Question, regulation: BaseRegulation.RVideoReadContainer) {
        // The container type reads only its TIMESTAMP; contents and options are not used.
        question.timeStamps?.let {
            for (qBaseTimestamp in it) {
                if (qBaseTimestamp.key == QContentType.TIMESTAMP.value) {
                    try {
                        regulation.timestamp = qBaseTimestamp.value.toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // 解析 视频跟读 规则
    private fun parseVideoReadPoem(question: Question, regulation: BaseRegulation.RVideoReadPoem) {
        // skipTimestamp is read from contents, not from timeStamps, and its catch takes any
        // Exception rather than only NumberFormatException.
        for (qBaseContent in question.contents) {
            val key = qBaseContent.key
            when (key) {
                QContentType.QJSON.value -> {
                    regulation.json = qBaseContent.value
                }
                QContentType.QAUDIO.value -> {
                    regulation.audio = qBaseContent.value
                }
                QContentType.QTEXT.value -> {
                    regulation.text = qBaseContent.value
                }
                QContentType.QWRONGANSWER.value -> {
                    regulation.wrongAnswer = qBaseContent.value
                }
                QContentType.SKIPTIMESTAMP.value -> {
                    try {
                        regulation.skipTimestamp = qBaseContent.value.toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Subtitle ready and start plus video start, stop and product timestamps are read
        // independently; missing ones keep their earlier values.
        for (qBaseTimestamp in question.timeStamps) {
            val key = qBaseTimestamp.key
            if (key == QContentType.SUBTITLEREADYTIMESTAMP.value) {
                try {
                    regulation.subtitleReadyTimestamp = qBaseTimestamp.value.toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.SUBTITLESTARTTIMESTAMP.value) {
                try {
                    regulation.subtitleStartTimestamp = qBaseTimestamp.value.toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.STARTTIMESTAMP.value) {
                try {
                    regulation.startTimestamp = qBaseTimestamp.value.toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.STOPTIMESTAMP.value) {
                try {
                    regulation.stopTimestamp = qBaseTimestamp.value.toLong()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (key == QContentType.PRODUCTTIMESTAMP.value) {
                try {
                    regulation.productTimestamp = qBaseTimestamp.value.toLong()
                    // The product timestamp is also written back to the question as postTime, the
                    // only write to the question in this object. Going through toLong normalises
                    // the text, so "0050" becomes "50". A bad value leaves both fields unchanged,
                    // because the first toLong throws before either assignment.
                    question.postTime = qBaseTimestamp.value.toLong().toString()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 获取题目答题时间
    fun getPostTime(regulation: BaseRegulation?): Long {
        // A null regulation, a questionType with no case below, or a class that doesn't match its
        // stamped type all yield -1.
        if (regulation == null) return -1
        var postTime = -1L

        // The stamp set in parse picks the case, and the is-check confirms the class; a
        // questionType matching no case falls into else.
        when (regulation.questionType) {
            QuestionType.VIDEO_READ_POEM -> {
                if (regulation is BaseRegulation.RVideoReadPoem) {
                    postTime = regulation.videoTime
                }
            }
            QuestionType.TYPE_VOICE -> {
                if (regulation is BaseRegulation.RVoice) {
                    // Voice questions choose between boardTime and noBoardTime using the same
                    // hasBoard check that parseVoice used for isTextMode and the background type.
                    postTime = if (regulation.hasBoard()) {
                        regulation.boardTime
                    } else {
                        regulation.noBoardTime
                    }
                }
            }
            QuestionType.READ_POEM -> {
                if (regulation is BaseRegulation.RReadPoem) {
                    // Read-poem and has-board choice expose a time property, while the later types
                    // use getTime(); both are read as a Long.
                    postTime = regulation.time
                }
            }
            QuestionType.CHOICE_HAS_BOARD -> {
                if (regulation is BaseRegulation.RChoiceHasBoard) {
                    postTime = regulation.time
                }
            }
            QuestionType.CHOICE_NO_BOARD -> {
                if (regulation is BaseRegulation.RChoiceNoBoard) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.READ_WORD -> {
                if (regulation is BaseRegulation.RReadWord) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.LEARN_WORD -> {
                if (regulation is BaseRegulation.RLearnWord) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.WRITE_WORD -> {
                if (regulation is BaseRegulation.RWriteWord) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.BUBBLE -> {
                if (regulation is BaseRegulation.RBubble) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.HITHANDS -> {
                if (regulation is BaseRegulation.RHitHand) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.LIGHT -> {
                if (regulation is BaseRegulation.RLightInter) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.LONGPRESS -> {
                if (regulation is BaseRegulation.RLongPress) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.PULLPRESS -> {
                if (regulation is BaseRegulation.RPullPress) {
                    postTime = regulation.getTime()
                }
            }
            QuestionType.BRID -> {
                if (regulation is BaseRegulation.RBrid) {
                    postTime = regulation.getTime()
                }
            }
            else -> {}
        }

        return postTime
    }

    // 获取某个问题的回答时间
    fun getPostTimeByQuestion(question: Question): Long {
        // This method always takes its regulation from the factory and lets parse fill it in
        // place. The return value of parse isn't kept because it is this same object.
        val regulation: BaseRegulation = QuestionFactory.getInstance().getBaseQuestionRegulation(question.questionId, question.qTypeId)
        parse(question, regulation)
        // parse has just stamped the questionType on this regulation, so getPostTime can pick the
        // matching time field.
        return getPostTime(regulation)
    }
}
