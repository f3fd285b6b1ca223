/*
 * Checks that PayRepo's order-state loop reports an order as paying until the stub pay service
 * marks it paid, against a local BackendServer whose PayArea is wired to a PayApiServer. setUp
 * points the app config, API URL and Retrofit client at the backend before any request, and
 * tearDown stops both servers.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.PayApiServer
import stubs.server.PayArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayRepoTest {
    private val backend = BackendServer().start()
    private val payApi = PayApiServer()
    /**
     * A getter, so each use asks the running backend for its PayArea instead of holding one copy.
     */
    private val orders: PayArea get() = backend.area()

    @Before
    fun setUp() {
        AppConfig.init(ApplicationProvider.getApplicationContext(), "test", 0)
        orders.payApi = payApi
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
    }

    @After
    fun tearDown() {
        backend.stop()
        payApi.stop()
    }

    /**
     * Blocks until the loop's first emission and reads its type; in the test 1 is what the unpaid
     * order gives and 2 the paid one.
     */
    private fun state(uid: String, orderNo: String) = PayRepo.instance.loopPayOrderState(uid, orderNo).blockingFirst().type

    @Test
    fun theOrderLoopSaysPayingUntilTheOrderIsPaid() {
        val order = orders.createOrder("u100", "毛豆爱古诗年课", "199")
        assertEquals(1, state("u100", order))
        payApi.markPaid(order)
        assertEquals(2, state("u100", order))
        // Every recorded request carried uid u100: a request with no uid or another uid would add
        // null or a second entry to the distinct list.
        assertEquals(listOf("u100"), backend.requests.map { it.params["uid"] }.distinct())
    }
}
