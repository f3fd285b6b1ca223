/*
 * Adds the single "courseui" route: the path "/courseui/webview" is registered as an ACTIVITY
 * route to WebViewActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.ui.WebViewActivity;

import java.util.Map;

public class ARouter$$Group$$courseui implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This key is already all lowercase, so it equals the path stored in RouteMeta, unlike the
    // mixed-case keys in the other groups.
    atlas.put("/courseui/webview", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/courseui/webview", "courseui", null, -1, Integer.MIN_VALUE));
  }
}
