/*
 * Stand-in for utilcodex's SPUtils (Maven Central has it only as an AAR that needs androidx.core,
 * which is not served here): the default SharedPreferences file of the running application, which
 * the app hands to CoreSdk.init at the start of Application.onCreate.
 */
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridador.sdk.core.CoreSdk;

public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(CoreSdk.application.getSharedPreferences("spUtils", Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }
}
