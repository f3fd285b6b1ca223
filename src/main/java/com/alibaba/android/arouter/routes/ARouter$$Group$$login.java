/*
 * Puts the login group's one route, the poem phone-binding activity, into the route map passed to
 * loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.login.PoemBindPhoneActivity;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The stored path is the key in lower case, and no parameter types are given.
    atlas.put("/login/PoemBindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, PoemBindPhoneActivity.class, "/login/poembindphoneactivity", "login", null, -1, Integer.MIN_VALUE));
  }
}
