/*
 * Registers the "webcocos" route group, which holds a single Activity route;
 * ARouter$$Root$$webcocos maps the group name to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.webcocos.WebCocosActivity;

import java.util.Map;

public class ARouter$$Group$$webcocos implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its mixed case, while the stored path is lowercased to
    // "/webcocos/webcocosactivity", and the group argument matches the first segment.
    atlas.put("/webcocos/WebCocosActivity", RouteMeta.build(RouteType.ACTIVITY, WebCocosActivity.class, "/webcocos/webcocosactivity", "webcocos", null, -1, Integer.MIN_VALUE));
  }
}
