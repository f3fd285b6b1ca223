/*
 * Shows BadgeDialogFragment over a plain activity against a local BackendServer whose CardArea
 * holds user 7's cards, and checks which title icons are lit and what the tip says. setUp must set
 * the device id, config, API URL, a single ApiInterceptor, a reset Retrofit client and the
 * signed-in user before show() opens the dialog.
 */
package com.baijiahulian.maodou.dialog

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.CardArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BadgeDialogFragmentTest {

    /**
     * A field, so each test instance starts its own server.
     */
    private val backend = BackendServer().start()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
    }

    /**
     * Polls every 20 ms for up to 10 s until the badge row has children or the tip has text,
     * idling the main looper so the dialog's request and rendering run; on timeout it returns the
     * view as it is and the assertions fail.
     */
    private fun show(): android.view.View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = BadgeDialogFragment()
        dialog.show(activity.supportFragmentManager, "BadgeDialogFragment")
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val row = dialog.view?.findViewById<LinearLayout>(R.id.badgeListLl)
            if (row != null && row.childCount > 0 || dialog.view?.findViewById<TextView>(R.id.badgeTipText)?.text?.isNotEmpty() == true) break
            Thread.sleep(20)
        }
        return dialog.requireView()
    }

    @Test
    fun theTitlesReachedWithActivatedCardsAreLitAndTheNextOneTellsWhatItNeeds() {
        val cards = backend.area<CardArea>()
        cards.activate("7", 101)
        cards.activate("7", 102)
        cards.collect("7", 103)
        val view = show()
        val row = view.findViewById<LinearLayout>(R.id.badgeListLl)
        // two activated cards make xiucai (level 1); the collected one does not count
        assertEquals(listOf(1f, 1f, 0.3f, 0.3f, 0.3f, 0.3f), (0 until row.childCount).map { (row.getChildAt(it) as ImageView).alpha })
        // The tip names the current title and how many more activations reach the next one.
        assertEquals("当前称号：秀才，再激活2张诗词卡片可成为举人", view.findViewById<TextView>(R.id.badgeTipText).text.toString())
    }
}
