/*
 * Maps the route group name "newyear" to the class holding that group's routes by adding one pair
 * to the caller's map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$activity implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key must equal the first path segment that the group class registers, as "ui" does for
    // ARouter$$Group$$ui.
    routes.put("newyear", ARouter$$Group$$newyear.class);
  }
}
