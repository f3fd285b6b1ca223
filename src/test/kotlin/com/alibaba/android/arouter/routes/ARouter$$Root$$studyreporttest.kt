package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.baijiahulian.maodou.ui.MaodouLovePoemStudyReportWebViewActivity
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity

/**
 * For the tests, until the app's route tables come into the build: the study reports' web pages
 * (group "ui"), as ARouter$$Group$$ui has them, added to the test table of that group loaded before
 * this one (their retain dialogs are in ARouter$$Root$$sharetest). Steps aside once the real table is built.
 */
class `ARouter$$Root$$studyreporttest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        for (group in listOf("ui")) {
            val built = try {
                Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$$group")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
            if (!built) {
                routes[group]?.let { earlier[group] = it }
                routes[group] = `ARouter$$Group$$studyreportuitest`::class.java
            }
        }
    }

    companion object {
        /** The test table of each group that another test root loaded before this one. */
        val earlier = mutableMapOf<String, Class<out IRouteGroup>>()
    }
}

class `ARouter$$Group$$studyreportuitest` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        `ARouter$$Root$$studyreporttest`.earlier["ui"]?.getConstructor()?.newInstance()?.loadInto(atlas)
        atlas["/ui/StudyReportWebViewActivity"] = RouteMeta.build(RouteType.ACTIVITY, StudyReportWebViewActivity::class.java,
            "/ui/studyreportwebviewactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/MaodouLovePoemStudyReportWebViewActivity"] = RouteMeta.build(RouteType.ACTIVITY,
            MaodouLovePoemStudyReportWebViewActivity::class.java, "/ui/maodoulovepoemstudyreportwebviewactivity", "ui", null, -1, Int.MIN_VALUE)
    }
}
