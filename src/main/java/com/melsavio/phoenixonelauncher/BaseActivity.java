package com.melsavio.phoenixonelauncher;

import android.app.Activity;

/**
 * Common base of the launcher's activities. It sets no content, so subclasses can still request
 * window features in their onCreate before calling setContentView.
 */
public class BaseActivity extends Activity {
}
