/*
 * Adds two group names, "commonui" and "courseui", each paired with the class that fills that
 * group's routes, to the caller's map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$course implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // These keys differ from the "ui" group in the app root, so all three groups coexist in one
    // map.
    routes.put("commonui", ARouter$$Group$$commonui.class);
    routes.put("courseui", ARouter$$Group$$courseui.class);
  }
}
