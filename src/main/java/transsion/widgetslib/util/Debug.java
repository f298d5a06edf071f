/*
 * Static shortcuts for debug logging and systrace sections: d logs at debug level under a fixed or
 * given tag, and each startTrace must be matched by endTrace on the same thread.
 */
package transsion.widgetslib.util;

import android.os.Trace;
import android.util.Log;

public final class Debug {
    private static final boolean DEBUG = true;
    private static final String TAG = "DebugTAG--->";

    private Debug() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void startTrace(String tag) {
        Trace.beginSection(tag);
    }

    public static void endTrace() {
        Trace.endSection();
    }
}
