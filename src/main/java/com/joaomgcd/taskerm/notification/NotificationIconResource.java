/*
 * Gives a small icon from a drawable resource id, looked up in the package of the Context passed
 * to getIcon.
 */
package com.joaomgcd.taskerm.notification;

import android.content.Context;
import android.graphics.drawable.Icon;

public final class NotificationIconResource implements NotificationIcon {
    private final int resId;

    public NotificationIconResource(int resId) {
        this.resId = resId;
    }

    @Override
    public Icon getIcon(Context context) {
        return Icon.createWithResource(context, resId);
    }
}
