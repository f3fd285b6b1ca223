/*
 * Puts the home group's two activity routes, the poem home screen and the main screen, into the
 * route map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.home.HomeActivity;
import com.baijiahulian.maodou.home.HomePoemActivity;

import java.util.Map;

public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/home/HomePoemActivity", RouteMeta.build(RouteType.ACTIVITY, HomePoemActivity.class, "/home/homepoemactivity", "home", null, -1, Integer.MIN_VALUE));
    // The key "/home/main" is already lower case, so here the key and the stored path are the
    // same.
    atlas.put("/home/main", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/home/main", "home", null, -1, Integer.MIN_VALUE));
  }
}
