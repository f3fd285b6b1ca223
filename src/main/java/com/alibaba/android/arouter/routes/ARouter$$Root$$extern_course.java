/*
 * Maps the route group name "extern" to its group class by adding a single pair to the routes map
 * passed in.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$extern_course implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The group name must match the first segment of the paths that ARouter$$Group$$extern
    // registers.
    routes.put("extern", ARouter$$Group$$extern.class);
  }
}
