/*
 * Builds a shared Retrofit for the backend API from an OkHttpClient with the configured
 * interceptors, a filtered BODY-level logger, dispatcher limits, timeouts and a connection pool.
 * The client is wrapped in CallFactoryWrapper, with RxJava2 and Gson adapters. Field initialisers
 * run top-down, so apiUrl and okHttpClient must stay above retrofit, or createRetrofitBuilder
 * would read null. Callers obtain API interfaces through instance.createService.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.utils.XLog
import com.google.gson.GsonBuilder
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class BackendService {

    private val contentTypeHeaders = arrayOf(
        "Content-Type"
    )

    /**
     * Lines beginning with any of these prefixes are dropped. The check is a case-sensitive
     * startsWith, hence both spellings of some names.
     */
    private val hiddenHeaderNames =
        arrayOf(
            "Server", "server", "X-Powered-By",
            "Set-Cookie", "Expires", "Cache-Control", "Pragma", "Content-Length",
            "access-control-allow-origin", "content-type:", "content-length:",
            "access-control-allow-methods", "access-control-allow-headers:"
        )

    /**
     * Only lines containing this URL are dropped, which are the request and response start lines.
     * Header and body lines for that call are still logged.
     */
    private val logExcludedUrls = arrayOf(
        "https://log.service.example/log/data.json"
    )
    private var apiUrl = BackendEnv.instance.apiUrl
    private var okHttpClient = createHttpClient()
    var retrofit: Retrofit = createRetrofitBuilder().build()

    fun <S> createService(serviceClass: Class<S>): S {
        XLog.debug("okhttp", "createService ${serviceClass.name}  api : ${BackendEnv.instance.apiUrl}  ${retrofit.baseUrl()}")
        return retrofit.create(serviceClass)
    }

    fun rebuildRetrofit() {
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // These are added before the logger, so the logged request is what these interceptors
        // produced.
        AppConfig.interceptors.forEach {
            builder.addInterceptor(it)
        }


        val okhttpLogger = object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                // 过滤header
                contentTypeHeaders.forEach {
                    if (message.startsWith(it)) return
                }
                hiddenHeaderNames.forEach {
                    if (message.startsWith(it)) return
                }
                logExcludedUrls.forEach {
                    if (message.contains(it)) return
                }
                // Writes a separator before each success status line, such as "<-- 200 OK <url>
                // (35ms)".
                if (message.contains("<-- 200")) {
                    XLog.debug("okhttp", "\n=================================================================================\n")
                }

                XLog.debug("okhttp", message)
            }
        }

        val httpLoggingInterceptor = HttpLoggingInterceptor(okhttpLogger)
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(httpLoggingInterceptor)


        //设置请求的最大数量和最大并发量
        val dispatcher = Dispatcher()
        // At most 128 calls are in flight overall and 30 per host. Extra enqueued calls wait.
        dispatcher.maxRequests = 128
        dispatcher.maxRequestsPerHost = 30
        builder.dispatcher(dispatcher)

        if (needOpenDNS()) {
            XLog.debug("okhttp", "set DNS")
            builder.dns(CustomDns())
        }

        builder.connectTimeout(15L, TimeUnit.SECONDS)
        builder.readTimeout(15L, TimeUnit.SECONDS)
        builder.writeTimeout(15L, TimeUnit.SECONDS)
        // Keeps up to 32 idle connections, each closed after 5 idle minutes.
        builder.connectionPool(ConnectionPool(
            32, 5, TimeUnit.MINUTES))



        return builder.build()
    }

    private fun createRetrofitBuilder(): Retrofit.Builder {
        val gson = GsonBuilder().create()
        val retrofitBuilder = Retrofit.Builder()
            .validateEagerly(false)
            .baseUrl(apiUrl)
            .callFactory(CallFactoryWrapper(okHttpClient))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))

        return retrofitBuilder
    }

    // 懒加载单例
    companion object {
        /**
         * Created on first access. The default synchronized mode of lazy gives every thread the
         * same instance.
         */
        val instance by lazy {
            BackendService()
        }

        /**
         * Returns false, so CustomDns is not installed by createHttpClient.
         */
        fun needOpenDNS(): Boolean {
            return false
        }
    }

}
