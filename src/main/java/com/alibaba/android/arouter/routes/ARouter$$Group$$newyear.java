/*
 * Adds the three activity routes of the "newyear" group to the given map. Each entry pairs a
 * mixed-case path with its activity class. They share the same group, priority and flags, so they
 * differ only in path and target.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.activity.newyear.NewYearEditActivity;
import com.baijiahulian.maodou.activity.newyear.NewYearEventActivity;
import com.baijiahulian.maodou.activity.newyear.NewYearWorkActivity;

import java.util.Map;

public class ARouter$$Group$$newyear implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Null parameter types mean no typed extras are declared for these routes. Priority -1 and
    // extra Integer.MIN_VALUE are passed unchanged to each of the three entries.
    atlas.put("/newyear/NewYearEditActivity", RouteMeta.build(RouteType.ACTIVITY, NewYearEditActivity.class, "/newyear/newyeareditactivity", "newyear", null, -1, Integer.MIN_VALUE));
    atlas.put("/newyear/NewYearEventActivity", RouteMeta.build(RouteType.ACTIVITY, NewYearEventActivity.class, "/newyear/newyeareventactivity", "newyear", null, -1, Integer.MIN_VALUE));
    atlas.put("/newyear/NewYearWorkActivity", RouteMeta.build(RouteType.ACTIVITY, NewYearWorkActivity.class, "/newyear/newyearworkactivity", "newyear", null, -1, Integer.MIN_VALUE));
  }
}
