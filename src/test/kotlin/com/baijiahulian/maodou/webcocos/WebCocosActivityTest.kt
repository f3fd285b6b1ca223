/*
 * Starts WebCocosActivity the way ARouter does and builds it from the intent ARouter recorded. It
 * checks that the WebView loads the local index.html, unpacked from assets in setUp, with the
 * package URL passed as a query. It then calls the WebCocosJsBridge methods directly and reads the
 * activity's replies. Those replies are parsed by answer(), which idles the main looper and pulls
 * the JSON out of the last JavaScript the WebView evaluated.
 */
package com.baijiahulian.maodou.webcocos

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.ZipUtils
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.lib.speech.SpeechFacade
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebCocosActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // what the application and InitManager do at start
        AppConfig.init(app, "test", 0)
        SpeechFacade.init(app, "test")
        ARouter.init(app)
        // The shell is unpacked into filesDir/web_cocos/web-mobile/, the same folder that the
        // loaded page must come from at 484.
        ZipUtils.unzipFromAssets(app, "web-mobile.zip", File(app.filesDir, "web_cocos/web-mobile").path + File.separator)
        // The userId "1007" becomes part of the recording's directory at 498.
        AuthManager.instance.userInfo = UserInfo(uid = "u7", userId = "1007", nickName = "小红")
    }

    @Test
    fun theGameLoadsInTheCocosShellAndItsReadingReachesTheEvaluator() {
        // what the RN bridge's openLightExperience does for a package that is not an extern course
        val packageUrl = "http://127.0.0.1:9/light/moon.zip"
        ARouter.getInstance().build("/webcocos/WebCocosActivity")
            .withString("cocos_url", packageUrl)
            .withInt("app_id", 3)
            .withString("source_rule_name", "moon")
            .navigation(app)
        // navigation only records the start on Robolectric, so the activity is built from that
        // recorded intent.
        val activity = Robolectric.buildActivity(WebCocosActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val webView = activity.findViewById<android.webkit.WebView>(R.id.webCocosWebView)

        val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // The loaded path must name a file that exists on disk, not just the expected string.
        assertTrue(File(page.path!!).isFile)
        assertEquals(File(app.filesDir, "web_cocos/web-mobile/index.html").path, page.path)
        assertEquals(packageUrl, page.getQueryParameter("sourcePackageUrl"))

        // the page asks for the microphone, which has not been granted
        val maodou = shadowOf(webView).getJavascriptInterface("maodou") as WebCocosActivity.WebCocosJsBridge
        maodou.checkPermission("""{"isOpenAudio":true}""")
        // The microphone permission was never granted in this test, so the reply reports false.
        assertEquals(false, answer(webView, "checkPermission").getBoolean("isOpenAudio"))

        // the page has the line read: the evaluator is asked, and refuses without the microphone
        maodou.speech("""{"qAnswerText":"床前明月光","totalDuration":"5","questionId":7,"courseId":3}""")
        val result = answer(webView, "speech")
        assertEquals(false, result.getBoolean("success"))
        // A refused evaluation replies with success false and errorCode true.
        assertEquals(true, result.getBoolean("errorCode"))
        val recording = File(result.getString("recorderLocalPath"))
        // The file name is built from courseId 3, questionId 7 and 0, giving "3_7_0.wav" under
        // AudioPathBuilder.audioDir(3, 7, "1007").
        assertEquals(File(AudioPathBuilder.audioDir(3, 7, "1007"), "3_7_0.wav"), recording)
        // The recording's directory is created even though the evaluation is refused.
        assertTrue(recording.parentFile!!.isDirectory)
    }

    /** What the app answered the page's call [name] with. */
    private fun answer(webView: android.webkit.WebView, name: String): JSONObject {
        // The reply is sent through work posted to the main looper, so the looper is drained
        // before the script is read.
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script is also the failure message, so a mismatch shows what was actually evaluated.
        assertTrue(script, script.startsWith("window.callbackMap.$name(JSON.stringify("))
        // For "window.callbackMap.speech(JSON.stringify({...}))", the text between
        // "JSON.stringify(" and the closing "))" is {...}.
        return JSONObject(script.substringAfter("JSON.stringify(").removeSuffix("))"))
    }
}
