/*
 * Adds the single "push" group route, mapping one path to PushLinkActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.push.PushLinkActivity;

import java.util.Map;

public class ARouter$$Group$$push implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key's first segment "push" matches the group argument passed to RouteMeta.build.
    atlas.put("/push/PushLinkActivity", RouteMeta.build(RouteType.ACTIVITY, PushLinkActivity.class, "/push/pushlinkactivity", "push", null, -1, Integer.MIN_VALUE));
  }
}
