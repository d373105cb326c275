/*
 * Stand-in for androidx.multidex's MultiDex (Google's repository can't be reached here). The
 * platforms this app runs on load secondary dex files themselves, so install has nothing to do.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
