/*
 * Stand-in for utilcodex's ToastUtils (Maven Central has it only as an AAR that needs
 * androidx.core, which is not served here): a short toast from the running application, which the
 * app hands to CoreSdk.init at the start of Application.onCreate.
 */
package com.blankj.utilcode.util;

import android.widget.Toast;

import com.bridador.sdk.core.CoreSdk;

public final class ToastUtils {
    public static void showShort(CharSequence text) {
        Toast.makeText(CoreSdk.application, text, Toast.LENGTH_SHORT).show();
    }
}
