/*
 * Adds the single route of the "lianyun" group, mapping one path to a phone-binding activity
 * class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.ui.lianyun.LianYunBindPhoneActivity;

import java.util.Map;

public class ARouter$$Group$$lianyun implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key names XiaomiBindPhoneActivity, but the class it opens is LianYunBindPhoneActivity,
    // so callers must use this path string.
    atlas.put("/lianyun/XiaomiBindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, LianYunBindPhoneActivity.class, "/lianyun/xiaomibindphoneactivity", "lianyun", null, -1, Integer.MIN_VALUE));
  }
}
