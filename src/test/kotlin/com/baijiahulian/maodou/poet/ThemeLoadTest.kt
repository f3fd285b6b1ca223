/*
 * Drives PoetResourceLoadAndJumpHelper.loadAndJump directly, with a bare FragmentActivity as host,
 * against a local BackendServer, and checks the order of its listener callbacks and what lands in
 * CourseManagerV3. Each test fetches the poet list and that poet's theme list with plain OkHttp
 * posts, picks the first theme with status 1, then pumps the main looper until a jump callback
 * arrives. The listener turns every callback into a string in calls, so order and arguments can be
 * compared as lists. setUp initialises AppConfig and MMKV and starts a new server; tearDown stops
 * the poet area's files, then the server.
 */
package com.baijiahulian.maodou.poet

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseSelectData
import com.baijiahulian.maodou.poet.poets.data.AIPoetsData
import com.google.gson.Gson
import com.ixtavan.ei.common.config.AppConfig
import com.tencent.mmkv.MMKV
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.PoetArea
import java.util.concurrent.CopyOnWriteArrayList

/** Choosing a theme loads its course package (download, unpack) before the talk opens; a failed download is told. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeLoadTest {
    private lateinit var app: Application
    private lateinit var server: BackendServer
    /**
     * Looked up on each access from the server started in setUp; reading it before setUp would hit
     * the uninitialised lateinit server.
     */
    private val poet: PoetArea get() = server.area()
    /**
     * A copy-on-write list, so callbacks from any thread can append while runUntil and the asserts
     * read it.
     */
    private val calls = CopyOnWriteArrayList<String>()
    private val listener = object : ILoadAndJumpStatusListener {
        override fun onLoadStart() { calls += "start" }
        // The progress value is dropped, so the tests check only the first entry and the last two,
        // not how many loading entries came between.
        override fun onLoading(process: Int) { calls += "loading" }
        override fun onLoadFinish(success: Boolean) { calls += "finish:$success" }
        // Null arguments print as the text null: a success reads jump:null:<packageName>, a
        // failure jump:<message>:null.
        override fun onJump(errMsg: String?, resourceKey: String?) { calls += "jump:$errMsg:$resourceKey" }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        // A new server per test, so the failPackage call in one test does not reach the other.
        server = BackendServer().start()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        poet.stopFiles()
        server.stop()
    }

    /**
     * Synchronous: execute() blocks the test thread until the reply arrives, and the !! fails the
     * test if the response has no body.
     */
    private fun post(path: String, vararg form: Pair<String, String>): String {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        return OkHttpClient().newCall(Request.Builder().url(server.url + path).post(body).build()).execute().body()!!.string()
    }

    /** The poet and its themes as the screens get them (HomeCourseApi's two calls). */
    private fun themesOf(name: String) = run {
        // Only the data object of the reply is parsed into AIPoetsData; both requests are made for
        // uid 7.
        val poets = Gson().fromJson(JSONObject(post("/api/feihua/v1/ai/poet/List", "uid" to "7")).getJSONObject("data").toString(), AIPoetsData::class.java)
        // first throws if no poet has this name, which fails the test before any loading starts.
        val chosen = poets.poets.first { it.name == name }
        // The chosen poet's poetId is sent as text; the result pairs the poet item with its theme
        // items.
        chosen to Gson().fromJson(JSONObject(post("/api/feihua/v1/ai/poet/courseList", "uid" to "7", "poetId" to chosen.poetId.toString()))
            .getJSONObject("data").toString(), AIPoetCourseSelectData::class.java).items
    }

    /**
     * Polls done every 20 ms, idling the main looper first, until it holds or timeoutMs (10 s by
     * default) passes; the last done() lets a result that lands at the deadline still count.
     */
    private fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun aChosenThemeIsDownloadedUnpackedAndOpensTheTalk() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val (poetItem, themes) = themesOf("李白")
        val theme = themes.first { it.status == 1 }
        PoetResourceLoadAndJumpHelper.loadAndJump(activity, poetItem, theme, listener)
        // Waits for onJump, success or failure, because it is the last callback the asserts look
        // at.
        assertTrue(runUntil { calls.any { it.startsWith("jump") } })
        assertEquals("start", calls.first())
        // The last two entries show that finish came before jump, and that a successful jump
        // carries no message and hands back the theme's packageName as its resource key.
        assertEquals(listOf("finish:true", "jump:null:${theme.packageName}"), calls.takeLast(2))
        // The unpacked package is cached under the theme's packageName; the !! fails the test if
        // nothing was stored.
        val course = CourseManagerV3.getCourseFromCache(theme.packageName)!!.courseModel
        // Checks a value from the parsed model, the first session of the first course, so the
        // package was read and not only saved.
        assertEquals(27, course.courses.first().sessions.first().type)
        assertEquals(theme.version, CourseManagerV3.getCourseVersion(theme.packageName))
    }

    @Test
    fun aFailedThemeDownloadIsToldAndOpensNothing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val (poetItem, themes) = themesOf("杜甫")
        val theme = themes.first { it.status == 1 }
        // The server is told to fail the package of this theme id before loading begins.
        poet.failPackage(theme.id)
        PoetResourceLoadAndJumpHelper.loadAndJump(activity, poetItem, theme, listener)
        assertTrue(runUntil { calls.any { it.startsWith("jump") } })
        assertEquals(listOf("finish:false", "jump:下载资源失败，请退出重试:null"), calls.takeLast(2))
        // A failed download leaves nothing in the course cache under the theme's packageName.
        assertNull(CourseManagerV3.getCourseFromCache(theme.packageName))
    }
}
