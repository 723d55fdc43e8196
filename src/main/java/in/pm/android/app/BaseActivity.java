package in.pm.android.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Common AppCompat base of the splash and landing screens, so both get the support action bar
 * and fragment manager.
 */
public class BaseActivity extends AppCompatActivity {
}
