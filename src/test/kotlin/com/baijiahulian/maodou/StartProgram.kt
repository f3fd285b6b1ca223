package com.baijiahulian.maodou

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the backend stand-in comes up on 127.0.0.1, Robolectric has made
 * MainApplication from the manifest, and SplashActivity opens as the launcher would open it. Each
 * step prints what the user sees (activity, visible texts); the screens are saved as PNGs in
 * target/. The walk: the privacy dialog, agree twice (protocol, age), then the splash goes on to
 * the screen it picks. Run it with: mvn -B -o test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w812dp-h375dp-land-xhdpi")
class StartProgram {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        StartHost.prepare(app)
        println("backend stand-in: ${StartHost.backend.url}, application: ${app.javaClass.name}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        StartHost.runUntil(200) { false }
        show(splash, "screen")

        for (step in 1..2) {
            val dialog = dialogs(splash).firstOrNull() ?: break
            println("> tap \"${dialog.requireView().findViewById<TextView>(R.id.agreeBtn).text}\"")
            dialog.requireView().findViewById<View>(R.id.agreeBtn).performClick()
            Thread.sleep(510)
            StartHost.runUntil(200) { false }
            show(splash, "screen-$step")
        }

        StartHost.runUntil { shadowOf(app).peekNextStartedActivity() != null || splash.isFinishing }
        println("the splash went on to: ${shadowOf(app).peekNextStartedActivity()?.component?.className ?: "-"}")
    }

    private fun dialogs(activity: FragmentActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }

    /** Prints the visible texts of the activity and its dialogs, and saves the screen as target/<name>.png. */
    private fun show(activity: Activity, name: String) {
        val windows = listOf(activity.window.decorView) +
            ((activity as? FragmentActivity)?.let { dialogs(it) }?.mapNotNull { it.dialog?.window?.decorView } ?: emptyList())
        println("== ${activity.javaClass.simpleName}${if (windows.size > 1) " + dialog" else ""}")
        windows.forEach { root -> texts(root).forEach { println("   $it") } }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { root ->
            canvas.save()
            canvas.translate((screen.width - root.width) / 2f, (screen.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (saved ${file.path})")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
