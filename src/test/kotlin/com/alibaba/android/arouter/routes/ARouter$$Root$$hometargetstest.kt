package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * For the tests, until ARouter$$Root$$app comes into the build: the built groups "introduction"
 * and "store" (the home's course information and level screens, the magic store), as the app's
 * root registers them. Steps aside once that root is built.
 */
class `ARouter$$Root$$hometargetstest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val built = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!built) {
            routes["introduction"] = `ARouter$$Group$$introduction`::class.java
            routes["store"] = `ARouter$$Group$$store`::class.java
        }
    }
}
