/*
 * Fills two shared singleton registries. Each init function hands QuestionFactory integer
 * question-type codes, each paired with the view class that shows that type, and initSessionType
 * hands SessionFactroy a list of session-type codes. The question functions form alternative sets,
 * one each for the plain, learn, review, extend-learn and v3 flavours, and every set also maps -1
 * to EmptyQuestionView. These functions keep no state of their own, so the mappings live only in
 * the factory singletons. Several sets reuse the same codes, so if more than one set runs on the
 * same factory, the result depends on call order and on how register handles a repeated code.
 */
package com.baijiahulian.maodou.course.question.manager

import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.SessionFactroy
import com.baijiahulian.maodou.course.question.v3.view.QChoiceHasBoardView
import com.baijiahulian.maodou.course.question.v3.view.QChoiceNoBoardView
import com.baijiahulian.maodou.course.question.v3.view.QCocosBridQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QCocosLongPressView
import com.baijiahulian.maodou.course.question.v3.view.QCocosPullPressView
import com.baijiahulian.maodou.course.question.v3.view.QHitHandView
import com.baijiahulian.maodou.course.question.v3.view.QLightInteractionView
import com.baijiahulian.maodou.course.question.v3.view.QPoetryAndPaintMapQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QReadOnSmallStageView
import com.baijiahulian.maodou.course.question.v3.view.QReadPoemQuestionView
import com.baijiahulian.maodou.course.question.v3.view.QReadPoemReciteView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceSpeakView
import com.baijiahulian.maodou.course.question.v3.view.QVoiceView
import com.baijiahulian.maodou.course.question.view.EmptyQuestionView
import com.baijiahulian.maodou.course.question.view.QBubbleView
import com.baijiahulian.maodou.course.question.view.QChoiceNoAnswerView
import com.baijiahulian.maodou.course.question.view.QDoubleVoiceAndAnswerView
import com.baijiahulian.maodou.course.question.view.QLearnCharacterView
import com.baijiahulian.maodou.course.question.view.QReadCharacterView
import com.baijiahulian.maodou.course.question.view.QRecordView
import com.baijiahulian.maodou.course.question.view.QSpeakView
import com.baijiahulian.maodou.course.question.view.QVoiceAndAnswerView
import com.baijiahulian.maodou.course.question.view.QVoiceNoAnswer
import com.baijiahulian.maodou.course.question.view.QWriterView
import com.baijiahulian.maodou.learntools.question.QLearnFollowQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnFollowQuestionView
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnReciteQuestionView
import com.baijiahulian.maodou.review_consolidate.view.QReviewReciteQuestionView

/**
 * 初始化题目类型
 */
fun initQuestionConfig() {
    // Codes 1 to 8 map one-to-one to views, 9 is not used, and 100 and 10 come further down, so
    // the registration order is not strictly numeric.
    QuestionFactory.getInstance().register(1, QChoiceNoBoardView::class.java)
    QuestionFactory.getInstance().register(2, QChoiceNoAnswerView::class.java)

    QuestionFactory.getInstance().register(3, QVoiceAndAnswerView::class.java)

    QuestionFactory.getInstance().register(4, QVoiceNoAnswer::class.java)

    QuestionFactory.getInstance().register(5, QLearnCharacterView::class.java)

    QuestionFactory.getInstance().register(6, QReadCharacterView::class.java)

    QuestionFactory.getInstance().register(7, QSpeakView::class.java)

    QuestionFactory.getInstance().register(8, QWriterView::class.java)

    QuestionFactory.getInstance().register(100, QRecordView::class.java)

    // -1 maps to EmptyQuestionView here and in every other init function in this file, so each set
    // carries the same entry for that code.
    QuestionFactory.getInstance().register(-1, EmptyQuestionView::class.java)

    QuestionFactory.getInstance().register(10, QDoubleVoiceAndAnswerView::class.java)
}

/**
 * 初始化学习题目
 */
fun initLearnQuestionConfig() {
    // Learn-tool questions use the negative codes -2 to -4, which stay clear of the positive codes
    // in initQuestionConfig, while -1 keeps the shared empty view.
    QuestionFactory.getInstance().register(-2, QLearnReciteQuestionView::class.java)
    QuestionFactory.getInstance().register(-1, EmptyQuestionView::class.java)
    QuestionFactory.getInstance().register(-3, QLearnListenQuestionView::class.java)
    QuestionFactory.getInstance().register(-4, QLearnFollowQuestionView::class.java)

}

/**
 * 初始化复习课程
 */
fun initReviewQuestionConfig() {
    // initQuestionConfigV3 also registers -5, with QVideoReadPoemContainerView; if both functions
    // run on the same factory, the view that code -5 yields depends on their order and on how
    // register treats a repeated code.
    QuestionFactory.getInstance().register(-5, QReviewReciteQuestionView::class.java)
    QuestionFactory.getInstance().register(-1, EmptyQuestionView::class.java)
}

fun initExtendLearnQuestionConfig() {
    // Codes 119 to 121 do not appear in initQuestionConfigV3, so this set repeats no v3 code
    // except -1; note the order recite 121, listen 119, follow 120.
    QuestionFactory.getInstance().register(121, QExtendLearnReciteQuestionView::class.java)
    QuestionFactory.getInstance().register(-1, EmptyQuestionView::class.java)
    QuestionFactory.getInstance().register(119, QExtendLearnListenQuestionView::class.java)
    QuestionFactory.getInstance().register(120, QExtendLearnFollowQuestionView::class.java)
}

