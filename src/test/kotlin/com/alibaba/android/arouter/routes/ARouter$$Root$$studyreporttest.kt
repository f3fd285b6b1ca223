package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.baijiahulian.maodou.dialog.StageStudyReportRetainDialog
import com.baijiahulian.maodou.dialog.StudyReportCommonRetainDialog
import com.baijiahulian.maodou.ui.MaodouLovePoemStudyReportWebViewActivity
import com.baijiahulian.maodou.ui.StudyReportWebViewActivity

/**
 * For the tests, until the app's route tables come into the build: the study reports' web pages
 * (group "ui") and retain dialogs (group "dialog"), as ARouter$$Group$$ui and ARouter$$Group$$dialog
 * have them, added to the test table of each group loaded before this one. Steps aside for a
 * group whose real table is built.
 */
class `ARouter$$Root$$studyreporttest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        for (group in listOf("ui", "dialog")) {
            val built = try {
                Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$$group")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
            if (!built) {
                routes[group]?.let { earlier[group] = it }
                routes[group] = if (group == "ui") `ARouter$$Group$$studyreportuitest`::class.java
                else `ARouter$$Group$$studyreportdialogtest`::class.java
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

class `ARouter$$Group$$studyreportdialogtest` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        `ARouter$$Root$$studyreporttest`.earlier["dialog"]?.getConstructor()?.newInstance()?.loadInto(atlas)
        atlas["/dialog/StageStudyReportRetainDialog"] = RouteMeta.build(RouteType.FRAGMENT, StageStudyReportRetainDialog::class.java,
            "/dialog/stagestudyreportretaindialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/StudyReportCommonRetainDialog"] = RouteMeta.build(RouteType.FRAGMENT, StudyReportCommonRetainDialog::class.java,
            "/dialog/studyreportcommonretaindialog", "dialog", null, -1, Int.MIN_VALUE)
    }
}
