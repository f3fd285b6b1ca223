/*
 * Maps the route group name "webcocos" to ARouter$$Group$$webcocos, which holds that group's
 * single Activity route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$webcocos implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key matches the group argument and the first path segment used in
    // ARouter$$Group$$webcocos.
    routes.put("webcocos", ARouter$$Group$$webcocos.class);
  }
}
