/*
 * Logs a message with the current thread's name at info level, only while debugEnabled is set.
 */
package unnamed;

import android.util.Log;

public class GdtLog {

    public static boolean debugEnabled;

    public static void debug(String logString) {
        if (debugEnabled) {
            Log.i("GDT_ADN", "Thread name is：" + Thread.currentThread().getName() + "\nContent is：" + logString);
        }
    }
}
