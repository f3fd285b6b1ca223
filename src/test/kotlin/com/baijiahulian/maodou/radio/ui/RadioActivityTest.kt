package com.baijiahulian.maodou.radio.ui

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.ui.RadioService
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.RadioArea

@RunWith(RobolectricTestRunner::class)
class RadioActivityTest {
    private lateinit var app: Application
    private val radio: RadioArea get() = server.area()

    companion object {
        val server: BackendServer by lazy { BackendServer().start() }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        radio.mediaRequests.clear()
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.init(app)
    }

    private fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun theRadioShowsTheUsersListAndItsStartButtonSteersTheService() {
        val list = RadioRepo.instance.getRadioPlayList().blockingFirst().playList!!
        // the home and the radio's transfer screen open it by its route
        val controller = StartHost.open<RadioActivity>(app, ARouter.getInstance().build("/radio/ui/RadioActivity")).setup()
        val activity = controller.get()
        // the list comes from the backend: the first item is shown and handed to the radio service
        assertTrue(runUntil { activity.findViewById<TextView>(R.id.radioTitle).text.toString() == list[0].title })
        val start = shadowOf(app).nextStartedService
        assertNotNull(start)
        assertEquals(RadioService::class.java.name, start.component!!.className)
        val handed = start.getSerializableExtra("play_info") as ArrayList<RadioItemInfo>
        assertEquals(list.map { it.id }, handed.map { it.id })
        val serviceController = Robolectric.buildService(RadioService::class.java, start).create().startCommand(0, 1)
        val service = serviceController.get()
        assertTrue(runUntil { "/radio/audio/${list[0].id}.wav" in radio.mediaRequests && service.isPlaying() })
        // a tap on the start button pauses the playing radio, the next one plays it again
        val startButton = activity.findViewById<AppCompatImageView>(R.id.radioStart)
        startButton.performClick()
        assertTrue(runUntil { !service.isPlaying() })
        // a second tap within 500 ms of the device clock is taken as a double tap and dropped
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        startButton.performClick()
        assertTrue(runUntil { service.isPlaying() })
        // leaving the screen stops the radio
        controller.pause().stop().destroy()
        assertEquals(RadioService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        serviceController.destroy()
    }
}
