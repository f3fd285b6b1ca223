/*
 * Puts the introduction group's two activity routes, course info and course level, into the route
 * map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.introduction.CourseInfoActivity;
import com.baijiahulian.maodou.introduction.CourseLevelActivity;

import java.util.Map;

public class ARouter$$Group$$introduction implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each stored path is its key lower-cased; as with any Map, putting an existing key again
    // would replace the earlier meta.
    atlas.put("/introduction/CourseInfoActivity", RouteMeta.build(RouteType.ACTIVITY, CourseInfoActivity.class, "/introduction/courseinfoactivity", "introduction", null, -1, Integer.MIN_VALUE));
    atlas.put("/introduction/CourseLevelActivity", RouteMeta.build(RouteType.ACTIVITY, CourseLevelActivity.class, "/introduction/courselevelactivity", "introduction", null, -1, Integer.MIN_VALUE));
  }
}
