/*
 * Immutable description of one call to another app's service, which ExternalAppRunner reads. It
 * gives where to send the call (package and class), how long to wait, what to tell the user if the
 * service is missing, and a callback that adds request-specific extras to the intent. Every field
 * is set once in the constructor and exposed only through getters.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PluginRequest {
    /**
     * Invoked once on the outgoing intent, after the reply receiver is attached and before the
     * service lookup.
     */
    private final Function1<Intent, Unit> modifyIntent;
    private final Context context;
    private final String appName;
    private final String packageName;
    private final String className;
    private final String reasonAppIsNeeded;
    private final String errorWhenAppDoesntExist;
    private final String featureName;
    /**
     * The number of seconds ExternalAppRunner waits for a reply before reporting a timeout error.
     * IntentSettingLauncher passes 5, or 1,000,000 in debug mode.
     */
    private final long timeoutSeconds;
    private final InstallSource installSource;

    public PluginRequest(Context context, String appName, String packageName, String className, String reasonAppIsNeeded, String errorWhenAppDoesntExist, String featureName, long timeoutSeconds, InstallSource installSource, Function1<? super Intent, Unit> modifyIntent) {
        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.className = className;
        this.reasonAppIsNeeded = reasonAppIsNeeded;
        this.errorWhenAppDoesntExist = errorWhenAppDoesntExist;
        this.featureName = featureName;
        this.timeoutSeconds = timeoutSeconds;
        this.installSource = installSource;
        // The unchecked cast only narrows the generic type, which is erased at runtime.
        this.modifyIntent = (Function1<Intent, Unit>) modifyIntent;
    }

    public final Context getContext() {
        return context;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getClassName() {
        return className;
    }

    public final String getReasonAppIsNeeded() {
        return reasonAppIsNeeded;
    }

    public final String getErrorWhenAppDoesntExist() {
        return errorWhenAppDoesntExist;
    }

    public final String getFeatureName() {
        return featureName;
    }

    public final long getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public final InstallSource getInstallSource() {
        return installSource;
    }

    public final Function1<Intent, Unit> getModifyIntent() {
        return modifyIntent;
    }
}
