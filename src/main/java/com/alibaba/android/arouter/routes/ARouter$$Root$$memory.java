/*
 * Maps the route group name "memory" to its group class by adding one pair to the caller's routes
 * map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$memory implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // This module's provider table is empty, so this root entry is its only registration.
    routes.put("memory", ARouter$$Group$$memory.class);
  }
}
