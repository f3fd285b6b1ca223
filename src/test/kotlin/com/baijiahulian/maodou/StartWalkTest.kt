/*
 * Drives the app under Robolectric from the launcher screen through consent, login, profile and
 * home, and into a course session and a push link, checking what the backend recorded on the way.
 * Each test seeds the backend areas and the app's singletons and then starts SplashActivity. The
 * arrive helper takes the next started intent, checks that ARouter has not lost the route, and
 * builds that activity by hand. until pumps the main looper between checks so asynchronous loads
 * and delayed posts can run. tearDown resets the one-key answer, the sign-in and the protocol
 * flag.
 */
package com.baijiahulian.maodou

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.level.model.repo.UserLevelRepoImpl
import com.baijiahulian.maodou.push.PushLinkActivity
import com.baijiahulian.maodou.ui.EditAgeActivity
import com.baijiahulian.maodou.ui.EditNameActivity
import com.baijiahulian.maodou.ui.LoginPoemTransferActivity
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.maodou.ui.adapter.EditAgeAdapter
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.CourseArea
import stubs.server.LoginArea
import java.lang.ref.WeakReference
import java.time.Duration

/**
 * The walks from the program's start: the launcher opens SplashActivity and each screen
 * goes on to the next through the route tables, on the stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h600dp-land")
class StartWalkTest {

    /**
     * getApplicationContext casts to MainApplication, so this test runs with the app's own
     * Application class rather than a bare Application.
     */
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * A getter, so each use asks StartHost.backend for its LoginArea at the time of the call,
     * after setUp has run.
     */
    private val login: LoginArea get() = StartHost.backend.area()

    @Before
    fun setUp() {
        // The grants and the media provider below come after prepare, so they apply to the
        // prepared app.
        StartHost.prepare(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Each media source reports a 300 ms duration and no preparation delay, so sounds prepare
        // and finish in looper time instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun tearDown() {
        // Tests that do not set an answer of their own get the failure code.
        OneKeyLoginManager.getInstance().setOpenLoginAuthAnswer(OneKeyLoginManager.CODE_FAILURE)
        // the app's singletons outlive a test: the next walk starts on a fresh install
        AuthManager.instance.logoutOnly()
        // Protocol consent is cleared, so a test that needs it already given must set it itself.
        ConfigManager.instance.setPrivateProtocol(false)
    }

    @Test
    fun aNewUserGoesFromTheLauncherThroughConsentLoginAndProfileToTheHome() {
        // the phone's carrier vouches for its number: the one-click login page opens
        OneKeyLoginManager.getInstance().setOpenLoginAuthAnswer(1000)
        // Code 1000 here must match the code fed to the listener below for the one-click path to
        // go on.
        val splash = StartHost.launchSplash()
        // The condition never holds, so runUntil runs to its limit of 100 and lets the splash post
        // its dialogs before the taps.
        StartHost.runUntil(100) { false }
        StartHost.tap(splash, R.id.agreeBtn) // the protocol, then the age check
        StartHost.tap(splash, R.id.agreeBtn)

        val loginPage = arrive("/ui/LoginPoemTransferActivity", LoginPoemTransferActivity::class.java)
        // The backend issues a token for this number, and the login below must present that same
        // token.
        val token = login.issueOneKeyToken("13900000001")
        // The SDK callback is played by building the activity's listener directly and passing it
        // the success code and a JSON body carrying the token.
        LoginPoemTransferActivity.Companion.MyOneKeyLoginListener(WeakReference(loginPage))
            .getOneKeyLoginStatus(1000, "{\"token\":\"$token\"}")

        val editName = arrive("/ui/EditNameActivity", EditNameActivity::class.java)
        editName.findViewById<EditText>(R.id.inputNameEditText).setText("小豆")
        editName.findViewById<View>(R.id.editNameOk).performClick()

        // The route path differs from the class name, and arrive checks both: the path must not be
        // lost, and the intent must name EditAgeActivity.
        val editAge = arrive("/ui/visitorEditAgeActivity", EditAgeActivity::class.java)
        val grades = editAge.findViewById<RecyclerView>(R.id.editAgeRecyclerView)
        // Grades load asynchronously, so the list is empty until the adapter has at least one
        // item.
        until { grades.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        // indexOfFirst gives -1 when no grade has age 6; the next wait then finds no holder and
        // times out after 20 s.
        val sixYears = (grades.adapter as EditAgeAdapter).items.indexOfFirst { it.grade.age == 6 }
        // A view holder exists only after a layout pass, so until pumps the looper until one is
        // bound for that position.
        until { grades.findViewHolderForAdapterPosition(sixYears) }.itemView.performClick()
        editAge.findViewById<View>(R.id.editAgeOk).performClick()

        val home = arrive("/home/HomePoemActivity", HomePoemActivity::class.java)
        // The first row of the laid-out home list must carry the first poem's title.
        assertEquals("静夜思", courseRow(home, 0).findViewById<TextView>(R.id.course_name).text.toString())
        // The backend's record for the number shows the sign-in id, the typed name and grade 6,
        // which comes from the age-6 item tapped.
        val user = login.userByPhone("13900000001")!!
        assertEquals(user.getString("userId"), AuthManager.instance.userInfo?.userId)
        assertEquals("小豆", user.getString("nickName"))
        assertEquals(6, user.getInt("grade"))
    }

    @Test
    fun aKnownUserGoesFromTheLauncherToTheHomeAndIntoACourseSession() {
        // signed in at an earlier start, with the child's profile, after agreeing to the protocol
        LoginRepo.instance.sendLoginMsgCode("13900000002")!!.blockingFirst()
        // The first login only supplies the userId for the profile edit; the second login, after
        // the edit, gives the userInfo the app starts with.
        val first = LoginRepo.instance.loginBySms(login.lastCode("13900000002")!!, "13900000002")!!.blockingFirst().data.userInfo
        UserLevelRepoImpl.instance.editUserInfo(first.userId, "豆豆", 1, 0, 2019, 3, null, 0, 6).blockingFirst()
        LoginRepo.instance.sendLoginMsgCode("13900000002")!!.blockingFirst()
        AuthManager.instance.userInfo = LoginRepo.instance.loginBySms(login.lastCode("13900000002")!!, "13900000002")!!
            .blockingFirst().data.userInfo
        // With consent already given, the splash goes straight on to the home.
        ConfigManager.instance.setPrivateProtocol(true)
        // the server has the entries of the map's first course (the poem course's)
        val courses = StartHost.backend.area<CourseArea>().courses
        // Course 1001 gets copies of course 101's entries with the same fields, and the course
        // page below expects 7 of them.
        courses[1001] = courses.getValue(101).map { CourseArea.Entry(it.id, it.name, it.state, it.position, it.isTest, verifyList = it.verifyList) }.toMutableList()

        StartHost.launchSplash()
        val home = arrive("/home/HomePoemActivity", HomePoemActivity::class.java)
        courseRow(home, 0).findViewById<View>(R.id.weekItemView).performClick()

        val course = arrive("/course/MaodouLovePoemCourseActivity", MaodouLovePoemCourseActivity::class.java)
        // Both conditions are needed: the adapter can hold all 7 items before any child has been
        // laid out.
        val entries = until { course.findViewById<RecyclerView>(R.id.recyclerView).takeIf { it.childCount > 0 && it.adapter!!.itemCount == 7 } }
        assertEquals("诗词课", entries.getChildAt(0).findViewById<TextView>(R.id.titleText).text.toString())
        entries.getChildAt(0).findViewById<View>(R.id.rootLayout).performClick()

        val session = arrive("/course/SessionActivity", SessionActivity::class.java)
        until { session.findViewById<ViewGroup>(R.id.questionContainer).takeIf { it.childCount > 0 } }
        // coming into the session is reported for the course
        until { StartHost.backend.area<CourseArea>().attendance.takeIf { it.any { entry -> entry.second == 1001 } } }
    }

    @Test
    fun aPushLinkOpensTheSplashWhichHandsItToThePushScreen() {
        LoginRepo.instance.sendLoginMsgCode("13900000003")!!.blockingFirst()
        AuthManager.instance.userInfo = LoginRepo.instance.loginBySms(login.lastCode("13900000003")!!, "13900000003")!!
            .blockingFirst().data.userInfo
        ConfigManager.instance.setPrivateProtocol(true)
        // The action query parameter carries URL-encoded JSON naming a route, so the whole link
        // must survive encoding.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("maodou://com.baijiahulian.push/open?action=" +
            Uri.encode("""{"type":"jump","route":"/ui/picturehome"}""")))
        // The manifest must resolve this view intent to SplashActivity, which makes it the entry
        // point for push links.
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        // The push screen receives the link unchanged as its uriString extra.
        assertEquals(link.dataString, arrive("/push/PushLinkActivity", PushLinkActivity::class.java).intent.getStringExtra("uriString"))
    }

    /** The screen the app went on to by [path]: the route's activity, opened with the intent the app sent. */
    private fun <T : Activity> arrive(path: String, target: Class<T>): T {
        // Only the head of the started-activity queue is examined, so the target's intent must be
        // the next one started; an intent for another screen ahead of it keeps this waiting until
        // the timeout.
        val intent = until { shadowOf(app).peekNextStartedActivity()?.takeIf { it.component?.className == target.name } }
        // Taking the intent off the queue lets the next arrive see the screen that follows.
        shadowOf(app).nextStartedActivity
        assertFalse(path in ARouter.getLostPaths())
        // Robolectric does not create activities from startActivity, so the target is built from
        // the intent the app sent.
        return Robolectric.buildActivity(target, intent).setup().get()
    }

    private fun courseRow(home: HomePoemActivity, position: Int): View {
        val map = until { home.findViewById<RecyclerView>(R.id.homePoemRecyclerView).takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        // An exact 4000×800 measure and layout lays out rows, so that view holders exist; without
        // them findViewHolderForAdapterPosition returns null and the !! throws.
        map.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 4000, 800)
        return map.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the main looper and the clock until [what] gives a value. */
    private fun <T> until(timeoutMs: Long = 20_000, what: () -> T?): T {
        // The deadline is wall-clock time, while each round moves the looper clock 20 ms and runs
        // what has become due.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The first non-null result ends the wait; null means not yet.
            what()?.let { return it }
            // The short sleep lets background threads, such as network calls, make progress
            // between rounds.
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }
}
