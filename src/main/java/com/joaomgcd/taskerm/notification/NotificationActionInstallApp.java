/*
 * A click action that opens the app store page for one package name.
 */
package com.joaomgcd.taskerm.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store's page of the package.
 */
public final class NotificationActionInstallApp extends NotificationAction {
    private final String packageName;

    public NotificationActionInstallApp(Context context, String packageName) {
        super(context);
        this.packageName = packageName;
    }

    @Override
    protected Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
