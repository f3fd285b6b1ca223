/*
 * Downloads a theme's zip package through FileDownloadTaskManager from a backend started for each
 * test. The first call meets a package the backend is set to fail and must return the error
 * status, report it last to the listener and leave no file. After the failure list is cleared, a
 * second call must fetch a zip that holds the course entry, and the backend must have received two
 * requests.
 */
package com.baijiahulian.maodou.poet

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.PoetArea
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile

/** A theme's package is fetched for the talk; a failed fetch ends as an error and leaves no file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileDownloadTaskManagerTest {
    private lateinit var app: Application
    private lateinit var server: BackendServer
    private val poet: PoetArea get() = server.area()
    /**
     * A copy-on-write list, because the listener may be called from the download's own threads
     * while the test reads the list.
     */
    private val statuses = CopyOnWriteArrayList<FileDownloadStatus>()
    private val listener = object : FileDownloadListener {
        override fun onStatusListener(status: FileDownloadStatus, process: Int) { statuses += status }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        // MMKV is initialised before any download, since the test assumes the download code may
        // store data in it.
        MMKV.initialize(app)
        // Unlike the other tests, a new backend is started for each test and stopped in tearDown.
        server = BackendServer().start()
        BackendEnv.instance.apiUrl = server.url
    }

    @After
    fun tearDown() {
        // The file server is stopped before the backend that made it.
        poet.stopFiles()
        server.stop()
    }

    private fun themeUrl(id: Long) = "${poet.filesUrl}/poet/course/$id.zip"

    @Test
    fun aFailedDownloadEndsAsAnErrorAndATryAfterFetchesIt() {
        // The file is not created here; the download creates it, and its absence is what a failed
        // fetch must leave.
        val file = File(app.filesDir, "poet/11.zip")
        poet.failPackage(11)
        // runBlocking waits for the whole download, so the status it returns is the final one.
        val failed = runBlocking { FileDownloadTaskManager.syncStartDownload(file.path, themeUrl(11), listener) }
        assertEquals(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR, failed)
        assertEquals(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR, statuses.last())
        assertFalse(file.exists())

        // The package is no longer failed, so the same URL and path can succeed.
        poet.failingPackages.clear()
        val done = runBlocking { FileDownloadTaskManager.syncStartDownload(file.path, themeUrl(11), listener) }
        assertEquals(FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS, done)
        assertTrue(ZipFile(file).use { zip -> zip.getEntry("ai_poet_course_11/course.json") != null })
        // Exactly two requests: the failed one and the successful one, with no extra tries by the
        // manager.
        assertEquals(2, poet.fileRequests.count { it == "/poet/course/11.zip" })
    }
}
