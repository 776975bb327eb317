/*
 * Maps the notification that ServiceSettingLauncher shows, when no settings service resolves, to a
 * fixed SimpleResultError. The notification itself is ignored, so that path always ends as an
 * error.
 */
package net.ixletro.android.tasker;

import android.app.Notification;

import com.joaomgcd.taskerm.util.SimpleResultError;

import io.reactivex.functions.Function;

final class NotificationErrorMapper implements Function<Notification, SimpleResultError> {
    public static final NotificationErrorMapper INSTANCE = new NotificationErrorMapper();

    NotificationErrorMapper() {
    }

    final public SimpleResultError toErrorResult(Notification it) {
        return new SimpleResultError("Can't change this system setting. Check notification.");
    }

    @Override
    public SimpleResultError apply(Notification it) {
        return toErrorResult(it);
    }
}
