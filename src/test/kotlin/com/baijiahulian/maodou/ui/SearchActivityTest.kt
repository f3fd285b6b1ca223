/*
 * Drives SearchActivity end to end against a BackendServer started inside the test. The app's HTTP
 * config is pointed at that server, a user with uid 7 is set, and a Jumps subscriber on EventBus
 * collects the course ids of SearchJumpEvents. The test searches "李", waits for two results, and
 * checks their titles and button labels. It then clicks the first result to see its jump event and
 * the page finishing. Finally it opens the search page again to find the query in its history; the
 * subscriber is unregistered and the server stopped at the end.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchActivityTest {

    class Jumps {
        /**
         * Course ids of jump events, in the order they were posted.
         */
        val found = mutableListOf<Int>()

        @Subscribe
        fun onJump(event: SearchJumpEvent) {
            found += event.courseInfo.courseId
        }
    }

    /**
     * Waits up to ten seconds of real time for the adapter to hold exactly count items. It does
     * not fail on timeout; the assertions that follow do. It then measures and lays the list out
     * at 1000×2000, so findViewHolderForAdapterPosition has holders to return.
     */
    private fun waitFor(list: RecyclerView, count: Int) {
        val end = System.currentTimeMillis() + 10_000
        // The != stops the wait only on an exact count; a list with more items keeps waiting until
        // the deadline.
        while (System.currentTimeMillis() < end && list.adapter?.itemCount != count) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
    }

    @Test
    fun aSearchListsThePoemsFoundWithWhatTheChildMayLearnKeepsTheSearchAndAFoundPoemGoesHome() {
        // A server of its own for this test, stopped at the end.
        val backend = BackendServer().start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A fixed ANDROID_ID, so any value derived from the device id is the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        // MMKV has to be initialized before any code here reads or writes it.
        MMKV.initialize(app)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.init(app)
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        val jumps = Jumps()
        EventBus.getDefault().register(jumps)

        // as the poem home opens it
        val activity = StartHost.open<SearchActivity>(app, ARouter.getInstance().build("/ui/SearchActivity")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.searchRecyclerView)
        activity.findViewById<EditText>(R.id.searchEditText).setText("李")
        activity.findViewById<View>(R.id.searchButton).performClick()
        waitFor(list, 2)
        // The lookup throws if that position has no laid-out holder.
        val row = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView }
        // 李白's poem opens for this child; 李绅's is in the week not paid for
        assertEquals(listOf("静夜思", "悯农"), (0..1).map { row(it).findViewById<TextView>(R.id.poemItemNameTv).text.toString() })
        assertEquals(listOf("去学习", "去解锁"), (0..1).map { row(it).findViewById<TextView>(R.id.poemItemLearnBtn).text.toString() })

        row(0).performClick()
        // The first row's click posts its course id, 1001, exactly once.
        assertEquals(listOf(1001), jumps.found)
        assertTrue(activity.isFinishing)

        // the next search page starts from the searches made
        val again = StartHost.open<SearchActivity>(app, ARouter.getInstance().build("/ui/SearchActivity")).setup().get()
        val history = again.findViewById<RecyclerView>(R.id.searchRecyclerView)
        // With no query typed, the list shows history: one entry for the one search made.
        waitFor(history, 1)
        assertEquals("李", history.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.historyName).text.toString())
        EventBus.getDefault().unregister(jumps)
        backend.stop()
    }
}
