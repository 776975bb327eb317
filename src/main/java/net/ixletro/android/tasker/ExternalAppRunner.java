/*
 * Sends a request to a background service in another app and turns its reply into a Single of
 * SimpleResult. runExternalApp builds an explicit intent from a PluginRequest and attaches a
 * PluginResultReceiver whose callback completes a SingleSubject. It lets the request add its own
 * extras, then either starts the service or, when no service resolves, shows a notification and
 * reports an error. Replies are received on one background handler, which is created lazily and
 * shared by all calls. The private parsers read logs, permission lists, error text and the result
 * code from the reply Bundle.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.joaomgcd.taskerm.notification.NotificationAction;
import com.joaomgcd.taskerm.notification.NotificationActionContactDeveloper;
import com.joaomgcd.taskerm.notification.NotificationActionInstallApp;
import com.joaomgcd.taskerm.notification.NotificationChannelInfo;
import com.joaomgcd.taskerm.notification.NotificationIcon;
import com.joaomgcd.taskerm.notification.NotificationIconResource;
import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.util.HandlerBackgroundNoMessages;
import com.joaomgcd.taskerm.util.NotificationChannels;
import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.SimpleResultError;
import com.joaomgcd.taskerm.util.SimpleResultSuccess;
import com.joaomgcd.taskerm.util.Util;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.SingleSubject;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.R;

public final class ExternalAppRunner {
    /**
     * ExternalServiceHandlerFactory builds this on the first runExternalApp call, and every later
     * call reuses the same handler to receive replies.
     */
    private static final Lazy<HandlerBackgroundNoMessages> handlerLazy = LazyKt.lazy(ExternalServiceHandlerFactory.INSTANCE);

    public static final SimpleResult resultForCode(int resultCode) {
        return parseResultCode(resultCode);
    }

    public static final SimpleResultError permissionError(Bundle bundle, String packageName, String appName) {
        return parsePermissionError(bundle, packageName, appName);
    }

    public static final String[] getLogs(Bundle bundle) {
        return parseLogs(bundle);
    }

    public static final SimpleResultError getError(Bundle bundle) {
        return parseError(bundle);
    }

    public static final Single<SimpleResult> runExternalApp(PluginRequest input) {
        SingleSubject<SimpleResult> subject = SingleSubject.create();
        Intent intent = new Intent();
        String packageName = input.getPackageName();
        String className = input.getClassName();
        intent.setComponent(new ComponentName(packageName, className));
        Handler handler = getHandlerExternalTaskerService().getHandler();

        class ResultListener extends Lambda<Unit> implements Function2<Integer, Bundle, Unit> {
            ResultListener() {
                super(2);
            }

            /**
             * Runs on the shared handler when the service replies. A null bundle is accepted,
             * because every parser returns null for it, which leaves the result code to decide the
             * outcome.
             */
            public final void onResult(int resultCode, Bundle bundle) {
                // Log lines sent back by the service are copied to the local log under the tag
                // ExternalApp.
                String[] logs = getLogs(bundle);
                if (logs != null) {
                    for (String log : logs) {
                        Logger.log("ExternalApp", log);
                    }
                }
                SimpleResultError permissionError = permissionError(bundle, input.getPackageName(), input.getAppName());
                SimpleResultError error = getError(bundle);
                SimpleResult codeResult = resultForCode(resultCode);
                // Missing permissions win over a reported error, which wins over the plain result code
                SimpleResult chosen;
                // Example: a bundle that holds both a permission list and error text yields the
                // permission error. A bundle that holds neither, together with code RESULT_OK,
                // yields SimpleResultSuccess.
                if (permissionError != null) {
                    chosen = permissionError;
                } else {
                    chosen = error;
                }
                SimpleResult result = chosen != null ? chosen : codeResult;
                subject.onSuccess(result);
            }

            @Override
            public Unit invoke(Integer resultCode, Bundle bundle) {
                onResult(resultCode, bundle);
                return Unit.INSTANCE;
            }
        }
        Function2<Integer, Bundle, Unit> listener = new ResultListener();
        // The receiver travels inside the intent so that the service can call it back, and its
        // callback is posted to the shared background handler.
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_PLUGIN_RECEIVER", new PluginResultReceiver(handler, listener));
        // Runs after the receiver extra is set, so the request's own extras, such as type and
        // input, land on the same intent before it is checked and sent.
        input.getModifyIntent().invoke(intent);
        // An empty list means no service resolves for this component. In that case nothing is
        // sent, the subject stays unused, and the user is pointed to a remedy through a
        // notification.
        if (input.getContext().getPackageManager().queryIntentServices(intent, 0).size() == 0) {
            // A GooglePlay source gets an install prompt that names the app and why it is needed.
            // A Developer source gets a prompt to contact the developer.
            String message = input.getInstallSource() == InstallSource.GooglePlay ?
                    "Please click here to install the '" + input.getAppName() + "' app to " + input.getReasonAppIsNeeded()
                    :
                    "Please click here to contact the developer about this issue. The developer can help.";
            NotificationAction action;
            if (input.getInstallSource() == InstallSource.GooglePlay) {
                action = new NotificationActionInstallApp(input.getContext(), input.getPackageName());
            } else {
                String title = "Please let me know how I can get " + input.getFeatureName() + " working again.";
                action = new NotificationActionContactDeveloper(input.getContext(), title);
            }
            String title = Util.getString(R.string.cant_modify_setting, input.getContext(), new Object[0]);
            String notificationKey = "taskerexternalapp" + input.getPackageName();
            NotificationIcon iconInfo = new NotificationIconResource(R.drawable.mw_hardware_security);
            NotificationChannelInfo defaults = NotificationChannels.Companion.getDefault();
            // Each item the shown notification emits is replaced by an error built from
            // errorWhenAppDoesntExist, so this branch never emits a success result.
            Single result = new NotificationInfo(input.getContext(), title, message, null, null, null, false, iconInfo, null, notificationKey, null, 0, 0L, action, false, false, null, null, null, defaults, 515448, null).show().map(new Function<Notification, SimpleResultError>() {
                public final SimpleResultError toErrorResult(Notification it) {
                    return new SimpleResultError(input.getErrorWhenAppDoesntExist() + ". Check notification.");
                }

                @Override
                public SimpleResultError apply(Notification it) {
                    return toErrorResult(it);
                }
            });
            return result;
        } else {
            input.getContext().startService(intent);
            // A reply slower than timeoutSeconds makes the chain fail with a timeout, and
            // ErrorResultMapper turns that failure into a SimpleResultError value. For example,
            // with 5 seconds a reply arriving at 6 seconds is reported as that error.
            Single result = subject.timeout(input.getTimeoutSeconds(), TimeUnit.SECONDS).onErrorResumeNext(ErrorResultMapper.INSTANCE);
            return result;
        }
    }

    private static final SimpleResultError parseError(Bundle bundle) {
        String error;
        if (bundle != null) {
            error = bundle.getString("com.joaomgcd.taskersettings.EXTRA_ERROR");
        } else {
            error = null;
        }
        if (error != null) {
            return new SimpleResultError(error);
        }
        return null;
    }

    private static final String[] parseLogs(Bundle bundle) {
        String[] logs;
        if (bundle != null) {
            logs = bundle.getStringArray("com.joaomgcd.taskersettings.EXTRA_LOGS");
        } else {
            logs = null;
        }
        return logs;
    }

    /**
     * Lists every missing permission. For example, appName Helper, permissions a and b, and
     * package p give "Helper needs permissions: a, b." followed by a new line and "Enable these
     * permissions for package name p". A missing list returns null.
     */
    private static final SimpleResultError parsePermissionError(Bundle bundle, String packageName, String appName) {
        if (bundle != null) {
            String[] permissions = bundle.getStringArray("com.joaomgcd.taskersettings.EXTRA_NEEDED_PERMISSIONS");
            if (permissions != null) {
                return new SimpleResultError(appName + " needs permissions: " + ArraysKt.joinToString(permissions, ", ", "", "", -1, "...", null) + ".\nEnable these permissions for package name " + packageName);
            }
        }
        return null;
    }

    /**
     * This is the fallback, used only when the reply carries neither a permission list nor error
     * text.
     */
    private static final SimpleResult parseResultCode(int resultCode) {
        SimpleResult result;
        // Every code but RESULT_OK, including RESULT_CANCELED (0), counts as an error.
        if (resultCode == Activity.RESULT_OK) {
            result = new SimpleResultSuccess();
        } else {
            result = new SimpleResultError("Unknown error setting");
        }
        return result;
    }

    private static final HandlerBackgroundNoMessages getHandlerExternalTaskerService() {
        return handlerLazy.getValue();
    }

}
