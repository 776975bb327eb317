/*
 * Starts a display density change by handing an InputDisplayDensity to IntentSettingLauncher
 * through one shared factory instance, and returns a Single that emits the outcome.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.Util;

import io.reactivex.Single;

import net.ixletro.android.taskerm.R;

public final class DisplayDensitySettings {

    public static final class DisplayDensitySettingsFactory {
        private DisplayDensitySettingsFactory() {
        }

        /**
         * The feature name comes from a string resource, and "DisplayDensity" goes out as the type
         * extra. IntentSettingLauncher serializes the input object into the request intent.
         */
        public final Single<SimpleResult> launchDisplayDensity(Context context, InputDisplayDensity input) {
            return IntentSettingLauncher.launchSetting(context, Util.getString(R.string.an_display_density, context, new Object[0]), "DisplayDensity", input, "change the display size setting", "Can't change display density");
        }

    }

    public static final DisplayDensitySettingsFactory factory = new DisplayDensitySettingsFactory();
}
