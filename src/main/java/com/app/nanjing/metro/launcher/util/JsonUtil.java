/*
 * Thin fastjson wrapper; parsing never throws to the caller.
 */
package com.app.nanjing.metro.launcher.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 与对象互转(fastjson)。空串或解析失败时返回 null。
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse or mapping error is swallowed, so null cannot be told apart from empty
            // input.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
