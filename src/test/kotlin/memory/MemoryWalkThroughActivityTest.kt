/*
 * Checks the memory walkthrough in a landscape 800x480dp setup. MemoryTestHost prepares user 33
 * and puts them on the white list. The walkthrough is opened by its ARouter route and built from
 * the intent that navigation started. Once its list has loaded, tapping the third card must start
 * MemoryActivity with that card's course data, count one download of its package, and store
 * position 2 as the walkthrough's place.
 */
package memory

import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.course.MemoryActivity
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.review_consolidate.MemoryTestHost
import com.baijiahulian.maodou.rnlib.R
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h480dp-land")
class MemoryWalkThroughActivityTest {

    @Test
    fun aWhiteListUserWalksThroughEveryCardAndPlaysTheOneTapped() {
        MemoryTestHost.setUp("33")
        MemoryTestHost.memory.addWhiteUser("33")

        // the review page opens the walkthrough by its route
        ARouter.getInstance().build("/rn2/base2/MemoryWalkThroughActivity").navigation()
        // Robolectric launches nothing and only records the started intent, so the activity is
        // built from that intent to receive the route's extras.
        val activity = Robolectric.buildActivity(MemoryWalkThroughActivity::class.java, shadowOf(MemoryTestHost.app).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.memoryRecyclerView)
        MemoryTestHost.waitFor { list.adapter?.itemCount?.takeIf { it > 0 } }
        // Without a measure and layout pass the list binds no view holders, and
        // findViewHolderForAdapterPosition(2) would return null.
        list.measure(0, 0)
        list.layout(0, 0, 2000, 400)
        assertEquals(3, list.adapter!!.itemCount)
        val third = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("登鹳雀楼", third.findViewById<TextView>(R.id.memoryCardName).text.toString())

        third.performClick()
        val next = MemoryTestHost.waitFor { shadowOf(activity.application).nextStartedActivity }
        assertEquals(MemoryActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("203_21"), next.getParcelableArrayListExtra<CourseBaseInfo>("course_data")!!.map { it.courseKey })
        assertEquals(2, next.getIntExtra("userType", 0))
        assertEquals(1, MemoryTestHost.memory.packages.downloads["memory_203"])
        // the walkthrough comes back to the card played last
        assertEquals(2, ConfigManager.instance.getMemoryWalkThroughPosition())
    }
}
