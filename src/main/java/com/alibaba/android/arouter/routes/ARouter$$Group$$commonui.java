/*
 * Registers two dialog fragments in the "commonui" group. Each put adds one path to the router's
 * route table with type FRAGMENT, so navigating to that path returns a new instance of the class
 * rather than starting a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.common.CommonStyleDialogFragment;
import com.baijiahulian.maodou.common.CommonStyleTwoDialogFragment;

import java.util.Map;

public class ARouter$$Group$$commonui implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/commonui/CommonStyleDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CommonStyleDialogFragment.class, "/commonui/commonstyledialogfragment", "commonui", null, -1, Integer.MIN_VALUE));
    // These are two distinct classes under two distinct keys. Each key keeps its capitals while
    // the path stored inside RouteMeta is lowercase.
    atlas.put("/commonui/CommonStyleTwoDialogFragment", RouteMeta.build(RouteType.FRAGMENT, CommonStyleTwoDialogFragment.class, "/commonui/commonstyletwodialogfragment", "commonui", null, -1, Integer.MIN_VALUE));
  }
}
