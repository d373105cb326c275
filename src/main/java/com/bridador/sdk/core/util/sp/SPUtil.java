/*
 * SharedPreferences helpers of the SDK. The type of the default value picks the typed getter and
 * setter; SPreference reads and writes through the same two methods.
 */
package com.bridador.sdk.core.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static Object getParam(Context context, String key, Object defaultObject) {
        return get(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }

    public static void setParam(Context context, String key, Object object) {
        put(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, object);
    }

    public static Object get(SharedPreferences sp, String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultObject);
        if (defaultObject instanceof Integer) return sp.getInt(key, (Integer) defaultObject);
        if (defaultObject instanceof Long) return sp.getLong(key, (Long) defaultObject);
        if (defaultObject instanceof Float) return sp.getFloat(key, (Float) defaultObject);
        return sp.getString(key, (String) defaultObject);
    }

    public static void put(SharedPreferences sp, String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Boolean) editor.putBoolean(key, (Boolean) object);
        else if (object instanceof Integer) editor.putInt(key, (Integer) object);
        else if (object instanceof Long) editor.putLong(key, (Long) object);
        else if (object instanceof Float) editor.putFloat(key, (Float) object);
        else editor.putString(key, String.valueOf(object));
        editor.apply();
    }
}
