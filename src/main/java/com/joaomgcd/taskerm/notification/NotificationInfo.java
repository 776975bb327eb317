/*
 * Holds the fields of one notification and posts them through NotificationManager. The constructor
 * keeps only context, title, text, icon, key, click action and channel. show first makes sure the
 * channel exists, then builds and posts the notification, using the key as both tag and id.
 * Companion holds nothing and cannot be built from outside.
 */
package com.joaomgcd.taskerm.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import io.reactivex.Single;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A notification to post: title, text, small icon, key, click action and channel.
 */
public final class NotificationInfo {
    public static final Companion Companion = new Companion();

    private final Context context;
    private final String title;
    private final String text;
    private final NotificationIcon icon;
    private final String key;
    private final NotificationAction action;
    private final NotificationChannelInfo channel;

    /**
     * Defaults-mask form: bit i of defaultsMask set means argument i is left at its default. Every
     * caller defaults all arguments but context, title, text, icon, key, action and channel, so
     * only those are kept.
     */
    public NotificationInfo(Context context, String title, String text, Object arg3, Object arg4, Object arg5, boolean arg6,
                            NotificationIcon icon, Object arg8, String key, Object arg10, int arg11, long arg12,
                            NotificationAction action, boolean arg14, boolean arg15, Object arg16, Object arg17, Object arg18,
                            NotificationChannelInfo channel, int defaultsMask, DefaultConstructorMarker marker) {
        // The argN values and defaultsMask are never read.
        this.context = context;
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.key = key;
        this.action = action;
        this.channel = channel;
    }

    /**
     * Posts the notification on its channel, creating the channel when it is missing. The id comes
     * from the key, so a second notification with the same key replaces the first.
     */
    public final Single<Notification> show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, so a later change of name or importance
        // in NotificationChannelInfo leaves an existing channel as it was.
        if (manager.getNotificationChannel(channel.getId()) == null) {
            manager.createNotificationChannel(new NotificationChannel(channel.getId(), channel.getName(), channel.getImportance()));
        }
        // The channel-id form of Notification.Builder needs API 26, and auto-cancel removes the
        // notification once it is clicked.
        Notification.Builder builder = new Notification.Builder(context, channel.getId())
                .setSmallIcon(icon.getIcon(context))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        // Without an action the notification has no click target.
        if (action != null) {
            builder.setContentIntent(action.getPendingIntent());
        }
        Notification notification = builder.build();
        // For key "taskersettings" the tag is that string and the id is its hashCode, so any
        // lookup needs the same pair.
        manager.notify(key, key.hashCode(), notification);
        // Posting has already happened by this point: the Single is complete at once and does not
        // wait for a subscription.
        return Single.just(notification);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
