/*
 * Sets DebugConfig.enabled from the print_top_activity_info extra of the debug broadcast. A
 * missing extra turns it off.
 */
package com.transsion.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.applock.util.DebugConfig;

public class DebugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.rlk.applock.debug".equals(intent.getAction())) {
            boolean enable = intent.getBooleanExtra("print_top_activity_info", false);
            DebugConfig.enabled = enable;
        }
    }
}
