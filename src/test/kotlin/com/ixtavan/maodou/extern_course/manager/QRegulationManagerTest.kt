/*
 * Checks QRegulationManager's reading of question data: when a question is handed in, from its
 * keyed timestamps, and how a picture choice becomes a rule. Questions are built directly from the
 * data classes, and the rule is parsed against a regulation from QuestionViewFactory once
 * initQuestionConfigV3 has run.
 */
package com.ixtavan.maodou.extern_course.manager

import android.app.Application
import com.ixtavan.maodou.extern_course.data.QBaseContent
import com.ixtavan.maodou.extern_course.data.QOption
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.QuestionViewFactory
import com.ixtavan.maodou.extern_course.initQuestionConfigV3
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QRegulationManagerTest {

    @Before
    fun setUp() {
        // The question config must be loaded before QuestionViewFactory can create regulations.
        initQuestionConfigV3()
    }

    /**
     * Turns key-value pairs into the QBaseContent timestamp entries that questions carry.
     */
    private fun timestamps(vararg pairs: Pair<String, String>) = pairs.map { QBaseContent(key = it.first, value = it.second) }

    @Test
    fun aVoiceQuestionIsHandedInAtItsStartWithoutABoardAndAtItsReadyTimeWithoutABackground() {
        // 116 is read aloud over the video: handed in when the recording starts
        val overVideo = Question(questionId = 1, qTypeId = 116,
            timestamps = timestamps("timestamp" to "4000", "startTimestamp" to "5000", "stopTimestamp" to "9000"))
        // For 116, startTimestamp is used even though a plain timestamp comes earlier.
        assertArrayEquals(longArrayOf(5000, 9000), QRegulationManager.getPostTimeByQuestion(overVideo))

        // 104 is read aloud without a background: handed in at its ready time, if it has one
        val noBackground = overVideo.copy(qTypeId = 104,
            timestamps = timestamps("timestamp" to "4000", "readyTimestamp" to "4500", "stopTimestamp" to "9000"))
        // For 104, readyTimestamp wins over timestamp when present.
        assertArrayEquals(longArrayOf(4500, 9000), QRegulationManager.getPostTimeByQuestion(noBackground))
        // Without a readyTimestamp, 104 falls back to timestamp, and a missing stop time becomes
        // -1.
        assertArrayEquals(longArrayOf(4000, -1),
            QRegulationManager.getPostTimeByQuestion(noBackground.copy(timestamps = timestamps("timestamp" to "4000"))))
    }

    @Test
    fun aChoiceWithPictureOptionsTakesThePictureOfTheMarkedOptionAsItsAnswer() {
        // Two picture options; only the second has optionType 1, and the test expects it to be
        // taken as the answer.
        val question = Question(questionId = 2, qTypeId = 101,
            contents = listOf(QBaseContent(key = "qImage", value = "stem.png")),
            options = listOf(
                QOption(optionType = 0, contents = listOf(QBaseContent(key = "selectImage", value = "a.png"))),
                QOption(optionType = 1, contents = listOf(QBaseContent(key = "selectImage", value = "b.png")))))

        // The regulation is created from the same id and type, 2 and 101, that the question
        // carries.
        val rule = QRegulationManager.parse(question, QuestionViewFactory.getInstance().createRegulation(2, 101))

        assertEquals(ExerciseType.CHOICE_HAS_BOARD, rule.type)
        assertEquals(false, rule.questionTextMode)
        // Picture options fill imageOptions in their given order instead of being treated as text.
        assertEquals(false, rule.optionsAreTexts)
        assertEquals(listOf("a.png", "b.png"), rule.imageOptions)
        assertEquals("b.png", rule.correctOption)
    }
}
