package com.transsion.applock.activity;

import android.app.Activity;

/**
 * Base of the app's screens. AppLockHelper.finishActivity closes some of them through a weak
 * reference.
 */
public class BaseActivity extends Activity {
}
