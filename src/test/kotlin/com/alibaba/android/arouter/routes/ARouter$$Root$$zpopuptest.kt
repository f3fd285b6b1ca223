package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.baijiahulian.maodou.dialog.MaodouAppUpgradeDialogFragment
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.dialog.SplashADDialogFragment

/**
 * For the tests, until the app's route tables come into the build: the server popup, the splash
 * ad and the upgrade dialog of group "dialog", as ARouter$$Group$$dialog has them, beside the dialogs of
 * ARouter$$Root$$sharetest (the tables load in name order, hence the "z": this root comes after
 * that one and its group keeps that one's routes). Steps aside once that table is built.
 */
class `ARouter$$Root$$zpopuptest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val built = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$dialog")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!built) {
            routes["dialog"] = `ARouter$$Group$$zpopuptest`::class.java
        }
    }
}

class `ARouter$$Group$$zpopuptest` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        `ARouter$$Group$$sharetest`().loadInto(atlas)
        atlas["/dialog/routeDialog"] = RouteMeta.build(RouteType.FRAGMENT, RouteDialogFragment::class.java,
            "/dialog/routedialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/SplashADDialog"] = RouteMeta.build(RouteType.FRAGMENT, SplashADDialogFragment::class.java,
            "/dialog/splashaddialog", "dialog", null, -1, Int.MIN_VALUE)
        atlas["/dialog/AppUpgradeDialogFragment"] = RouteMeta.build(RouteType.FRAGMENT, MaodouAppUpgradeDialogFragment::class.java,
            "/dialog/appupgradedialogfragment", "dialog", null, -1, Int.MIN_VALUE)
    }
}
