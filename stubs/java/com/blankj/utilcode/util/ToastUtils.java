/*
 * Stand-in for utilcodex's ToastUtils (Maven Central has it only as an AAR that needs
 * androidx.core, which is not served here): a short toast from the running application.
 */
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.widget.Toast;

public final class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
