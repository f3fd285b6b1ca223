/*
 * Returns the referrer string an Activity keeps in its private mReferrer field, read by
 * reflection. Below API 22 it returns ApiConfig.lollipopFallbackTag without trying, and it returns
 * ApiConfig.referrerMissingTag when the class or field cannot be reached.
 */
package com.baijiahulian.pay.sdk.util;

import android.content.Context;
import android.os.Build;

import com.baijiahulian.pay.sdk.api.ApiConfig;

import java.lang.reflect.Field;

public class ReferrerUtils {

    private static final String TAG = ReferrerUtils.class.getSimpleName();

    public static String getReferrer(Context context){
        String referrer = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
            return ApiConfig.lollipopFallbackTag;
        }

        // 通过反射读取Activity的mReferrer
        try {
            Class activityClass = Class.forName("android.app.Activity");
            Field refererField = activityClass.getDeclaredField("mReferrer");
            refererField.setAccessible(true);
            // context must be an Activity instance because the field is read from it; a null field
            // value is returned as null.
            referrer = (String) refererField.get(context);
        } catch (ClassNotFoundException e){
            e.printStackTrace();
            return ApiConfig.referrerMissingTag;
        } catch (IllegalAccessException e){
            e.printStackTrace();
            return ApiConfig.referrerMissingTag;
        } catch (NoSuchFieldException e){
            e.printStackTrace();
            return ApiConfig.referrerMissingTag;
        }

        return referrer;
    }
}
