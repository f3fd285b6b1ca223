package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.facade.Postcard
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

    /** The route HomeActivity opens CourseActivity with for a course of the map, and its extras. */
    fun coursePostcard(packageName: String = "poem_course", courseId: Int = 101, version: Long = 1): Postcard =
        ARouter.getInstance().build("/course/CourseActivity")
            .withInt(CourseActivity.COURSE_ID, courseId)
            .withInt(CourseActivity.WEEK_TYPE, 0)
            .withLong(CourseActivity.COURSE_VERSION, version)
            .withString(CourseActivity.COURSE_TITLE, "静夜思")
            .withString(CourseActivity.COURSE_SESSION_NAME, "第一周")
            .withString(CourseActivity.COURSE_URL, packages.packageUrl(packageName))

    /** The intent the home's route starts CourseActivity with. */
    fun courseIntent(packageName: String = "poem_course", courseId: Int = 101, version: Long = 1): Intent {
        coursePostcard(packageName, courseId, version).navigation(app)
        return shadowOf(app).nextStartedActivity
    }

    /** The route CourseActivity.startCourse opens /course/SessionActivity with for the entry at position. */
    fun sessionPostcard(entryId: Int, position: Int, courseId: Int = 101): Postcard =
        ARouter.getInstance().build("/course/SessionActivity")
            .withInt("session_id_key", entryId)
            .withString(CourseActivity.COURSE_SESSION_NAME, "第一周")
            .withInt("session_position_key", position)
            .withInt(CourseActivity.COURSE_ID, courseId)
            .withInt(CourseActivity.WEEK_TYPE, 0)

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
