/*
 * Provides one shared NotificationChannelInfo with id "default" and default importance, built once
 * when Companion loads.
 */
package com.joaomgcd.taskerm.util;

import android.app.NotificationManager;

import com.joaomgcd.taskerm.notification.NotificationChannelInfo;

public final class NotificationChannels {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * NotificationInfo.show creates this channel on first use when the system has no channel
         * "default".
         */
        private static final NotificationChannelInfo DEFAULT = new NotificationChannelInfo("default", "Default", NotificationManager.IMPORTANCE_DEFAULT);

        private Companion() {
        }

        public final NotificationChannelInfo getDefault() {
            return DEFAULT;
        }
    }
}
