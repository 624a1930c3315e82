/*
 * Vibrates the device through the system vibrator service, either once for some milliseconds or
 * with an on/off pattern, and can cancel it.
 */
package com.mm.switchphone.widget.qr;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动器的工具类
 */

public class RxVibrateTool {

    /**
     * Holds the vibrator from the latest vibrate call, so vibrateStop does nothing until one has
     * run.
     */
    private static Vibrator vibrator;

    /**
     * @param pattern [停止 开启 停止 开启] 单位毫秒
     * @param index   开始重复的下标，-1 不重复
     */
    public static void vibrateComplicated(Context context, long[] pattern, int index) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, index);
    }

    public static void vibrateOnce(Context context, int mis) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(mis);
    }

    public static void vibrateStop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
