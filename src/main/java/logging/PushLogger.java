/*
 * Static wrappers over android.util.Log at info and error level. The private constructor blocks
 * instances.
 */
package logging;

import android.util.Log;

public final class PushLogger {
    private PushLogger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
