/*
 * Wraps a setting change as a PluginRequest aimed at a fixed service in the helper settings
 * package, then runs it through ExternalAppRunner. A local callback writes the type name and the
 * serialized input onto the outgoing intent as extras.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

import com.joaomgcd.taskerm.util.DebugMode;
import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.Util;

import io.reactivex.Single;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IntentSettingLauncher {
    public static final Single launchSetting(Context context, String featureName, String type, Object input, String reasonAppIsNeeded, String errorWhenAppDoesntExist) {
        return buildSettingRequest(context, featureName, type, input, reasonAppIsNeeded, errorWhenAppDoesntExist);
    }

    private static final Single<SimpleResult> buildSettingRequest(Context context, String featureName, String type, Object input, String reasonAppIsNeeded, String errorWhenAppDoesntExist) {
        class ExtraWriter extends Lambda<Unit> implements Function1<Intent, Unit> {
            ExtraWriter() {
                super(1);
            }

            /**
             * ExternalAppRunner calls this after attaching the reply receiver. The input goes into
             * the intent in its serialized form, not as the object itself.
             */
            public final void write(Intent receiver) {
                receiver.putExtra("com.joaomgcd.taskersettings.EXTRA_TYPE", type);
                receiver.putExtra("com.joaomgcd.taskersettings.EXTRA_INPUT", Util.serialize(input));
            }

            @Override
            public Unit invoke(Intent receiver) {
                write(receiver);
                return Unit.INSTANCE;
            }
        }
        // Developer as the install source means a missing service leads to a contact-the-developer
        // notification. In debug mode the reply timeout grows from 5 seconds to 1,000,000 seconds,
        // about 11.6 days.
        PluginRequest request = new PluginRequest(
                context,
                "Tasker Settings",
                "com.joaomgcd.taskersettings",
                "com.joaomgcd.taskersettings.ServiceBackCompat",
                reasonAppIsNeeded,
                errorWhenAppDoesntExist,
                featureName,
                (DebugMode.isEnabled() ? 1000000L : 5L),
                InstallSource.Developer,
                new ExtraWriter());
        return ExternalAppRunner.runExternalApp(request);
    }
}
