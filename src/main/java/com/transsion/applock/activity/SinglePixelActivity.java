/*
 * Opens an activity whose window is shrunk to one pixel in the top-left corner. startPixelActivity
 * starts it in a new task, and finishPixelActivity closes it through a static weak reference.
 */
package com.transsion.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class SinglePixelActivity extends Activity {

    private static WeakReference<Activity> instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SinglePixelActivity", "onCreate--->start 1 pixel activity");
        Window mWindow = getWindow();
        // Top-start gravity makes x and y offsets from the top-left corner, so 0 and 0 pin the 1×1
        // window there.
        mWindow.setGravity(Gravity.TOP | Gravity.START);
        WindowManager.LayoutParams attrParams = mWindow.getAttributes();
        attrParams.x = 0;
        attrParams.y = 0;
        attrParams.height = 1;
        attrParams.width = 1;
        mWindow.setAttributes(attrParams);
        // Lets finishPixelActivity reach this instance without the static field keeping it alive.
        instance = new WeakReference<Activity>(this);
    }

    @Override
    protected void onDestroy() {
        Log.d("SinglePixelActivity", "onDestroy--->stop pixel activity");
        super.onDestroy();
    }

    public static void startPixelActivity(Context context) {
        if (context != null) {
            Log.d("SinglePixelActivity", "startShow: ");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity; a null
            // context is ignored.
            context.startActivity(new Intent(context, SinglePixelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void finishPixelActivity() {
        Log.d("SinglePixelActivity", "finishSelf: ");
        // Does nothing when no instance was created or when it has been collected.
        if (instance != null) {
            Activity a = instance.get();
            if (a != null) {
                Log.d("SinglePixelActivity", "finish");
                a.finish();
            }
        }
    }
}
