/*
 * Checks the recitation result screen, opened through the router with the extras the recite flow
 * passes, and reads its score, best-score, wrong-character and hint views. The first test scores a
 * hand-built model against a given best of 95. The second test first uploads a take through the
 * learning repository, then opens the screen as a new record and polls until the score arrives.
 * setUp must run before each open: it points the HTTP client at the shared backend and signs in
 * user "7", the uid the upload uses.
 */
package com.baijiahulian.maodou.learntools.ui

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.repo.LearningRepo
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PictureReciteResultTest {

    companion object {
        // one backend for the test class (its JVM): the app's repos keep the services they made
        private val backend = BackendServer().start()
    }

    private lateinit var app: Application
    /**
     * Id 101 is the same book id the upload in the second test sends, so the screen and the
     * repository refer to one book.
     */
    private val book = PictureModel(id = 101, name = "jingyesi")

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        // Comes after the API URL and the interceptor list are settled, since the client is
        // rebuilt from them.
        RetrofitClient.instance.reset()
        // User "7" is also the uid the second test uploads under.
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        // Every media file Robolectric plays reports a 300 ms duration and no preparation delay,
        // so playback on the screen can complete without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    /**
     * pictureModel is always set first and the test's extras are applied after it; setup() runs
     * the activity through create, start and resume before it is returned.
     */
    private fun open(extras: Postcard.() -> Unit) = StartHost.open<PictureReciteResultActivity>(app,
        ARouter.getInstance().build("/ui/PictureReciteResultActivity").withSerializable("pictureModel", book).apply(extras)).setup().get()

    /**
     * Fails with an exception, not an assertion, if the screen has no view with that id.
     */
    private fun text(screen: PictureReciteResultActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun aRecitationIsScoredByItsLinesHintsAndWrongCharacters() {
        // line 1: 90 with one hint and one wrong character; line 2: 60 and no word recognised
        val recited = PictureReciteModel(
            ids = mutableListOf(1, 2), sentences = mutableListOf("床前明月光", "疑是地上霜"),
            scores = mutableListOf(90, 60), hints = mutableListOf(1, 0), requestIds = mutableListOf("a", "b"),
            contents = hashMapOf(1 to "床前明月光", 2 to "疑是地上霜"), errorMap = linkedMapOf(1 to mutableListOf(2))
        )
        // as the recite challenge hands its recitation over (PictureReciteActivity)
        val screen = open {
            withSerializable("recite_result_model", recited)
            withString("videoLocalPath", java.io.File(app.cacheDir, "recite.mp4").path)
            withBoolean("is_from_record", false)
            // A best of 95 is above the computed 72, so the screen takes the not-a-new-record
            // layout.
            withSerializable("record_result", PictureReciteResult(highestScore = 95, totalCount = 3))
        }
        // (90 - 5 + 60) / 2, below the best of 95: no new record
        assertEquals("72分", text(screen, R.id.notNewRecordScoreTextView))
        assertEquals("最高分  95", text(screen, R.id.highestTextView))
        assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.highestTextView).visibility)
        // The expected 6 is derived by the screen from the lines and errorMap; it is not the size
        // of errorMap, which holds one entry with one index.
        assertEquals("错字：6个", text(screen, R.id.errorTextView))
        // The hints 1 and 0 add up to one hint.
        assertEquals("提示：1次", text(screen, R.id.tipsTextView))
    }

    @Test
    fun aNewRecordShowsTheRecitationTheServerKept() {
        // a recitation uploaded as the recite screen does
        val take = java.io.File(app.cacheDir, "take.wav").apply { writeBytes(ByteArray(320) { 1 }) }
        // blockingFirst waits for the backend's reply, so the report is stored before the screen
        // asks for it; "88" is the score that comes back as highestScore.
        val kept = LearningRepo.INSTANCE.reciteReport("7", 23, 101, take, "[]", "2", "1", "88", "0", "req-1").blockingFirst()
        assertEquals(88, kept.highestScore)

        // as the recite screen ends on a new record (LearningActivity.finishWithResult)
        val screen = open {
            // The model is empty, so the 88 and the two wrong characters shown later can only come
            // from the stored report.
            withSerializable("recite_result_model", PictureReciteModel())
            withBoolean("is_new_record", true)
            // Session id "23" matches the session the upload above used.
            withSerializable("session", Session2().apply { id = "23" })
            withString("videoLocalPath", java.io.File(app.cacheDir, "recite.mp4").path)
            withBoolean("is_from_record", false)
            withSerializable("record_result", kept)
        }
        // Waits up to 10 s of wall-clock time: the result arrives on an HTTP thread, and idling
        // the main looper runs whatever that thread has posted back.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && text(screen, R.id.newRecordScoreTextView).isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("88分", text(screen, R.id.newRecordScoreTextView))
        assertEquals("错字：2个", text(screen, R.id.errorTextView))
    }
}
