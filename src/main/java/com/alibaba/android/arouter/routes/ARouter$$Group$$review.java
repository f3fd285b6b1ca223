/*
 * Adds the three activity routes of the "review" group to the given map. All three target classes
 * come from one package, and every entry uses the same null parameter types, priority -1 and
 * Integer.MIN_VALUE flags.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.review_consolidate.ReviewConsolidateActivity;
import com.baijiahulian.maodou.review_consolidate.ReviewConsolidateAddLevelActivity;
import com.baijiahulian.maodou.review_consolidate.ReviewReciteActivity;

import java.util.Map;

public class ARouter$$Group$$review implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps mixed case, while the stored path is its lowercase copy
    // "/review/reviewconsolidateactivity"; map lookups match only the exact key string.
    atlas.put("/review/ReviewConsolidateActivity", RouteMeta.build(RouteType.ACTIVITY, ReviewConsolidateActivity.class, "/review/reviewconsolidateactivity", "review", null, -1, Integer.MIN_VALUE));
    atlas.put("/review/ReviewConsolidateAddLevelActivity", RouteMeta.build(RouteType.ACTIVITY, ReviewConsolidateAddLevelActivity.class, "/review/reviewconsolidateaddlevelactivity", "review", null, -1, Integer.MIN_VALUE));
    atlas.put("/review/ReviewReciteActivity", RouteMeta.build(RouteType.ACTIVITY, ReviewReciteActivity.class, "/review/reviewreciteactivity", "review", null, -1, Integer.MIN_VALUE));
  }
}
