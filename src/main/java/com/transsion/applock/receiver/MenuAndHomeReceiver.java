/*
 * Logs the action of every broadcast it receives and does nothing else.
 */
package com.transsion.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MenuAndHomeReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("MenuAndHomeReceiver", "action: " + action);
    }
}
