// Stand-in for androidx.appcompat, which comes only as AARs that this build cannot link: a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
