package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * For the poem radio's tests (they set the system property maodou.radioTestRoutes), until the app's
 * root table comes into the build: registers the app's own tables of groups "radio" and "commonui",
 * as ARouter$$Root$$app does. Other tests keep these paths lost. Steps aside once the app's root is built.
 */
class `ARouter$$Root$$radiotest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val appRootBuilt = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!appRootBuilt && System.getProperty("maodou.radioTestRoutes") == "true") {
            routes["radio"] = `ARouter$$Group$$radio`::class.java
            routes["commonui"] = `ARouter$$Group$$commonui`::class.java
        }
    }
}
