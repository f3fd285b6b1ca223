/*
 * Adds the single "memory" group route, which maps one path to MemoryActivity in the course
 * package.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.baijiahulian.maodou.course.MemoryActivity;

import java.util.Map;

public class ARouter$$Group$$memory implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group argument "memory" equals the key's first segment.
    atlas.put("/memory/MemoryActivity", RouteMeta.build(RouteType.ACTIVITY, MemoryActivity.class, "/memory/memoryactivity", "memory", null, -1, Integer.MIN_VALUE));
  }
}
