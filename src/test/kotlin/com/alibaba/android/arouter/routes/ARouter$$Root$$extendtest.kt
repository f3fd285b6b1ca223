package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * For the tests, until ARouter$$Root$$app comes into the build: registers the app's route table of
 * group "extend" (the extension course's screens), as the app's root does. Steps aside once that
 * root is built.
 */
class `ARouter$$Root$$extendtest` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        val built = try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!built) {
            routes["extend"] = `ARouter$$Group$$extend`::class.java
        }
    }
}