/**
 * Every call here except the final -1 entry passes a third argument, a BaseRegulation nested
 * class, along with the view. The codes run from 101 to 125, leave out 110, 113, 116 and 119 to
 * 121, and add -5 and -1.
 */
fun initQuestionConfigV3() {
    /** read and post(跟读和背诵) */
    QuestionFactory.getInstance().register(125, QReadPoemReciteView::class.java, BaseRegulation.RReadPoemRecite::class.java)

    QuestionFactory.getInstance().register(118, QPoetryAndPaintMapQuestionView::class.java, BaseRegulation.RPoetryAndPaintMap::class.java)

    /** story and follow */
    QuestionFactory.getInstance().register(117, QReadOnSmallStageView::class.java, BaseRegulation.RReadOnSmallStage::class.java)

    /** choice question */
    QuestionFactory.getInstance().register(101, QChoiceHasBoardView::class.java, BaseRegulation.RChoiceHasBoard::class.java)
    // 102 reuses QChoiceNoBoardView, the same view class as code 1 in initQuestionConfig, now
    // paired with RChoiceNoBoard.
    QuestionFactory.getInstance().register(102, QChoiceNoBoardView::class.java, BaseRegulation.RChoiceNoBoard::class.java)
    // 103 and 104 register the identical view and regulation pair, and 115 pairs RVoice with
    // QVoiceSpeakView, so one regulation class serves three codes.
    QuestionFactory.getInstance().register(103, QVoiceView::class.java, BaseRegulation.RVoice::class.java)
    QuestionFactory.getInstance().register(115, QVoiceSpeakView::class.java, BaseRegulation.RVoice::class.java)
    QuestionFactory.getInstance().register(104, QVoiceView::class.java, BaseRegulation.RVoice::class.java)

    // 105, 106 and 108 reuse the view classes of codes 5, 6 and 8 from initQuestionConfig, and
    // each is paired with its own regulation.
    QuestionFactory.getInstance().register(105, QLearnCharacterView::class.java, BaseRegulation.RLearnWord::class.java)

    QuestionFactory.getInstance().register(106, QReadCharacterView::class.java, BaseRegulation.RReadWord::class.java)

    QuestionFactory.getInstance().register(107, QBubbleView::class.java, BaseRegulation.RBubble::class.java)

    QuestionFactory.getInstance().register(108, QWriterView::class.java, BaseRegulation.RWriteWord::class.java)

    QuestionFactory.getInstance().register(109, QReadPoemQuestionView::class.java, BaseRegulation.RReadPoem::class.java)

    QuestionFactory.getInstance().register(111, QHitHandView::class.java, BaseRegulation.RHitHand::class.java)

    QuestionFactory.getInstance().register(112, QLightInteractionView::class.java, BaseRegulation.RLightInter::class.java)

    // The same -5 code names QReviewReciteQuestionView in initReviewQuestionConfig, so the note
    // there on repeated codes applies here too.
    QuestionFactory.getInstance().register(-5, QVideoReadPoemContainerView::class.java, BaseRegulation.RVideoReadContainer::class.java)

    QuestionFactory.getInstance().register(114, QVideoReadPoemView::class.java, BaseRegulation.RVideoReadPoem::class.java)

    /*cocos*/
    QuestionFactory.getInstance().register(122, QCocosLongPressView::class.java, BaseRegulation.RLongPress::class.java)
    QuestionFactory.getInstance().register(123, QCocosPullPressView::class.java, BaseRegulation.RPullPress::class.java)
    QuestionFactory.getInstance().register(124, QCocosBridQuestionView::class.java, BaseRegulation.RBrid::class.java)
    QuestionFactory.getInstance().register(-1, EmptyQuestionView::class.java)
}

fun initSessionType() {
    // Session types are registered as bare codes with no class attached. The codes listed are 1 to
    // 5, 7 to 11, 13 to 16, 18, 22 and 26, and 6, 12, 17 and 19 to 21 are not registered here.
    SessionFactroy.instance.regiestSessionType(1)
    SessionFactroy.instance.regiestSessionType(2)
    SessionFactroy.instance.regiestSessionType(3)
    SessionFactroy.instance.regiestSessionType(5)
    // 5 is registered before 4 and 26 before 22, so the call order does not follow numeric order.
    SessionFactroy.instance.regiestSessionType(4)

    SessionFactroy.instance.regiestSessionType(7)
    SessionFactroy.instance.regiestSessionType(8)
    SessionFactroy.instance.regiestSessionType(9)
    SessionFactroy.instance.regiestSessionType(10)
    SessionFactroy.instance.regiestSessionType(11)

    SessionFactroy.instance.regiestSessionType(13)
    SessionFactroy.instance.regiestSessionType(14)
    SessionFactroy.instance.regiestSessionType(15)
    SessionFactroy.instance.regiestSessionType(16)

    SessionFactroy.instance.regiestSessionType(18)
    SessionFactroy.instance.regiestSessionType(26)
    SessionFactroy.instance.regiestSessionType(22)
}
