/*
 * Maps each group name of this module to the class that fills that group's routes; loadInto adds
 * 18 name-to-class pairs to the caller's map and stores nothing itself.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The pairs go in alphabetical order of group name, but a map keyed by name makes the order
    // irrelevant to lookups. Each key must stay distinct from group names put by the other roots,
    // because Map.put lets whichever root runs later replace an earlier class under the same name.
    routes.put("card", ARouter$$Group$$card.class);
    routes.put("course", ARouter$$Group$$course.class);
    routes.put("debug", ARouter$$Group$$debug.class);
    routes.put("dialog", ARouter$$Group$$dialog.class);
    routes.put("extend", ARouter$$Group$$extend.class);
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("introduction", ARouter$$Group$$introduction.class);
    routes.put("lianyun", ARouter$$Group$$lianyun.class);
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("poet", ARouter$$Group$$poet.class);
    routes.put("push", ARouter$$Group$$push.class);
    routes.put("radio", ARouter$$Group$$radio.class);
    routes.put("review", ARouter$$Group$$review.class);
    routes.put("rn", ARouter$$Group$$rn.class);
    routes.put("store", ARouter$$Group$$store.class);
    routes.put("terms", ARouter$$Group$$terms.class);
    // This entry links the "ui" name to ARouter$$Group$$ui, whose 32 Activity routes all start
    // with "/ui/".
    routes.put("ui", ARouter$$Group$$ui.class);
    routes.put("works", ARouter$$Group$$works.class);
  }
}
