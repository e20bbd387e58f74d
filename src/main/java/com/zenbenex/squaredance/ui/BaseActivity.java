package com.zenbenex.squaredance.ui;

import android.app.Activity;

/**
 * Common superclass of the plain screens (register, reset password, notices, pay results...).
 * The subclasses only use the Activity API, so nothing is added here.
 */
public class BaseActivity extends Activity {
}
