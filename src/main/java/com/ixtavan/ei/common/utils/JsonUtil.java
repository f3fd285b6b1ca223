/*
 * Reads the first usable value among several JSON keys, falling back to 0 or an empty string. A
 * null object returns the fallback without logging.
 */
package com.ixtavan.ei.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: json数据处理工具
 */
public class JsonUtil {

  public static int getFirstInt(JSONObject jsonObject, String... keys) {
    if (jsonObject == null) {
      return 0;
    }
    for (String key : keys) {
      try {
        // getInt throws for a missing or non-numeric value, which moves on to the next key, and it
        // coerces "5" to 5. If no key works, each key is logged, so a returned 0 looks the same as
        // a stored 0.
        return jsonObject.getInt(key);
      } catch (JSONException e) {
        // try the next key
      }
    }

    for (String key : keys) {
      XLog.INSTANCE.warn("JsonUtil", "No json int value for " + key);
    }
    return 0;
  }

  public static String getFirstString(JSONObject jsonObject, String... keys) {
    if (jsonObject == null) {
      return "";
    }
    for (String key : keys) {
      try {
        return jsonObject.getString(key);
      } catch (JSONException e) {
        // try the next key
      }
    }

    for (String key : keys) {
      XLog.INSTANCE.debug("JsonUtil", "No json string value for " + key);
    }
    return "";
  }

}
