/*
 * Adds five activity routes of the "extend" group to the route map it is given, one entry per
 * screen. Each key is a path string and each value is a RouteMeta naming the activity class.
 * loadInto keeps no state, so calling it again puts the same keys with new RouteMeta values.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.extend.ui.ExtendLearnMainActivity;
import com.baijiahulian.maodou.extend.ui.ExtendLearningActivity;
import com.baijiahulian.maodou.extend.ui.ExtendLearningResultActivity;
import com.baijiahulian.maodou.extend.ui.ExtendPictureReciteActivity;
import com.baijiahulian.maodou.extend.ui.ExtendPictureReciteResultActivity;

import java.util.Map;

public class ARouter$$Group$$extend implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes the route type, the target class, a lowercase path, the group, null
    // for no declared parameter types, priority -1 and Integer.MIN_VALUE as extra flags. Lookups
    // go by the mixed-case key, not by the lowercase path stored inside.
    atlas.put("/extend/ExtendLearnMainActivity", RouteMeta.build(RouteType.ACTIVITY, ExtendLearnMainActivity.class, "/extend/extendlearnmainactivity", "extend", null, -1, Integer.MIN_VALUE));
    atlas.put("/extend/ExtendLearningActivity", RouteMeta.build(RouteType.ACTIVITY, ExtendLearningActivity.class, "/extend/extendlearningactivity", "extend", null, -1, Integer.MIN_VALUE));
    atlas.put("/extend/ExtendLearningResultActivity", RouteMeta.build(RouteType.ACTIVITY, ExtendLearningResultActivity.class, "/extend/extendlearningresultactivity", "extend", null, -1, Integer.MIN_VALUE));
    atlas.put("/extend/ExtendPictureReciteActivity", RouteMeta.build(RouteType.ACTIVITY, ExtendPictureReciteActivity.class, "/extend/extendpicturereciteactivity", "extend", null, -1, Integer.MIN_VALUE));
    // The group "extend" matches the first path segment of every key in this method, so all five
    // entries belong to one group.
    atlas.put("/extend/ExtendPictureReciteResultActivity", RouteMeta.build(RouteType.ACTIVITY, ExtendPictureReciteResultActivity.class, "/extend/extendpicturereciteresultactivity", "extend", null, -1, Integer.MIN_VALUE));
  }
}
