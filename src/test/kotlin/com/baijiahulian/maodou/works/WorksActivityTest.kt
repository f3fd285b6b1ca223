/*
 * Opens WorksActivity through ARouter against CourseTestHost's backend, whose WorksArea holds the
 * works of each user id. Titles are read by measuring and laying out the RecyclerView at a fixed
 * size, so the view holders exist. Deletion runs through edit mode, picking a work, the delete
 * button and the confirm dialog, and is then checked both on screen and on the server. Paging is
 * driven by a smooth scroll past the end of a short list. Each test calls CourseTestHost.setUp
 * first and sets its own signed-in user.
 */
package com.baijiahulian.maodou.works

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.WorksArea
import java.time.Duration

/** My works: the list comes from the backend, and works picked in edit mode are deleted there. */
@RunWith(RobolectricTestRunner::class)
class WorksActivityTest {

    @Test
    fun theWorksPickedInEditModeAreDeletedAndTheListLoadsAgain() {
        CourseTestHost.setUp()
        AuthManager.instance.userInfo = UserInfo(uid = "88", userId = "88")
        val area: WorksArea = CourseTestHost.backend.area()
        // Works are added in this order but listed newest first (550). The work of user "89" must
        // not appear for user "88".
        listOf("静夜思", "春晓", "咏鹅").forEach { area.add("88", it) }
        area.add("89", "别人的作品")

        // the home and the personal centre open the works by their route
        val activity = StartHost.open<WorksActivity>(CourseTestHost.app, ARouter.getInstance().build("/works/WorksActivity")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.worksRecyclerView)
        // takeIf turns any count other than 3 into null, so waitFor keeps waiting until all three
        // works are shown.
        CourseTestHost.waitFor { list.adapter?.itemCount?.takeIf { it == 3 } }
        assertEquals(listOf("咏鹅", "春晓", "静夜思"), titles(list))

        click(activity.findViewById(R.id.workEditBtn))
        val delete = activity.findViewById<View>(R.id.workEditDeleteBtn)
        assertEquals(View.VISIBLE, delete.visibility)
        // The delete button is visible but disabled until a work is picked.
        assertTrue(!delete.isEnabled)
        // Position 1 in the newest-first list is "春晓".
        click(item(list, 1))
        assertTrue(delete.isEnabled)
        click(delete)
        val dialog = activity.supportFragmentManager.findFragmentByTag("CommonStyleDialogFragment") as DialogFragment
        click(dialog.requireView().findViewById(R.id.leftBtn))

        // Both the adapter count and the laid-out titles are awaited, since the list reloads after
        // the delete.
        CourseTestHost.waitFor { list.adapter?.itemCount?.takeIf { it == 2 && titles(list).size == 2 } }
        assertEquals(listOf("咏鹅", "静夜思"), titles(list))
        // The delete must reach the server as well, and the other user's work there must stay
        // untouched (565).
        assertEquals(listOf("咏鹅", "静夜思"), area.works["88"]!!.map { it.title })
        assertEquals(1, area.works["89"]!!.size)
        // After the delete, the edit button is visible again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.workEditBtn).visibility)
    }

    @Test
    fun scrollingToTheEndAddsTheNextPageBelowWhereTheListWas() {
        CourseTestHost.setUp()
        AuthManager.instance.userInfo = UserInfo(uid = "87", userId = "87")
        val area: WorksArea = CourseTestHost.backend.area()
        (1..14).forEach { area.add("87", "作品$it") }

        val activity = StartHost.open<WorksActivity>(CourseTestHost.app, ARouter.getInstance().build("/works/WorksActivity")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.worksRecyclerView)
        // Only 12 of the 14 works come in the first page.
        CourseTestHost.waitFor { list.adapter?.itemCount?.takeIf { it == 12 } }
        // The list is only 300 px tall, so the 5000 px scroll runs past its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1200, 300)
        list.smoothScrollBy(0, 5000)
        // Three seconds of looper time let the smooth scroll finish and ask for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // The second page adds the last 2 works, giving 14.
        CourseTestHost.waitFor { list.adapter?.itemCount?.takeIf { it == 14 } }
        list.layout(0, 0, 1200, 300)
        // The first visible position stays above 0, so the list kept its scroll position instead
        // of jumping back to the top.
        assertTrue((list.layoutManager as GridLayoutManager).findFirstVisibleItemPosition() > 0)
    }

    private fun item(list: RecyclerView, position: Int): View {
        // The list is laid out 2000 px tall so that the requested item has a holder. The !! fails
        // the test for an item that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1200, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun titles(list: RecyclerView): List<String> =
        (0 until list.adapter!!.itemCount).mapNotNull { item(list, it).findViewById<TextView>(R.id.workTitleText)?.text?.toString() }

    private fun click(view: View) {
        // The second of looper time before the click lets earlier queued work run, and the 100 ms
        // after it runs what the click posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
