/*
 * Helpers that put a duration into a labelled bucket and read the device's primary language code
 * from a context.
 */
package com.norvizo.common.utils

import android.content.Context
import android.os.Build

object Utils {
    fun getTimeDiff(timeDiff: Long): String {
        // The ranges are inclusive and checked in order, so a boundary value goes to the lower
        // bucket: 300 gives "s0-300" and 301 gives "s300-1000". Negative values and values above
        // 10000 give "s10000".
        return if (timeDiff in 0..300) {
            "s0-300"
        } else if (timeDiff in 300..1000) {
            "s300-1000"
        } else if (timeDiff in 1000..2000) {
            "s1000-2000"
        } else if (timeDiff in 2000..5000) {
            "s2000-5000"
        } else if (timeDiff in 5000..10000) {
            "s5000-10000"
        } else {
            "s10000"
        }
    }

    fun getCountry(context: Context?): String? {
        var country: String? = null
        // This returns a language code such as "en", not a country. The result is null when the
        // context is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            country = context?.resources?.configuration?.locales?.get(0)?.language
        } else {
            country = context?.resources?.configuration?.locale?.language
        }

        return country
    }
}
