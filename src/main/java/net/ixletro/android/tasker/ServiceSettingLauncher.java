/*
 * Changes one named setting through a fixed service in the helper settings package and reports the
 * outcome as a Single of SimpleResult. changeSetting puts the key, the value and a
 * PluginResultReceiver into an explicit intent. When the service resolves, it starts the service
 * and waits up to 5 seconds for the reply. When it does not resolve, it shows an install
 * notification and returns an error. Unlike ExternalAppRunner, it reads no logs or permission
 * lists and has no per-request extras callback.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.joaomgcd.taskerm.notification.NotificationActionInstallApp;
import com.joaomgcd.taskerm.notification.NotificationIconResource;
import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.rx.Handlers;
import com.joaomgcd.taskerm.util.NotificationChannels;
import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.SimpleResultError;
import com.joaomgcd.taskerm.util.SimpleResultSuccess;
import com.joaomgcd.taskerm.util.Util;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.R;

public final class ServiceSettingLauncher {
    public static final SimpleResult getResultForCode(int resultCode) {
        return parseResultCode(resultCode);
    }

    public static final SimpleResultError getError(Bundle bundle) {
        return parseError(bundle);
    }

    /**
     * Each call uses its own subject and listener. Replies arrive on Handlers.DEFAULT rather than
     * on a dedicated background handler.
     */
    public static final Single<SimpleResult> changeSetting(Context context, String key, String value) {
        SingleSubject<SimpleResult> subject = SingleSubject.create();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.joaomgcd.taskersettings", "com.joaomgcd.taskersettings.ServiceSettings"));

        class ResultListener extends Lambda<Unit> implements Function2<Integer, Bundle, Unit> {
            ResultListener() {
                super(2);
            }

            public final void onResult(int resultCode, Bundle bundle) {
                SimpleResultError error = ServiceSettingLauncher.getError(bundle);
                // Error text in the reply wins over the code: a bundle with EXTRA_ERROR set yields
                // that error even when the code is RESULT_OK.
                SimpleResult result = error != null ? error : ServiceSettingLauncher.getResultForCode(resultCode);
                subject.onSuccess(result);
            }

            @Override
            public Unit invoke(Integer resultCode, Bundle bundle) {
                onResult(resultCode, bundle);
                return Unit.INSTANCE;
            }
        }
        // The receiver is attached before the lookup and the start, because the service can reply
        // only through this extra.
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_PLUGIN_RECEIVER", new PluginResultReceiver(Handlers.DEFAULT, new ResultListener()));
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_SETTING_KEY", key);
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_SETTING_VALUE", value);
        // When no service resolves, the notification offers to install the settings package, and
        // NotificationErrorMapper maps whatever it emits to a fixed error.
        if (context.getPackageManager().queryIntentServices(intent, 0).size() == 0) {
            Single result = new NotificationInfo(context, Util.getString(R.string.cant_modify_setting, context, new Object[0]), "Please click here to install the 'Tasker Settings' app to change the '" + key + "' setting", null, null, null, false, new NotificationIconResource(R.drawable.mw_hardware_security), null, "taskersettings", null, 0, 0L, new NotificationActionInstallApp(context, "com.joaomgcd.taskersettings"), false, false, null, null, null, NotificationChannels.Companion.getDefault(), 515448, null).show().map(NotificationErrorMapper.INSTANCE);
            return result;
        } else {
            context.startService(intent);
            // The timeout is fixed at 5 seconds. A late or missing reply becomes a
            // SimpleResultError value through SettingErrorResultMapper.
            Single result = subject.timeout(5L, TimeUnit.SECONDS).onErrorResumeNext(SettingErrorResultMapper.INSTANCE);
            return result;
        }
    }

    /**
     * A null bundle or an absent error extra gives null, so the result code decides the outcome.
     */
    private static final SimpleResultError parseError(Bundle bundle) {
        String error;
        if (bundle != null) {
            error = bundle.getString("com.joaomgcd.taskersettings.EXTRA_ERROR");
        } else {
            error = null;
        }
        if (error != null) {
            return new SimpleResultError(error);
        } else {
            return null;
        }
    }

    private static final SimpleResult parseResultCode(int resultCode) {
        SimpleResult result;
        // Any code but RESULT_OK is treated as failure.
        if (resultCode == Activity.RESULT_OK) {
            result = new SimpleResultSuccess();
        } else {
            result = new SimpleResultError("Unknown error setting");
        }
        return result;
    }
}
