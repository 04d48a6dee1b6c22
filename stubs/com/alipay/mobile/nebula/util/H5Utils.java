/*
 * Stand-in for the Nebula H5 helpers (outside code that can't be had): JSON parameters read with
 * fastjson.
 */
package com.alipay.mobile.nebula.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class H5Utils {

    /** The JSON object a text holds, or null for no text or text that is no JSON object. */
    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A member as text, "" when the object or the member is missing. */
    public static String getString(JSONObject object, String key) {
        String value = object == null ? null : object.getString(key);
        return value == null ? "" : value;
    }
}
