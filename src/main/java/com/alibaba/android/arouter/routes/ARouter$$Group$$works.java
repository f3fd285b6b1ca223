/*
 * Puts the works group's one route, the works activity, into the route map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.works.WorksActivity;

import java.util.Map;

public class ARouter$$Group$$works implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The meta's path is the key lower-cased, with no parameter types.
    atlas.put("/works/WorksActivity", RouteMeta.build(RouteType.ACTIVITY, WorksActivity.class, "/works/worksactivity", "works", null, -1, Integer.MIN_VALUE));
  }
}
