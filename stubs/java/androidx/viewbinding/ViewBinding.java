/*
 * Stand-in for androidx.viewbinding's ViewBinding (Google's repository can't be reached here):
 * the type of every generated binding.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
