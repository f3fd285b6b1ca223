/*
 * Opens a screen through ARouter for a string key, choosing the route from the integer type of
 * that key's ContainerBean in the caller's map. The types lead to a vertical web view (5), a React
 * Native entry (3) or a native activity (4). Types 1 and 2 do nothing, and any other type or a
 * missing key goes to defaultRouter. handle is the only public entry point, and it always changes
 * the caller's map before it dispatches. The single instance is created on the first getInstance
 * call.
 */
package com.baijiahulian.maodou.home2

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ContainerBean
import com.ixtavan.ei.user.AuthManager

class RNDemotionManager private constructor() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so threads that call getInstance at the same time
         * for the first time get the same instance.
         */
        private val instance = lazy { RNDemotionManager() }
        fun getInstance(): RNDemotionManager {
            return instance.value
        }
    }

    /**
     * curLevel reaches only the type-4 path, because defaultRouter is called without it and so its
     * levelSwitch route always sends level 0.
     */
    fun handle(
        map: MutableMap<String, ContainerBean>,
        key: String,
        curLevel: Int = 0,
        params: HashMap<String, Any>? = null,
    ) {
        // This logs before the next line's overwrite, so for key "welfare" it shows the map's
        // earlier entry, or null.
        XLog.d("RNDemotionManager", "value:${map[key]}" + " key:$key")
        // This replaces the caller's entry on every call and the change stays in the passed map.
        // As a result, "welfare" always takes the type-3 route to entryName "activity" and never
        // reaches defaultRouter's invite page.
        map["welfare"] = ContainerBean(3, "")
        if (map.containsKey(key)) {
            val bean = map[key]
            // For example, {"memory" -> type 3} with key "memory" opens RNBaseActivity with
            // entryName "memory", while type 7 for the same key falls to defaultRouter.
            when (map[key]?.type) {
                5 -> {
                    ARouter.getInstance()
                        .build("/ui/verticalscreenwebview")
                        .withString("url", bean!!.url).navigation()
                }
                // The bean's params are passed on, but reactNativeRouter uses them only for
                // "expandCate".
                3 -> {
                    reactNativeRouter(key, bean!!.params)
                }
                4 -> nativeRouter(key, curLevel)
                // Types 1 and 2 open nothing and do not fall back to defaultRouter.
                2 -> {
                }
                1 -> {
                }
                else -> {
                    defaultRouter(key)
                }
            }
        } else {
            defaultRouter(key)
        }
    }

    /**
     * Keys not listed here open nothing, and i stays 0 when the method is called from handle.
     */
    private fun defaultRouter(s1: String, i: Int = 0) {
        XLog.d("RNDemotionManager", "defaultRouter is called")
        when (s1) {
            "userSetting" -> {
                //用户设置
                ARouter.getInstance().build("/rn/base/RNBaseActivity")
                    .withString("entryName", "userSetting").navigation()
            }
            "parental" -> {
                //家长中心
                ARouter.getInstance().build("/ui/ProfileActivity").navigation()
            }
            "levelSwitch" -> {
                //难度切换
                ARouter.getInstance()
                    .build("/introduction/CourseLevelActivity")
                    .withInt("course_level_key", i)
                    .navigation()

            }
            "memory" -> {
                //我的记忆
                ARouter.getInstance().build("/rn/base/RNBaseActivity")
                    .withString("entryName", "memory").navigation()
            }
            "expand" -> {
                //我的收集
                ARouter.getInstance().build("/rn/base/RNBaseActivity")
                    .withString("entryName", "expand").navigation()
            }
            "welfare" -> {
                //邀请有礼的h5
                val uid = BackendEnv.instance.apiUrl +
                        "/invite/entry?uid=" + AuthManager.instance.userInfo?.uid +
                        "&userId=" + AuthManager.instance.userInfo?.userId
                // If userInfo is null, both query values become the text "null".
                XLog.d("RNDemotionManager", "linkUrl:" + uid)
                // The URL is apiUrl + "/invite/entry?uid=<uid>&userId=<userId>", and page_source
                // marks where the page was opened from.
                ARouter.getInstance()
                    .build("/ui/PayWebViewActivity")
                    .withString("url", uid)
                    .withString("page_source", "RN点击按钮")
                    .navigation()

            }
            else -> {

            }

        }
    }

    /**
     * Only "parental" and "levelSwitch" are handled for type 4, and any other key opens nothing,
     * with no fallback.
     */
    private fun nativeRouter(s1: String, i: Int) {
        XLog.d("RNDemotionManager", "nativeRouter is called")
        when (s1) {
            "parental" -> {
                //家长中心
                ARouter.getInstance().build("/ui/ProfileActivity").navigation()
            }
            "levelSwitch" -> {
                //难度切换
                ARouter.getInstance()
                    .build("/introduction/CourseLevelActivity")
                    .withInt("course_level_key", i)
                    .navigation()
            }
            else -> {

            }
        }
    }


    /**
     * Every branch opens RNBaseActivity, but entryName can differ from the key: parental becomes
     * parentCenter, levelSwitch becomes level and welfare becomes activity. Only "expandCate"
     * forwards map as the serializable "params" extra, and keys not listed open nothing.
     */
    private fun reactNativeRouter(s1: String, map: HashMap<String, Any>?) {
        XLog.d("RNDemotionManager", "reactNativeRouter is called")
        when (s1) {
            "parental" -> {
                //家长中心
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withString("entryName", "parentCenter")
                    .navigation()
            }
            "levelSwitch" -> {
                //难度切换
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withString("entryName", "level")
                    .navigation()
            }
            "memory" -> {
                //我的记忆
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withString("entryName", "memory")
                    .navigation()
            }
            "expand" -> {
                //我的收集
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withString("entryName", "expand")
                    .navigation()
            }
            "welfare" -> {
                //福利
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withString("entryName", "activity")
                    .navigation()
            }
            "expandCate" -> {
                //我的收集
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withSerializable("params", map)
                    .withString("entryName", "expandCate")
                    .navigation()
            }
            "userSetting" -> {
                //用户设置
                ARouter
                    .getInstance()
                    .build("/rn/base/RNBaseActivity")
                    .withString("entryName", "userSetting")
                    .navigation()
            }
        }
    }


}
