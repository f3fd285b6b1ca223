/*
 * Hands out two rising request numbers, one for ordinary and one for instant reports. They are
 * stored in the private preferences file "hubble_network_transId" together with the time of the
 * last request. Each getter locks the class, loads the stored counters on first use, increments
 * its own counter and writes both counters and the current time back, so numbering carries on
 * across process restarts. A null context falls back to the SDK's stored context, and -1 is
 * returned when there is none.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.utils.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;
import java.util.Date;

public class NetNumberManager {

    private static final String NETWORK_TRANS_ID = "hubble_network_transId";
    private static final String key_ordinary = "key_ordinary";
    private static final String key_live = "key_live";
    private static final String key_date = "key_date";

    /**
     * Both counters and the date are changed only inside the class lock held by the two getters.
     */
    private static volatile long ordinary_req_idx;
    private static volatile long live_req_idx;

    /**
     * Null until the first load; a null value is what makes a getter read the preferences.
     */
    private static Date mCurrentReportDate;

    private static void writeDataToSp(final Context context, Date currentReportDate){
        mCurrentReportDate = currentReportDate;
        final SharedPreferences sp = context.getSharedPreferences(NETWORK_TRANS_ID, Context.MODE_PRIVATE);
        if(null != sp){
            Logger.d(TAG, "writeDataToSp-> ordinary idx："+ordinary_req_idx+"，instant idx："+
                    live_req_idx+"，date："+mCurrentReportDate);
            // apply writes in the background, so within the process the fields, not the stored
            // values, hold the current numbers.
            sp.edit()
                    .putLong(key_ordinary, ordinary_req_idx)
                    .putLong(key_live, live_req_idx)
                    .putLong(key_date, currentReportDate.getTime())
                    .apply();
        }
    }

    /**
     * Compares calendar year, month and day in the default time zone, and reports true if either
     * date is null.
     */
    private static boolean isTheSameDay(Date date1, Date date2) {
        boolean isSame = true;
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ||
                    cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) ||
                    cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)) {
                isSame = false;
            }
        }
        return isSame;
    }

    private static void readDataFromSp(final Context context){
        try {
            final SharedPreferences sp = context.getSharedPreferences(NETWORK_TRANS_ID, Context.MODE_PRIVATE);
            // A missing date key yields Date(0) rather than null, so even on a fresh install the
            // preferences are read only once per process.
            mCurrentReportDate = new Date(sp.getLong(key_date, 0));
            ordinary_req_idx = sp.getLong(key_ordinary, 0);
            live_req_idx = sp.getLong(key_live, 0);
            Logger.d(TAG, "readDataFromSp-> ordinary idx："+ordinary_req_idx+"，instant idx："+
                    live_req_idx+"，date："+mCurrentReportDate);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private static final String TAG = NetNumberManager.class.getSimpleName();

    public static long getIdxForOrdinary(Context context){
        synchronized (NetNumberManager.class){
            final Context appContext;
            if(null == context){
                appContext = HubbleStatisticsSDK.getContext();
            } else {
                appContext = context.getApplicationContext();
            }
            if(null == appContext){
                Logger.d(TAG, "getIdxForOrdinary-> context is null");
                // -1 can never be a real number, since handed-out values start at 1.
                return -1;
            }
            if(null == mCurrentReportDate){
                // 提取数据
                readDataFromSp(appContext);
            }
            // The same timestamp goes to the reset check and is stored as the last-report time.
            final Date mDate = new Date();
            resetIdxIfNeed(mDate);
            ordinary_req_idx ++;
            writeDataToSp(appContext, mDate);
            return ordinary_req_idx;
        }
    }

    public static long getIdxForInstant(Context context){
        synchronized (NetNumberManager.class){
            final Context appContext;
            if(null == context){
                appContext = HubbleStatisticsSDK.getContext();
            } else {
                appContext = context.getApplicationContext();
            }
            if(null == appContext){
                Logger.d(TAG, "getIdxForOrdinary-> context is null");
                return -1;
            }
            if(null == mCurrentReportDate){
                // 提取数据
                readDataFromSp(appContext);
            }
            final Date mDate = new Date();
            resetIdxIfNeed(mDate);
            live_req_idx ++;
            writeDataToSp(appContext, mDate);
            return live_req_idx;
        }
    }

    // 把序号重置为0
    private static void resetIdxIfNeed(Date currentDate) {
        // The only reset happens when a counter reaches Long.MAX_VALUE: it is set to 0, and the
        // following increment returns 1. Otherwise numbering never restarts.
        if(ordinary_req_idx > (Long.MAX_VALUE-1)){
            ordinary_req_idx = 0;
            Logger.d(TAG, "resetIdxIfNeed-> ordinary idx 溢出，重置为0");
        }
        if(live_req_idx > (Long.MAX_VALUE-1)){
            live_req_idx = 0;
            Logger.d(TAG, "resetIdxIfNeed-> instant idx 溢出，重置为0");
        }
    }
}
