/*
 * Sets AppLockService.lockPending to true and logs the time when the "action_after_time" broadcast
 * arrives. Any other action is ignored.
 */
package com.transsion.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.transsion.applock.service.AppLockService;

public class AfterTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_after_time".equals(action)) {
            AppLockService.lockPending = true;
            Log.i("AppLock_smy", "clearUnlockInfo afterTime" + System.currentTimeMillis());
        }
    }
}
