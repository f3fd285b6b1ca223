/*
 * Adds the two routes of the "rn2" group. One target class comes from the top-level memory package
 * and the other from rnlib.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.rnlib.RNShareTransferActivity;

import java.util.Map;

import memory.MemoryWalkThroughActivity;

public class ARouter$$Group$$rn2 implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // MemoryWalkThroughActivity is imported from the package "memory", not a com-prefixed one, yet
    // it is still registered under the "rn2" group.
    atlas.put("/rn2/base2/MemoryWalkThroughActivity", RouteMeta.build(RouteType.ACTIVITY, MemoryWalkThroughActivity.class, "/rn2/base2/memorywalkthroughactivity", "rn2", null, -1, Integer.MIN_VALUE));
    atlas.put("/rn2/base2/RNShareTransferActivity", RouteMeta.build(RouteType.ACTIVITY, RNShareTransferActivity.class, "/rn2/base2/rnsharetransferactivity", "rn2", null, -1, Integer.MIN_VALUE));
  }
}
