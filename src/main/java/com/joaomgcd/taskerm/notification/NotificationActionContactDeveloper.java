/*
 * A click action that opens an email draft addressed to no one, with the title as the subject.
 */
package com.joaomgcd.taskerm.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an email to the developer with the title as its subject.
 */
public final class NotificationActionContactDeveloper extends NotificationAction {
    private final String title;

    public NotificationActionContactDeveloper(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    protected Intent getIntent() {
        // The subject goes into the mailto URI as well as the extra, so each title gives its own
        // URI and its own PendingIntent, and Uri.encode keeps spaces and & out of the query
        // syntax.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?subject=" + Uri.encode(title))).putExtra(Intent.EXTRA_SUBJECT, title);
    }
}
