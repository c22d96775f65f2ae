/*
 * Static helpers that read and write single values in one private SharedPreferences file; every
 * call looks the file up again through the Context, and each write changes one key.
 */
package com.quavemex.miip.datamanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的读写，所有配置保存在同一个SharedPreferences文件中
 */
public class SharedConfiger {
    private static final String CONFIG_NAME = "miip_config";

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，没有保存过时返回""
     */
    public static String getString(Context context, String key) {
        return getShared(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        getShared(context).edit().putString(key, value).commit();
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        return getShared(context).getLong(key, defaultValue);
    }

    public static void saveLongValue(Context context, String key, long value) {
        getShared(context).edit().putLong(key, value).commit();
    }

    public static int getIntValue(Context context, String key, int defaultValue) {
        return getShared(context).getInt(key, defaultValue);
    }

    /**
     * Removing a missing key changes nothing; later reads of the key return their defaults.
     */
    public static void removeKey(Context context, String key) {
        getShared(context).edit().remove(key).commit();
    }
}
