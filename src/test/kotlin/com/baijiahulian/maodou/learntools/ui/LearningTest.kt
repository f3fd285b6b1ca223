/*
 * Opens the learning screen for a picture book as the book's main screen does, against a backend
 * server started once for the class, and checks the listen mode end to end. setUp wires config,
 * client and user 7 to that backend, gives every media source a fixed 300 ms length, and registers
 * the learn question views, which must happen before the screen is built. The test waits for the
 * reading report the screen sends, then taps the done button and expects the result screen with
 * the same learn type.
 */
package com.baijiahulian.maodou.learntools.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.question.manager.initLearnQuestionConfig
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.question.QLearnListenQuestionView
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.BackendServer
import stubs.server.PictureArea

@RunWith(RobolectricTestRunner::class)
class LearningTest {

    /**
     * Started eagerly when the class loads and kept for all its tests. area exposes what the
     * backend recorded for picture books.
     */
    companion object {
        // one backend for the test class (its JVM): the app's repos keep the services they made
        private val backend = BackendServer().start()
        private val area = backend.area<PictureArea>()
    }

    private lateinit var app: Application

    /**
     * Book 101 and session 23, with a single type 9 question. Their ids come back in the reading
     * report as user:book:session.
     */
    private val book = PictureModel(id = 101, name = "jingyesi", version = 1)
    private val session = Session2().apply {
        id = "23"
        type = 8
        questions = mutableListOf(Question2().apply { id = 1; type = 9; poemText = "床前明月光" })
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        // Robolectric's media player reports a 300 ms duration and no preparation delay for any
        // source, so audio the screen plays ends on its own.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // the book's main screen registers the learn question views before it opens this one
        initLearnQuestionConfig()
    }

    /**
     * Drains the looper before each check, then sleeps 20 ms, for up to 15 s of wall time. A
     * non-null result returns at once, and a timeout throws an AssertionError.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** As the book's main screen opens it (LearnMainActivity.goToListen / goToFollow). */
    private fun open(learnType: Int) = StartHost.open<LearningActivity>(app, ARouter.getInstance().build("/ui/ReciteActivity")
        .withInt("learn_type", learnType).withSerializable("session", session).withSerializable("pictureModel", book)).setup().get()

    /**
     * Each poll pops one started intent and keeps it only if its class matches, so intents of
     * other screens started meanwhile are dropped.
     */
    private fun nextStarted(cls: Class<*>): Intent =
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name } }

    @Test
    fun listeningToABookReportsTheReadingAndEndsOnTheResult() {
        // Learn type 0 opens the listening mode. The first child of the question container is the
        // question view it shows.
        val screen = open(0)
        val view = screen.findViewById<FrameLayout>(R.id.questionContainer).getChildAt(0)
        assertTrue(view is QLearnListenQuestionView)
        // The report is sent asynchronously. With user 7, book 101 and session 23 it is recorded
        // as 7:101:23.
        waitFor { area.readReports.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("7:101:23"), area.readReports)

        // the page's button ends it once the question is shown
        waitFor { view.findViewById<View>(R.id.doneButton).takeIf { it.visibility == View.VISIBLE && it.hasOnClickListeners() } }
            .performClick()
        val result = nextStarted(LearningResultActivity::class.java)
        // The result screen receives the same learn type, 0, that the learning screen was opened
        // with.
        assertEquals(0, result.getIntExtra("learn_type", -1))
        assertTrue(screen.isFinishing)
    }
}
