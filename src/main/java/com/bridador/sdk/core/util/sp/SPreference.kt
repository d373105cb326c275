/*
 * Property delegate kept in the SharedPreferences file that setContext names:
 * `var flag by SPreference(key, default)`.
 */
package com.bridador.sdk.core.util.sp

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SPreference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private lateinit var preferences: SharedPreferences

        fun setContext(context: Context, name: String) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = SPUtil.get(preferences, key, default) as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = SPUtil.put(preferences, key, value)
}
