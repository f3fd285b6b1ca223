/*
 * Fills two lookup tables: initQuestionConfigV3 maps numeric question-type codes to the view class
 * that renders each type and, for most codes, a BaseRegulation subclass, while initSessionType
 * hands a list of session-type codes to SessionFactory. Both work through singleton factories, so
 * what they register is shared process-wide. Neither function is called here, so the codes are
 * registered only once some caller runs them.
 */
package com.ixtavan.maodou.extern_course

import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.manager.SessionFactory
import com.ixtavan.maodou.extern_course.question.view.EmptyQuestionView
import com.ixtavan.maodou.extern_course.question.view.ErrorEmptyQuestionView
import com.ixtavan.maodou.extern_course.question.view.QChoiceHasBoardView
import com.ixtavan.maodou.extern_course.question.view.QFindWordQuestionView
import com.ixtavan.maodou.extern_course.question.view.QSmallGameQuestionView
import com.ixtavan.maodou.extern_course.question.view.QVoiceSpeakView
import com.ixtavan.maodou.extern_course.question.view.QVoiceView
import com.ixtavan.maodou.extern_course.question.view.QWebDragFillQuestionView
import com.ixtavan.maodou.extern_course.question.view.QWebDragQuestionView
import com.ixtavan.maodou.extern_course.question.view.QWebFindQuestionView
import com.ixtavan.maodou.extern_course.question.view.QWebLineQuestionView
import com.ixtavan.maodou.extern_course.question.view.QWebLineReadQuestionView
import com.ixtavan.maodou.extern_course.question.view.QWebReadWordQuestionView
import com.ixtavan.maodou.extern_course.question.view.QWebTextChoiceQuestionView
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.QWordCardsCollectRootView
import com.ixtavan.maodou.extern_course.question.view.mindmap.QMindMapQuestionRootView
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.QReadPictureBooksRootView

/**
 * Each call pairs a code with a view class and a regulation class, passed as class tokens; the
 * same class may serve several codes.
 */
fun initQuestionConfigV3() {
    // This runs before every registration; moving it below them would make it act on the entries
    // just added.
    QuestionViewFactory.getInstance().clear()
    QuestionViewFactory.getInstance().registerQuestionView(101, QChoiceHasBoardView::class.java, BaseRegulation.RChoiceHasBoard::class.java)
    //语音题
    QuestionViewFactory.getInstance().registerQuestionView(115, QVoiceSpeakView::class.java, BaseRegulation.RVoice::class.java)
    // Codes 104 and 116 share both QVoiceView and RVoice, and 115 uses RVoice with a different
    // view, so a change to RVoice reaches all three codes.
    QuestionViewFactory.getInstance().registerQuestionView(104, QVoiceView::class.java, BaseRegulation.RVoice::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(116, QVoiceView::class.java, BaseRegulation.RVoice::class.java)
    //magic 题型
    QuestionViewFactory.getInstance().registerQuestionView(501, QWebDragQuestionView::class.java, BaseRegulation.RDragSelect::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(502, QWebLineQuestionView::class.java, BaseRegulation.RLine::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(505, QWebLineReadQuestionView::class.java, BaseRegulation.RLineRead::class.java)
    // The calls are not in numeric order (503 follows 505, and 126 comes last); every code in this
    // function is distinct.
    QuestionViewFactory.getInstance().registerQuestionView(503, QWebFindQuestionView::class.java, BaseRegulation.RFind::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(504, QMindMapQuestionRootView::class.java, BaseRegulation.RMindMapFind::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(506, QReadPictureBooksRootView::class.java, BaseRegulation.RReadPictureBooks::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(507, QWordCardsCollectRootView::class.java, BaseRegulation.RWordCardsCollect::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(508, QWebDragFillQuestionView::class.java, BaseRegulation.RDragFill::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(509, QWebReadWordQuestionView::class.java, BaseRegulation.RReadWord::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(510, QSmallGameQuestionView::class.java, BaseRegulation.RSmallGame::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(511, QFindWordQuestionView::class.java, BaseRegulation.RFindWord::class.java)
    QuestionViewFactory.getInstance().registerQuestionView(126, QWebTextChoiceQuestionView::class.java, BaseRegulation.RTextChoice::class.java)

    // Fallback views for empty and invalid templates
    QuestionViewFactory.getInstance().registerQuestionView(-1, EmptyQuestionView::class.java)
    // Unlike every other call here, these two pass no regulation class, so they use the
    // two-argument form of registerQuestionView.
    QuestionViewFactory.getInstance().registerQuestionView(99999, ErrorEmptyQuestionView::class.java)
}

/**
 * Unlike initQuestionConfigV3, this calls no clear beforehand; it only hands each code to
 * regiestSessionType in turn.
 */
fun initSessionType() {
    SessionFactory.instance.regiestSessionType(1)
    SessionFactory.instance.regiestSessionType(3)
    SessionFactory.instance.regiestSessionType(4)
    SessionFactory.instance.regiestSessionType(7)
    SessionFactory.instance.regiestSessionType(31)
    SessionFactory.instance.regiestSessionType(32)
    SessionFactory.instance.regiestSessionType(35)
    // Eight codes are registered in total, and 34 comes after 35, so the list is not sorted.
    SessionFactory.instance.regiestSessionType(34)
}
