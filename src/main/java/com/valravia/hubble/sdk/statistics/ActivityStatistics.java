/*
 * Keeps a table of live pages, filled by the create and destroy hooks. onResume stamps the resume
 * time and reports a page event whose refer and stay values come from the page seen before it.
 * onPause turns the elapsed time into the stay time for the next report. initiativeReport sends a
 * page event directly without touching this state. All shared state is read and written under the
 * class lock.
 */
package com.valravia.hubble.sdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 页面统计：记下每个页面（Activity/Fragment）的名字，自动上报的页面每次进入前台时上报一条页面事件
 * （事件 id 为页面名，参数 refer_page 为上一个页面，stay_time 为上一个页面停留的毫秒数）。
 * 页面以类名区分；setMultipleActivity(true) 时同一类的多个实例各算一个页面。
 */
public class ActivityStatistics {

    private static final String TAG = "ActivityStatistics";

    /**
     * Keyed by key(cls, hash); an entry lives from onCreate until onDestroy.
     */
    private static final Map<String, Page> sPages = new HashMap<>();
    /**
     * Set this before pages are created; changing it changes the keys, so earlier entries are no
     * longer found.
     */
    private static boolean sMultipleActivity = false;
    /**
     * Name of the last resumed page and the last measured stay in ms; they start as "" and 0, so
     * the first report has refer_page "" and stay_time "0".
     */
    private static String sLastPage = "";
    private static long sLastStayTime = 0;

    private static class Page {
        String name;
        boolean autoReport;
        long resumeTime;
    }

    public static synchronized void setMultipleActivity(boolean multipleActivity) {
        sMultipleActivity = multipleActivity;
    }

    private static String key(String cls, String hash) {
        // e.g. cls "MainActivity" with hash "1a2b" gives "MainActivity@1a2b" in multiple mode, and
        // "MainActivity" otherwise.
        return sMultipleActivity ? cls + "@" + hash : cls;
    }

    public static synchronized void onCreate(Context context, String cls, String hash, String pageName, boolean autoReport) {
        Page page = new Page();
        // An empty or null pageName falls back to the class name.
        page.name = TextUtils.isEmpty(pageName) ? cls : pageName;
        page.autoReport = autoReport;
        // A repeated create for the same key replaces the entry, which also clears its resumeTime.
        sPages.put(key(cls, hash), page);
    }

    public static void onNewIntent(Context context, String cls, String hash, String pageName, boolean autoReport) {
        // A new intent re-registers the page, so a changed name or autoReport flag takes effect on
        // the next resume.
        onCreate(context, cls, hash, pageName, autoReport);
    }

    public static void onResume(Context context, String cls, String hash) {
        Page page;
        String referPage;
        long stayTime;
        synchronized (ActivityStatistics.class) {
            page = sPages.get(key(cls, hash));
            // A page that was never created, or was already destroyed, is not reported.
            if (page == null) {
                Logger.d(TAG, "onResume-> page not created: " + cls);
                return;
            }
            page.resumeTime = System.currentTimeMillis();
            referPage = sLastPage;
            stayTime = sLastStayTime;
            // sLastPage moves on even when this page does not auto-report, so the next page still
            // names it as its refer page.
            sLastPage = page.name;
        }
        // Reporting runs outside the lock, so onEvent never executes while the class lock is held.
        // Example: A resumed at 1000 and paused at 4000 gives B's report refer_page A and
        // stay_time "3000".
        if (page.autoReport) {
            HashMap<String, String> params = new HashMap<>();
            params.put("refer_page", referPage);
            params.put("stay_time", String.valueOf(stayTime));
            report(context, page.name, params);
        }
    }

    public static synchronized void onPause(String cls, String hash) {
        Page page = sPages.get(key(cls, hash));
        // resumeTime > 0 means the page is between resume and pause. Clearing it makes the later
        // call from onStop a no-op, so each stay is measured once.
        if (page != null && page.resumeTime > 0) {
            sLastStayTime = System.currentTimeMillis() - page.resumeTime;
            page.resumeTime = 0;
        }
    }

    public static void onStop(String cls, String hash) {
        onPause(cls, hash);
    }

    public static synchronized void onDestroy(String cls, String hash) {
        sPages.remove(key(cls, hash));
    }

    /**
     * 主动上报一次页面跳转；customStatisticsJsonString 是一个 JSON 对象，其字段并入参数
     */
    public static void initiativeReport(Context context, String cls, String hash, String lastPageTitle,
                                        String pageTitle, String customStatisticsJsonString) {
        HashMap<String, String> params = new HashMap<>();
        // A null last title becomes ""; custom keys are put afterward, so a custom refer_page
        // overrides it.
        params.put("refer_page", lastPageTitle == null ? "" : lastPageTitle);
        if (!TextUtils.isEmpty(customStatisticsJsonString)) {
            try {
                JSONObject custom = new JSONObject(customStatisticsJsonString);
                Iterator<String> keys = custom.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    // optString turns non-string values into text, e.g. 3 becomes "3".
                    params.put(k, custom.optString(k));
                }
            } catch (Exception e) {
                // Bad JSON is logged and the event still goes out with only refer_page.
                Logger.e(TAG, "initiativeReport-> bad custom json: " + customStatisticsJsonString);
            }
        }
        report(context, TextUtils.isEmpty(pageTitle) ? cls : pageTitle, params);
    }

    private static void report(Context context, String pageName, HashMap<String, String> params) {
        try {
            // Page events use type "1" with the page name as event id; exceptions are caught here,
            // so lifecycle hooks never see them.
            HubbleStatisticsSDK.onEvent(context, EventType.PAGE.getType(), pageName, "", params);
        } catch (Exception e) {
            Logger.e(TAG, "report page " + pageName + " failed: " + e.getMessage());
        }
    }
}
