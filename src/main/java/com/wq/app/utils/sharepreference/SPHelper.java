/*
 * Wraps SharedPreferences so each call names a preference file (tableName) and a key, opens that
 * file in private mode and reads or writes one value. Getters return a fixed default for a missing
 * key: "" for strings, false, 0 for numbers and an empty list for list reads. Setters commit with
 * apply, which updates the in-memory values at once and writes to disk in the background. That
 * means a read right after a set in the same process sees the new value. String lists are stored
 * as string sets, and object lists as one JSON string written by Gson.
 */
package com.wq.app.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SharePrefernce 的封装类，方便调用，直接存储读取
 */
public class SPHelper {
    /**
     * Returns "" both for a missing key and for a stored empty string, so callers cannot tell the
     * two apart. A key that holds another type throws ClassCastException.
     */
    public static String getSPString(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    public static void setSPString(Context context, String tableName, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public static boolean getSPBoolean(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }
    public static void setSPBoolean(Context context, String tableName, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    /**
     * A missing key yields 0, the same as a stored zero.
     */
    public static int getSPInt(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
    public static void setSPInt(Context context, String tableName, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public static long getSPLong(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        return prefs.getLong(key,0);
    }
    public static void setSPLong(Context context, String tableName, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static float getSPFloat(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        return prefs.getFloat(key,0);
    }
    public static void setSPFloat(Context context, String tableName, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }
    /**
     * The stored set has no order, so the returned list can come back in a different order than it
     * was saved.
     */
    public static List<String> getSPList(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        Set<String> strings = prefs.getStringSet(key, new HashSet<String>());
        List<String> list = new ArrayList<>();

        for (String string : strings) {
            list.add(string);
        }
        return list;
    }

    /**
     * Copying into a HashSet drops duplicates and order: ["b","a","b"] is stored as the
     * two-element set {"a","b"}.
     */
    public static void setSPList(Context context, String tableName, String key, List<String> list) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> set = new HashSet<String>();
        for (String s : list) {
            set.add(s);
        }
        editor.putStringSet(key, set);
        editor.apply();
    }
    /**
     * The whole list is serialized as one JSON array string under key, replacing any earlier value
     * of any type.
     */
    public static void setSPBeanList(Context context, String tableName, String key, List<Object> list) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(list);
        editor.putString(key, strJson);
        editor.apply();
    }
    public static List<String> getSPBeanList(Context context, String tableName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        // The null default marks a missing key, which returns an empty list rather than null.
        String strJson = prefs.getString(key, null);// 获得序列化后String类型的json数据
        if (null == strJson) {
            return new ArrayList<>();
        }
        // Gson parses into generic objects, so JSON objects become maps and JSON numbers become
        // doubles.
        Gson gson = new Gson();
        //转换成list
        List<Object> objects = gson.fromJson(strJson, new TypeToken<List<Object>>() {
        }.getType());
        // When the stored text parses to null, for example the JSON literal null, null is returned
        // instead of an empty list, so callers must handle both results.
        if (objects == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Object o : objects) {
            // Strings pass through unchanged, and every other element is turned back into JSON
            // text. Numbers can change form on the way: a stored [{"id":1}] comes back as the
            // single string {"id":1.0}, and [5] comes back as "5.0".
            list.add(o instanceof String ? (String) o : gson.toJson(o));
        }
        return list;
    }

    /**
     * 从SharedPreferences 中 删除指定key值对
     */
    public static void remoKey(Context context, String tableName , String remoKey) {
            // Removing a key that is not present leaves the file unchanged. Like the setters, the
            // change is written asynchronously by apply.
            SharedPreferences sp = context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
        edit.remove(remoKey);
        edit.apply();
    }

}
