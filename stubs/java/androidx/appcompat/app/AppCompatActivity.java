/*
 * Stand-in for androidx.appcompat's AppCompatActivity, whose AAR Google's repository serves and
 * this machine can't reach. The app uses only what a plain Activity has.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
