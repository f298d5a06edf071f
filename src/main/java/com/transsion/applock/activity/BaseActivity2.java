package com.transsion.applock.activity;

import android.app.Activity;

/**
 * Base of the screens that AppLockHelper.finishActivity closes through a weak reference.
 */
public class BaseActivity2 extends Activity {
}
