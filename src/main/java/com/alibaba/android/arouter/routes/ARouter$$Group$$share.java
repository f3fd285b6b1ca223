/*
 * Adds the single "share" group route. This is the only route here whose type is FRAGMENT rather
 * than ACTIVITY.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.common_share.dialog.WXQRDialogFragment;

import java.util.Map;

public class ARouter$$Group$$share implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteType.FRAGMENT marks WXQRDialogFragment as a fragment target, so resolving this path
    // yields a fragment class rather than an activity to start.
    atlas.put("/share/WXQRDialogFragment", RouteMeta.build(RouteType.FRAGMENT, WXQRDialogFragment.class, "/share/wxqrdialogfragment", "share", null, -1, Integer.MIN_VALUE));
  }
}
