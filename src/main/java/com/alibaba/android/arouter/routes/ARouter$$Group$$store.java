/*
 * Puts the store group's one route, the magic store activity, into the route map passed to
 * loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.store.MagicStoreActivity;

import java.util.Map;

public class ARouter$$Group$$store implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The meta's path is the key lower-cased, under group "store", with no parameter types.
    atlas.put("/store/MagicStoreActivity", RouteMeta.build(RouteType.ACTIVITY, MagicStoreActivity.class, "/store/magicstoreactivity", "store", null, -1, Integer.MIN_VALUE));
  }
}
