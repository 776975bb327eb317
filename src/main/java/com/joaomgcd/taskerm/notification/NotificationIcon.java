/*
 * Lets NotificationInfo.show resolve the small icon against a Context only at the moment it posts.
 */
package com.joaomgcd.taskerm.notification;

import android.content.Context;
import android.graphics.drawable.Icon;

/**
 * The small icon of a notification.
 */
public interface NotificationIcon {
    Icon getIcon(Context context);
}
