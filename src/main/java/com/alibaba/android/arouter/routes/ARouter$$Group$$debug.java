/*
 * Puts the debug group's only route, the app debug activity, into the route map passed to
 * loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.debug.AppDebugActivity;

import java.util.Map;

public class ARouter$$Group$$debug implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The meta stores the key's path lower-cased, with no parameter types.
    atlas.put("/debug/AppDebugActivity", RouteMeta.build(RouteType.ACTIVITY, AppDebugActivity.class, "/debug/appdebugactivity", "debug", null, -1, Integer.MIN_VALUE));
  }
}
