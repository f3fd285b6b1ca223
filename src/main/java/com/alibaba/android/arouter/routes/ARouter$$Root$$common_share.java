/*
 * Maps the route group name "share" to its group class by adding one pair to the caller's routes
 * map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$common_share implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Reusing "share" in another root would make the later loadInto call replace this class in a
    // shared map.
    routes.put("share", ARouter$$Group$$share.class);
  }
}
