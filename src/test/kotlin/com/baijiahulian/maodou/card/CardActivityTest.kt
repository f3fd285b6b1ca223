package com.baijiahulian.maodou.card

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.CardArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardActivityTest {

    @Test
    fun theCardPageListsTheBackendsCardsWithTheirStateAndTheTitleProgress() {
        val backend = BackendServer().start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        backend.area<CardArea>().activate("7", 101)
        backend.area<CardArea>().collect("7", 102)

        // the home and the personal centre open the cards by their route
        ARouter.init(app)
        val activity = StartHost.open<CardActivity>(app, ARouter.getInstance().build("/card/CardActivity")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.cardRecyclerView)
        StartHost.runUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val items = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // both groups flattened in order; activated cards at full alpha, collected and missing ones faded
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(listOf("静夜思", "春晓", "咏鹅"), items.map { it.findViewById<TextView>(R.id.cardItemName).text.toString() })
        assertEquals(listOf(1f, 0.5f, 0.5f), items.map { it.alpha })
        // one activated card of the two the first title needs
        assertEquals("1/2", activity.findViewById<TextView>(R.id.currentProcessText).text.toString())
        assertEquals(50, activity.findViewById<ProgressBar>(R.id.badgeProgressBar).progress)

        // a tap on a card the child has (collected, not activated) opens it in the card dialog
        items[1].performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<CardDialogFragment>().single()
        val picture = dialog.requireView().findViewById<ImageView>(R.id.cardImg)
        assertTrue(StartHost.runUntil { picture.drawable is BitmapDrawable })
        assertTrue(dialog.isAdded && dialog.dialog!!.isShowing)
    }
}
