/*
 * Checks XLog's file log and its upload to a LogArea on a BackendServer. An event reported through
 * ReportUtils must appear in the uploaded file with its fields, and a line logged while the upload
 * URL pointed at a closed port must still go out on the next upload. Each test sets the upload URL
 * through the maodou.logUploadUrl system property, and the ids passed to XLog.init in setUp come
 * back in the upload.
 */
package com.baijiahulian.maodou.common_log

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ixtavan.ei.common.utils.XLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.LogArea
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogUploadTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and an empty
     * upload list.
     */
    private val backend = BackendServer().start()
    private val logs = backend.area<LogArea>()

    @Before
    fun setUp() {
        // what the app's start does (InitManager): the ids, then the file log
        XLog.init(ApplicationProvider.getApplicationContext<Application>(), false, "maodou", "u7", "dev-1", "100", "1.2.0")
        XLog.openFileLog(7)
    }

    private fun waitForUpload(): LogArea.Upload {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s; single then throws if no upload arrived or if more
        // than one did.
        while (logs.uploads.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        return logs.uploads.single()
    }

    @Test
    fun aTrackedEventGoesIntoTheLogFileThatTheLogSwitchUploads() {
        System.setProperty("maodou.logUploadUrl", backend.url + "/logan/upload.json")
        // The course name is stamped into the event line, and the assert below looks for
        // course=jys.
        LogSelfServerConstant.COURSE_NAME = "jys"
        ReportUtils.reportWithSelfServer("pay", "click_buy_now", hashMapOf("poem" to "静夜思"))
        XLog.uploadFile()
        val upload = waitForUpload()
        assertEquals("dev-1", upload.deviceId)
        assertEquals("u7", upload.unionId)
        assertEquals("1.2.0", upload.appVersion)
        // Exactly one line may carry both the tag and the event name; single fails on zero or on
        // duplicates.
        val line = upload.text.lines().single { "TAG: pay" in it && "click_buy_now" in it }
        assertTrue(line, "poem=静夜思" in line && "course=jys" in line)
    }

    @Test
    fun aLogThatFailedToUploadGoesOutOnTheNextTry() {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the first upload fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("maodou.logUploadUrl", "http://127.0.0.1:$closedPort/logan/upload.json")
        XLog.e("CourseActivity", "download failed: lesson 3")
        XLog.uploadFile()
        System.setProperty("maodou.logUploadUrl", backend.url + "/logan/upload.json")
        XLog.uploadFile()
        // uploads go out one after another, so the first try had failed before this one came
        assertTrue(waitForUpload().text.contains("download failed: lesson 3"))
    }
}
