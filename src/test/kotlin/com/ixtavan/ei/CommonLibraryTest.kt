/*
 * Checks the shared library's config storage, HTTP client and retry helper under Robolectric,
 * using a JDK HttpServer on a free local port as the backend. ConfigManager values are written
 * through the shared instance and read back from a freshly built one, and the stored model is
 * loaded from PreferencesStorage. The HTTP tests point BackendEnv at the local server, rebuild the
 * client with RetrofitClient.reset and unwrap responses with ApiTransformer. Each request's raw
 * query is recorded in queries.
 */
package com.ixtavan.ei

import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.rx.RetryOnError
import com.ixtavan.ei.common.storage.PreferencesStorage
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.config.ConfigModel
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.http.GET
import retrofit2.http.Query
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonLibraryTest {

    /**
     * A Retrofit service for the local /echo handler; each call returns the whole envelope for
     * ApiTransformer to unwrap.
     */
    interface EchoApi {
        @GET("/echo")
        fun echo(@Query("word") word: String): Observable<HttpResponse<String>>
    }

    private lateinit var server: HttpServer
    /**
     * Raw query strings in arrival order. The server thread appends to this list, and the test
     * reads it only after blockingFirst has returned.
     */
    private val queries = mutableListOf<String>()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        // Port 0 lets the OS pick a free port; tests read it back through server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { exchange ->
            val query = exchange.requestURI.rawQuery
            queries += query
            // Takes the raw, still URL-encoded word parameter; first throws if the query has none.
            val word = query.split("&").first { it.startsWith("word=") }.substringAfter("=")
            // The word "bad" gets an envelope with code E1 and no data, and any other word gets
            // code "0" with the word as data, e.g. moon gives data "moon".
            val body = if (word == "bad") """{"code":"E1","msg":"bad word"}"""
            else """{"code":"0","msg":"","data":"$word"}"""
            // Length 0 makes HttpServer send the body chunked, so the length does not have to be
            // known first.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        // Puts back the value 7 on the shared instance, undoing the 3 stored by the log-cache
        // test.
        ConfigManager.instance.setLogCacheDays(7)
    }

    @Test
    fun privacyConsentIsStoredAndReadByTheNextStart() {
        // Written through the shared instance; the two checks that follow read it back both
        // through a new ConfigManager and directly from storage.
        ConfigManager.instance.setPrivateProtocol(true)
        // a later start builds its ConfigManager from what was stored
        assertTrue(ConfigManager().getPrivateProtocol())
        val stored = PreferencesStorage.instance.load(ConfigModel::class.java)
        assertTrue(stored.privateProtocol)
    }

    @Test
    fun theLogCacheDaysAreStoredAndReadByTheNextStart() {
        ConfigManager.instance.setLogCacheDays(3)
        // a later start builds its ConfigManager from what was stored
        assertEquals(3, ConfigManager().getLogCacheDays())
    }

    @Test
    fun switchingTheApiEnvironmentSendsSignedRequestsToTheNewHost() {
        // AppConfig.interceptors is static, so the interceptor is added only if none is there yet,
        // which keeps repeated runs from signing twice.
        if (AppConfig.interceptors.none { it is ApiInterceptor }) AppConfig.addInterceptor(ApiInterceptor())
        // Setting apiUrl also stores it, as the next assertion checks.
        BackendEnv.instance.apiUrl = "http://127.0.0.1:${server.address.port}"
        assertEquals(BackendEnv.instance.apiUrl,
            PreferencesStorage.instance.load(BackendEnv::class.java).apiUrl)

        // reset rebuilds the client so the new host and interceptors take effect.
        val api = RetrofitClient.instance.reset().createService(EchoApi::class.java)
        // ApiTransformer unwraps the envelope's data, so the stream gives the plain word.
        val word = api.echo("moon").compose(ApiTransformer()).blockingFirst()

        assertEquals("moon", word)
        // single fails unless exactly one request reached the server; the query is then split into
        // name to value pairs.
        val params = queries.single().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        assertEquals("test", params["appId"])
        // The interceptor adds appId from AppConfig.init and a 32-character lowercase hex sign.
        assertTrue(params["sign"]!!.matches(Regex("[0-9a-f]{32}")))
    }

    @Test
    fun anErrorCodeBecomesAnApiException() {
        // Relies on the shared client only; whether an ApiInterceptor is present does not change
        // this check.
        BackendEnv.instance.apiUrl = "http://127.0.0.1:${server.address.port}"
        val api = RetrofitClient.instance.reset().createService(EchoApi::class.java)
        val error = runCatching { api.echo("bad").compose(ApiTransformer()).blockingFirst() }.exceptionOrNull()
        assertTrue(error.toString(), error is ApiException)
        // The envelope's code string becomes the exception's code.
        assertEquals("E1", (error as ApiException).code)
    }

    @Test
    fun retryOnErrorRetriesUpToItsLimitThenGivesTheErrorOn() {
        val attempts = AtomicInteger()
        // Fails on the first `times` calls and returns "up" after that; the counter is shared, so
        // it is reset between cases.
        fun failing(times: Int) = Observable.fromCallable {
            if (attempts.incrementAndGet() <= times) throw IllegalStateException("down") else "up"
        }

        // Three failures and then a success: one first try plus three retries, 4 calls in all.
        assertEquals("up", failing(3).retryWhen(RetryOnError(3)).blockingFirst())
        assertEquals(4, attempts.get())

        attempts.set(0)
        // With 10 planned failures the limit of 3 retries runs out after the 4th call, and that
        // call's exception reaches blockingFirst.
        val error = runCatching { failing(10).retryWhen(RetryOnError(3)).blockingFirst() }.exceptionOrNull()
        assertEquals("down", error?.message)
        assertEquals(4, attempts.get())
    }
}
