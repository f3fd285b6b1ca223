package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.baijiahulian.maodou.learntools.ui.LearnMainActivity
import com.baijiahulian.maodou.learntools.ui.LearningActivity
import com.baijiahulian.maodou.learntools.ui.LearningResultActivity
import com.baijiahulian.maodou.learntools.ui.PictureReadActivity
import com.baijiahulian.maodou.learntools.ui.PictureReciteResultActivity

/**
 * For the tests, until the app's route tables come into the build: the picture-book screens of
 * group "ui", as ARouter$$Group$$ui has them. Steps aside once that table is built.
 */
class `ARouter$$Root$$picturetest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val built = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$ui")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!built) {
            routes["ui"] = `ARouter$$Group$$picturetest`::class.java
        }
    }
}

class `ARouter$$Group$$picturetest` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/ui/LearnMainActivity"] = RouteMeta.build(RouteType.ACTIVITY, LearnMainActivity::class.java,
            "/ui/learnmainactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/PictureReadingActivity"] = RouteMeta.build(RouteType.ACTIVITY, PictureReadActivity::class.java,
            "/ui/picturereadingactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/ReciteActivity"] = RouteMeta.build(RouteType.ACTIVITY, LearningActivity::class.java,
            "/ui/reciteactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/LearningResultActivity"] = RouteMeta.build(RouteType.ACTIVITY, LearningResultActivity::class.java,
            "/ui/learningresultactivity", "ui", null, -1, Int.MIN_VALUE)
        atlas["/ui/PictureReciteResultActivity"] = RouteMeta.build(RouteType.ACTIVITY, PictureReciteResultActivity::class.java,
            "/ui/picturereciteresultactivity", "ui", null, -1, Int.MIN_VALUE)
    }
}
