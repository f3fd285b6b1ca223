package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.lib.speech.SpeechFacade
import com.tencent.mmkv.MMKV
import com.baijiahulian.maodou.voice.QuestionVoiceManager
import com.baijiahulian.maodou.widget.common.AppContextHolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.BackendServer
import stubs.server.CourseArea
import stubs.server.CoursePackages
import java.time.Duration

/**
 * What the course tests share: the application as MainApplication sets it up, the backend
 * stand-in and the course package host (one each per JVM), and the extras the home screen opens a
 * course with.
 */
object CourseTestHost {
    val backend: BackendServer by lazy { BackendServer().start() }
    val packages: CoursePackages by lazy { CoursePackages().start() }

    val courseArea: CourseArea
        get() = backend.area()

    lateinit var app: Application

    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        SpeechFacade.init(app, "test")
        ARouter.init(app)
        AppContextHolder.instance.init(app)
        QuestionVoiceManager.instance.init(app)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        // every clip plays in 300 ms, and frames are drawn only as the clock runs
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        ShadowChoreographer.setPaused(true)
    }

    /** What HomeActivity puts in the intent of CourseActivity for a course of the map. */
    fun courseIntent(packageName: String = "poem_course", courseId: Int = 101, version: Long = 1): Intent =
        Intent(app, CourseActivity::class.java)
            .putExtra(CourseActivity.COURSE_ID, courseId)
            .putExtra(CourseActivity.COURSE_WEEK_ID, 1)
            .putExtra(CourseActivity.COURSE_SESSION_NAME, "第一周")
            .putExtra(CourseActivity.COURSE_TITLE, "静夜思")
            .putExtra(CourseActivity.COURSE_URL, packages.packageUrl(packageName))
            .putExtra(CourseActivity.COURSE_VERSION, version)
            .putExtra(CourseActivity.WEEK_TYPE, 0)

    /** What CourseActivity.startCourse hands to /course/SessionActivity for the entry at position. */
    fun sessionIntent(entryId: Int, position: Int, courseId: Int = 101): Intent =
        Intent(app, SessionActivity::class.java)
            .putExtra("session_id_key", entryId)
            .putExtra(CourseActivity.COURSE_SESSION_NAME, "第一周")
            .putExtra("session_position_key", position)
            .putExtra(CourseActivity.COURSE_ID, courseId)
            .putExtra(CourseActivity.WEEK_TYPE, 0)

    /** The intent of the session player when it is the screen the app started last, else null. */
    fun startedSession(): Intent? =
        shadowOf(app).peekNextStartedActivity()?.takeIf { it.component?.className == SessionActivity::class.java.name }

    /** Runs the main looper (and the clock) until [what] gives a value. */
    fun <T> waitFor(timeoutMs: Long = 20_000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            what()?.let { return it }
            Thread.sleep(2)
        }
        throw AssertionError("timed out")
    }

    fun touch(view: View) {
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, view.width / 2f, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
