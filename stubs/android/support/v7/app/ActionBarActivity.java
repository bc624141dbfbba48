/*
 * Stand-in for appcompat-v7's ActionBarActivity, whose old releases no registry serves: a plain
 * Activity that keeps the platform action bar, so that getActionBar() works under a platform theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
