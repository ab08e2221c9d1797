// Stand-in for AndroidX's AppCompatActivity, whose AAR can't go on a Maven class path: a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
