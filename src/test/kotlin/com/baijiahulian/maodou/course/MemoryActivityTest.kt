/*
 * Drives the memory game activity end to end under Robolectric. Today's two card bundles are
 * downloaded through DownLoadModelV3, and the game is opened by its ARouter route with those
 * bundles and cards. The test then plays the page's side by calling the JavaScript bridge the
 * activity attached to its WebView, in the order a page would: bundle request, load finished,
 * heartbeat, game over. The test class subscribes to EventBus itself and records event types. It
 * registers only after the downloads, so the recorded list starts with the game run.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.app.Application
import android.view.View
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.action.MemoryAction
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.review_consolidate.MemoryTestHost
import com.baijiahulian.maodou.rnlib.viewmodel.DownLoadModelV3
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.getMemoryDir
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h480dp-land")
class MemoryActivityTest {

    /**
     * Event types are kept in arrival order and compared as a whole at the end, so any extra or
     * missing event fails the test.
     */
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onEvent(event: CommonBusEvent) {
        events += event.type
    }

    @Test
    fun theGameHallPlaysTodaysCardsThroughItsBridgeAndTellsTheReviewWhenDone() {
        MemoryTestHost.setUp("32")
        ConfigManager.instance.setUseMemoryGame2D(true)
        shadowOf(MemoryTestHost.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the review screen has fetched today's bundles before it opens the game
        val model = DownLoadModelV3(CourseDataRepo.instance)
        val cards = listOf(CardBean(id = 201, name = "静夜思", lessonId = 11, courseName = "静夜思", updateTime = 1),
            CardBean(id = 202, name = "春晓", lessonId = 12, courseName = "春晓", updateTime = 1))
        val courses = cards.map {
            // Each bundle is stored as "<id>.zip" in the memory directory under the key
            // "<id>_<lessonId>". For example, card 201 with lesson 11 gives 201.zip and key
            // "201_11".
            CourseBaseInfo(it.id, MemoryTestHost.memory.bundleUrl(it.id), FileUtils2.getMemoryDir() + "${it.id}.zip", "${it.id}_${it.lessonId}", it.updateTime)
        }
        // blockingSubscribe waits for each download, so both files are on disk before the game
        // opens. The !! fails the test if downloadResource returns null.
        courses.forEach { model.downloadResource(it)!!.blockingSubscribe() }
        EventBus.getDefault().register(this)

        // the review page opens the game by its route, with today's cards
        ARouter.getInstance().build("/memory/MemoryActivity")
            .withParcelableArrayList("course_data", ArrayList(courses))
            .withInt("userType", 1)
            .withParcelableArrayList("course_map", ArrayList(cards))
            .navigation()
        // The route's intent is taken from the application's started list and used to build the
        // activity, because navigation alone does not create it under Robolectric.
        val activity = Robolectric.buildActivity(MemoryActivity::class.java, shadowOf(MemoryTestHost.app).nextStartedActivity).setup().get()
        val webView = activity.findViewById<WebView>(R.id.sessionWebView)
        // the clouds close over the game hall page the app unpacked, which gets the bridge
        val bridge = MemoryTestHost.waitFor { shadowOf(webView).getJavascriptInterface("maodou") } as MemoryAction.MemoryBridge
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.baseUrl.contains("/GameCenter/"))
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("maodou.gameOver"))

        // the page asks for its cards: each with the course of its bundle
        val bundle = JSONObject(bridge.getBundle("{}"))
        val sent = bundle.getJSONArray("cards")
        assertEquals(listOf("静夜思", "春晓"), (0 until sent.length()).map { sent.getJSONObject(it).getString("name") })
        assertEquals("春晓", sent.getJSONObject(1).getString("courseTitle"))
        assertEquals(1, bundle.getInt("userType"))

        // loadFinished should hide the loading layer, and the wait below checks that it has gone.
        bridge.loadFinished()
        MemoryTestHost.waitFor { activity.findViewById<View>(R.id.loadingCl).takeIf { it.visibility == View.GONE } }
        bridge.heartBeat()
        bridge.gameOver("{\"cards\":[201,202]}")
        // takeIf turns false into null, so waitFor keeps idling until the activity is finishing.
        MemoryTestHost.waitFor { activity.isFinishing.takeIf { it } }
        // the review screen reloads its list (3), the home its info (1)
        assertEquals(listOf(3, 1), events)
        // The test instance is unregistered so that later tests in the JVM do not post events into
        // a finished test's list.
        EventBus.getDefault().unregister(this)
    }
}
