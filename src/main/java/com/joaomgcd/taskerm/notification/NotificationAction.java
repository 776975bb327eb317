/*
 * Wraps the Intent a subclass supplies in an immutable PendingIntent that starts an activity in a
 * new task when a notification is clicked.
 */
package com.joaomgcd.taskerm.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * What a click on a notification starts: an activity for the intent that a subclass gives.
 */
public abstract class NotificationAction {
    private final Context context;

    protected NotificationAction(Context context) {
        this.context = context;
    }

    protected abstract Intent getIntent();

    public final PendingIntent getPendingIntent() {
        Intent intent = getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every action uses request code 0, so intents with equal action and data reuse one
        // PendingIntent, and UPDATE_CURRENT replaces its extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
