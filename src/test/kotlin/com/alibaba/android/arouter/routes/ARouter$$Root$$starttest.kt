package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.ui.EditAgeActivity
import com.baijiahulian.maodou.ui.EditNameActivity
import com.baijiahulian.maodou.ui.LoginPoemTransferActivity

/**
 * For the tests that walk the app through its route tables (they set the system property
 * maodou.appTestRoutes before the app starts), until ARouter$$Root$$app comes into the build: each
 * group that table names whose own table is built, as it registers them; for "ui" and "course",
 * whose tables wait for screens still out, the routes of the start and of a course as those tables
 * have them. Other tests keep these paths lost. Steps aside once ARouter$$Root$$app is built.
 */
class `ARouter$$Root$$starttest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        if (System.getProperty("maodou.appTestRoutes") != "true" || built("ARouter\$\$Root\$\$app") != null) return
        for (group in APP_GROUPS) {
            @Suppress("UNCHECKED_CAST")
            routes[group] = (built("ARouter\$\$Group\$\$$group") as Class<out IRouteGroup>?) ?: FALLBACKS[group] ?: continue
        }
    }

    private fun built(table: String): Class<*>? = try {
        Class.forName("com.alibaba.android.arouter.routes.$table")
    } catch (e: ClassNotFoundException) {
        null
    }

    private companion object {
        /** The groups ARouter$$Root$$app registers. */
        val APP_GROUPS = listOf("card", "course", "debug", "dialog", "extend", "home", "introduction", "lianyun",
            "login", "poet", "push", "radio", "review", "rn", "store", "terms", "ui", "works")
        val FALLBACKS = mapOf("ui" to `ARouter$$Group$$startui`::class.java, "course" to `ARouter$$Group$$startcourse`::class.java)
    }
}

class `ARouter$$Group$$startui` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/ui/EditNameActivity"] = RouteMeta.build(RouteType.ACTIVITY, EditNameActivity::class.java,
            "/ui/editnameactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/LoginPoemTransferActivity"] = RouteMeta.build(RouteType.ACTIVITY, LoginPoemTransferActivity::class.java,
            "/ui/loginpoemtransferactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/visitorEditAgeActivity"] = RouteMeta.build(RouteType.ACTIVITY, EditAgeActivity::class.java,
            "/ui/visitoreditageactivity", "ui", null, -1, Int.MIN_VALUE)
    }
}

class `ARouter$$Group$$startcourse` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/course/CourseActivity"] = RouteMeta.build(RouteType.ACTIVITY, CourseActivity::class.java,
            "/course/courseactivity", "course", null, -1, Int.MIN_VALUE)
        atlas["/course/MaodouLovePoemCourseActivity"] = RouteMeta.build(RouteType.ACTIVITY, MaodouLovePoemCourseActivity::class.java,
            "/course/maodoulovepoemcourseactivity", "course", null, -1, Int.MIN_VALUE)
        atlas["/course/SessionActivity"] = RouteMeta.build(RouteType.ACTIVITY, SessionActivity::class.java,
            "/course/sessionactivity", "course", null, -1, Int.MIN_VALUE)
    }
}
