/*
 * Checks that a type-510 question is a web page: the factory builds a view holding a WebView,
 * which loads a local page with the question's type and id in its query. It also checks that the
 * page's bridge both serves the question and reports its end to the view's listener. The bridge is
 * reached through the Robolectric shadow of the WebView, found by walking the view tree.
 */
package com.ixtavan.maodou.extern_course.question.view

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.maodou.extern_course.CourseFileConfig
import com.ixtavan.maodou.extern_course.QuestionViewFactory
import com.ixtavan.maodou.extern_course.data.Question
import com.ixtavan.maodou.extern_course.initQuestionConfigV3
import com.ixtavan.maodou.extern_course.webview.BaseWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QWebQuestionViewTest {

    @Test
    fun aWebQuestionPlaysInItsPageAndEndsWhenThePageSaysSo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // AppConfig must be set up before the question config and the file paths it uses.
        AppConfig.init(activity.application, "test", 0)
        initQuestionConfigV3()
        val view = QuestionViewFactory.getInstance().createQuestionView(activity, 3001, 510)
        activity.setContentView(view)
        val finished = mutableListOf<BaseQuestionView>()

        // The listener only records views, so a finish shows up as an entry in the list.
        view.startQuestion(Question(questionId = 3001, qTypeId = 510), 5001, object : BaseQuestionView.QuestionListener {
            override fun onQuestionFinished(view: BaseQuestionView) {
                finished += view
            }
        })

        val web = shadowOf(findWebView(view))
        // The page path is the small-game directory plus a fixed page, with the type 510 and id
        // 3001 in the query.
        assertEquals("file://${CourseFileConfig.getSmallGameDir()}gx_small_game/topic-pages/index.html?questionType=510&questionId=3001",
            web.lastLoadedUrl)
        // The view registers its bridge under BaseWebView.JS_BRIDGE_NAME.
        val bridge = web.getJavascriptInterface(BaseWebView.JS_BRIDGE_NAME) as QWebQuestionView.QuestionJsBridge
        // The bridge hands the page the question as JSON.
        assertTrue(bridge.getQuestion().contains("\"questionId\":3001"))
        bridge.questionFinish("{}")
        // The finish reaches the listener only once the main looper runs, so nothing is checked
        // before this idle.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(view), finished)
    }

    /**
     * A breadth-first walk that returns the first WebView found, checking the root view first.
     */
    private fun findWebView(view: BaseQuestionView): WebView {
        val queue = ArrayDeque<android.view.View>(listOf(view))
        while (queue.isNotEmpty()) {
            val next = queue.removeFirst()
            if (next is WebView) return next
            if (next is android.view.ViewGroup) (0 until next.childCount).forEach { queue.add(next.getChildAt(it)) }
        }
        // Reached only if the tree holds no WebView.
        throw AssertionError("no web view")
    }
}
