/*
 * Adds the single "rn" group route, mapping a two-level path to RNBaseActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.ui.RNBaseActivity;

import java.util.Map;

public class ARouter$$Group$$rn implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group is "rn", taken from the first segment; "base" is part of the path only.
    atlas.put("/rn/base/RNBaseActivity", RouteMeta.build(RouteType.ACTIVITY, RNBaseActivity.class, "/rn/base/rnbaseactivity", "rn", null, -1, Integer.MIN_VALUE));
  }
}
