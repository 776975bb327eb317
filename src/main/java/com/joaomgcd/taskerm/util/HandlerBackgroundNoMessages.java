/*
 * Starts a named HandlerThread and exposes a Handler on its Looper for posting Runnables.
 */
package com.joaomgcd.taskerm.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A Handler on a background thread of its own, for posting work rather than messages.
 */
public final class HandlerBackgroundNoMessages {
    private final Handler handler;

    public HandlerBackgroundNoMessages(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        // getLooper only returns a looper once the thread is running, so start has to come first.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public final Handler getHandler() {
        return handler;
    }
}
