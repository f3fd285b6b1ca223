/*
 * Maps the route group name "rn2" to its group class by adding one pair to the caller's routes
 * map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$rnlib implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // "rn2" differs from the "rn" key in the app root, so both group classes can live in one map
    // without one replacing the other.
    routes.put("rn2", ARouter$$Group$$rn2.class);
  }
}
