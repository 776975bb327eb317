/*
 * Holds one process-wide Handler on the main Looper, created when the class loads.
 */
package com.joaomgcd.taskerm.rx;

import android.os.Handler;
import android.os.Looper;

public final class Handlers {
    /**
     * Runs on the main thread.
     */
    public static final Handler DEFAULT = new Handler(Looper.getMainLooper());
}
