/*
 * Converts a V3 course tree into the course.data models by walking course, course part, session
 * and question in order and copying fields level by level. Each question's content is a flat list
 * of typed entries. Separate parse helpers each scan the whole list and keep the last value of the
 * types they want, so a later entry of the same type replaces an earlier one. The bridge keeps no
 * state between calls, and one lazily created instance is shared.
 */
package com.baijiahulian.maodou.extend.bridge

import com.baijiahulian.maodou.course.data.CourseModel
import com.baijiahulian.maodou.course.data.QAnswerInfo
import com.baijiahulian.maodou.course.data.QBody
import com.baijiahulian.maodou.course.data.QSelection
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session

/**
 * Translates V3 course models into the models of the course.data package.
 */
class ExtendResourceDataBridge private constructor() {

    companion object {
        /**
         * The SYNCHRONIZED lazy delegate builds the instance on first access, and every later
         * access returns that same object.
         */
        val getInstance: ExtendResourceDataBridge by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ExtendResourceDataBridge() }
    }


    /**
     * Courses keep their order as top-level sessions, and each one carries its own translated
     * child sessions.
     */
    fun translateCourseModel(courseModelV3: CourseModelV3): CourseModel {
        val target = CourseModel()
        target.title = courseModelV3.title
        for (courseInfo in courseModelV3.courses) {
            target.sessions.add(translateCourseInfo(courseInfo))
        }
        return target
    }

    /**
     * A course part becomes a session whose child sessions are translated copies; its course type
     * (20 listen, 21 follow, 22 challenge, 23 explain) is the session's type.
     */
    private fun translateCourseInfo(courseInfo: CourseInfo): Session2 {
        val target = Session2()
        // Numeric ids become strings here and in translateSession, because Session2 stores its id
        // as text.
        target.id = courseInfo.id.toString()
        target.title = courseInfo.name
        target.coverUrl = courseInfo.cover
        target.type = courseInfo.courseType
        for (session in courseInfo.sessions) {
            target.sessions.add(translateSession(session))
        }
        return target
    }

    private fun translateSession(session: Session): Session2 {
        val target = Session2()
        target.id = session.id.toString()
        target.url = session.info.url
        target.title = session.name
        target.type = session.type
        for (question in session.questions) {
            target.questions.add(translateQuestion(question))
        }
        return target
    }

    private fun translateQuestion(question: Question): Question2 {
        val target = Question2()
        target.id = question.id
        target.title = question.title
        target.type = question.type

        target.json = parseJson(question)
        target.backgroundImage = parseBackgroundImage(question)
        target.body = parseBody(question)
        target.selections = parseSelections(question)
        target.firstTwoWords = parseFirstTwoWord(question)
        // the learn pages play the body's audio and evaluate its text
        target.resourceKey = target.body.firstOrNull()?.audio.orEmpty()
        target.poemText = target.body.firstOrNull()?.text.orEmpty()

        return target
    }

    private fun parseFirstTwoWord(question: Question): MutableList<QAnswerInfo> {
        val list = mutableListOf<QAnswerInfo>()
        // A question with no contents yields an empty list rather than an entry of empty strings.
        if (question.contents.isNotEmpty()) {

            var audio = ""
            var text = ""

            question.contents.forEach {
                when (it.type) {
                    "qAudioFirstTwoWords" -> audio = it.value
                    "qTextFirstTwoWords" -> text = it.value
                }
            }

            // The entry is added whenever contents exist, even if neither type matched; contents
            // holding only a QTEXT "hi" give QAnswerInfo("", "").
            list.add(QAnswerInfo(audio, text))
        }

        return list
    }

    private fun parseJson(question: Question): String {
        var json = ""

        if (question.contents.isNotEmpty()) {
            question.contents.forEach {
                // When several QJSON entries exist, the last one wins; with none the result stays
                // empty.
                if (it.type == QContentType.QJSON.value) {
                    json = it.value
                }
            }
        }

        return json
    }

    private fun parseBackgroundImage(question: Question): String {
        var url = ""

        if (question.contents.isNotEmpty()) {
            question.contents.forEach {
                // The same QIMAGE value also becomes the body's image in parseBody.
                if (it.type == QContentType.QIMAGE.value) {
                    url = it.value
                }
            }
        }

        return url
    }

    private fun parseBody(question: Question): MutableList<QBody> {
        val list = mutableListOf<QBody>()
        if (question.contents.isNotEmpty()) {
            var audio = ""
            var image = ""
            var text = ""

            question.contents.forEach {
                // One pass fills all three fields; types not listed here are ignored.
                when (it.type) {
                    QContentType.QIMAGE.value -> image = it.value
                    QContentType.QAUDIO.value -> audio = it.value
                    QContentType.QTEXT.value -> text = it.value
                }
            }

            // The constructor takes audio, text and image in that order, which differs from the
            // order the fields are read above.
            list.add(QBody(audio, text, image))
        }

        return list
    }

    private fun parseSelections(question: Question): MutableList<QSelection> {
        val list = mutableListOf<QSelection>()
        if (question.contents.isNotEmpty()) {
            var text = ""
            question.contents.forEach {
                // This reads the same QTEXT entry as parseBody, so the single selection's text
                // always equals the body text.
                if (it.type == QContentType.QTEXT.value) {
                    text = it.value
                }
            }

            list.add(QSelection(text))
        }
        return list
    }


}
