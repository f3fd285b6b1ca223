/*
 * Puts the terms group's one route, the terms activity, into the route map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.ui.TermsActivity;

import java.util.Map;

public class ARouter$$Group$$terms implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The meta's path is the key lower-cased, with no parameter types.
    atlas.put("/terms/TermsActivity", RouteMeta.build(RouteType.ACTIVITY, TermsActivity.class, "/terms/termsactivity", "terms", null, -1, Integer.MIN_VALUE));
  }
}
