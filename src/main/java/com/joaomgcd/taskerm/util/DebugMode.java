/*
 * Reports whether a debugger is attached, checking it again on every call.
 */
package com.joaomgcd.taskerm.util;

import android.os.Debug;

public final class DebugMode {
    /**
     * True while a debugger is attached.
     */
    public static final boolean isEnabled() {
        return Debug.isDebuggerConnected();
    }
}
