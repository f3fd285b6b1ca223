package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * For the tests, until ARouter$$Root$$app comes into the build: registers the app's group
 * "review" (ARouter$$Group$$review, built) as that root does. Steps aside once the root is built.
 */
class `ARouter$$Root$$reviewtest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val built = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!built) {
            routes["review"] = `ARouter$$Group$$review`::class.java
        }
    }
}
