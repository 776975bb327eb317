/*
 * Robolectric tests for three launchers that start a service in another app and wait for its
 * reply: display density, plugins and system settings. Each test installs the target service,
 * calls the launcher, checks the started Intent, answers through reply as the other process would,
 * and checks the SimpleResult. When a service is missing, the launcher must return an error and
 * post a notification whose click opens email or the store page.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.android.internal.os.IResultReceiver;
import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.SimpleResultError;
import com.joaomgcd.taskerm.util.SimpleResultSuccess;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import net.ixletro.android.taskerm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingLaunchersTest {
    /**
     * Every extra key exchanged with the service app starts with this prefix, followed by TYPE,
     * INPUT, ERROR and the like.
     */
    private static final String EXTRA = "com.joaomgcd.taskersettings.EXTRA_";
    private static final ComponentName BACK_COMPAT = new ComponentName("com.joaomgcd.taskersettings", "com.joaomgcd.taskersettings.ServiceBackCompat");
    private static final ComponentName SETTINGS = new ComponentName("com.joaomgcd.taskersettings", "com.joaomgcd.taskersettings.ServiceSettings");
    private static final ComponentName PLUGIN = new ComponentName("com.example.plugin", "com.example.plugin.PluginService");

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        // noReplyTimesOut swaps in a TestScheduler, and without this reset later tests would run
        // on its frozen clock.
        RxJavaPlugins.reset();
    }

    private void install(ComponentName service) {
        // Without this the shadow package manager lacks the service, and the launchers take the
        // missing-service path.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
    }

    /** The started Intent, after checking that it names the service. */
    private Intent started(ComponentName service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service, intent.getComponent());
        return intent;
    }

    /** Answers as the other app does: on the binder of the receiver that reached it in a Parcel. */
    private static void reply(Intent intent, int code, Bundle data) {
        // Parcelling the receiver and reading its binder back gives the IPC form, so send behaves
        // like a reply from another process: a receiver built with a Handler posts the result
        // there, otherwise it runs on the calling thread.
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA + "PLUGIN_RECEIVER");
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Rewinds the parcel so readStrongBinder reads from the start.
        parcel.setDataPosition(0);
        try {
            IResultReceiver.Stub.asInterface(parcel.readStrongBinder()).send(code, data);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        } finally {
            parcel.recycle();
        }
    }

    private static Bundle bundle(String key, Object value) {
        Bundle bundle = new Bundle();
        // A String becomes a string extra, and anything else is cast to String[], so other types
        // throw ClassCastException.
        if (value instanceof String) bundle.putString(EXTRA + key, (String) value);
        else bundle.putStringArray(EXTRA + key, (String[]) value);
        return bundle;
    }

    private static String error(SimpleResult result) {
        return ((SimpleResultError) result).getMessage();
    }

    private Single<SimpleResult> runPlugin(String packageName, InstallSource source) {
        // "My Plugin is missing" comes back in the missing-plugin error and "Things" in the
        // contact email subject; the lambda adds action=go, which pluginGetsItsExtras checks.
        return ExternalAppRunner.runExternalApp(new PluginRequest(app, "My Plugin", packageName, PLUGIN.getClassName(),
                "do things", "My Plugin is missing", "Things", 5L, source,
                intent -> {
                    intent.putExtra("action", "go");
                    return Unit.INSTANCE;
                }));
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Notification posted(String key) {
        // Looks a notification up by tag key and id key.hashCode(), the pair NotificationInfo.show
        // posts under.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(key, key.hashCode());
    }

    private Intent contentIntent(Notification notification) {
        // Reads the Intent saved in the PendingIntent, so the click target can be checked without
        // sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void displayDensityIsSentAndSucceeds() {
        install(BACK_COMPAT);
        Single<SimpleResult> result = DisplayDensitySettings.factory.launchDisplayDensity(app, new InputDisplayDensity(320));
        Intent intent = started(BACK_COMPAT);
        assertEquals("DisplayDensity", intent.getStringExtra(EXTRA + "TYPE"));
        assertEquals("{\"value\":320}", intent.getStringExtra(EXTRA + "INPUT"));
        // Code -1 with an empty bundle counts as success.
        reply(intent, -1, new Bundle());
        assertTrue(result.blockingGet() instanceof SimpleResultSuccess);
    }

    @Test
    public void pluginGetsItsExtrasAndRepliesOnTheBackgroundThread() {
        install(PLUGIN);
        // map runs on the thread that delivers the result, so the value records both the thread
        // name and the error text.
        TestObserver<String> result = runPlugin(PLUGIN.getPackageName(), InstallSource.GooglePlay).map(r -> Thread.currentThread().getName() + ": " + error(r)).test();
        Intent intent = started(PLUGIN);
        assertEquals("go", intent.getStringExtra("action"));
        // Code 1 with an ERROR extra gives a SimpleResultError carrying that text.
        reply(intent, 1, bundle("ERROR", "disk full"));
        // The reply arrives on another thread, so the test waits for it before asserting.
        result.awaitTerminalEvent();
        result.assertValue("ExternalTaskerService: disk full");
    }

    @Test
    public void changeSettingRepliesOnTheMainLooper() {
        install(SETTINGS);
        TestObserver<SimpleResult> result = ServiceSettingLauncher.changeSetting(app, "screen_off_timeout", "60000").test();
        Intent intent = started(SETTINGS);
        assertEquals("screen_off_timeout", intent.getStringExtra(EXTRA + "SETTING_KEY"));
        assertEquals("60000", intent.getStringExtra(EXTRA + "SETTING_VALUE"));
        reply(intent, -1, null);
        // Nothing arrives yet, because the reply is posted to the main looper.
        result.assertNoValues();
        // Robolectric's paused main looper runs the posted reply only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.values().get(0) instanceof SimpleResultSuccess);
    }

    @Test
    public void whichReplyWins() {
        install(BACK_COMPAT);
        Single<SimpleResult> density = DisplayDensitySettings.factory.launchDisplayDensity(app, new InputDisplayDensity(1));
        reply(started(BACK_COMPAT), 0, null);
        // Code 0 with no bundle gives the generic message.
        assertEquals("Unknown error setting", error(density.blockingGet()));

        install(PLUGIN);
        Single<SimpleResult> plugin = runPlugin(PLUGIN.getPackageName(), InstallSource.GooglePlay);
        Bundle data = bundle("ERROR", "ignored");
        data.putStringArray(EXTRA + "NEEDED_PERMISSIONS", new String[]{"a", "b"});
        data.putStringArray(EXTRA + "LOGS", new String[]{"step 1"});
        // With code -1, NEEDED_PERMISSIONS wins over the ERROR text, and each LOGS line is logged
        // under tag ExternalApp.
        reply(started(PLUGIN), -1, data);
        assertEquals("My Plugin needs permissions: a, b.\nEnable these permissions for package name com.example.plugin", error(plugin.blockingGet()));
        assertEquals("step 1", ShadowLog.getLogsForTag("ExternalApp").get(0).msg);

        install(SETTINGS);
        TestObserver<SimpleResult> setting = ServiceSettingLauncher.changeSetting(app, "k", "v").test();
        // For a setting, code -1 with an ERROR extra is still an error, unlike the empty success
        // reply.
        reply(started(SETTINGS), -1, bundle("ERROR", "not allowed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not allowed", error(setting.values().get(0)));
    }

    @Test
    public void noReplyTimesOut() {
        TestScheduler clock = new TestScheduler();
        // Routes computation-scheduler timers to a clock the test moves by hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        install(BACK_COMPAT);
        install(SETTINGS);
        TestObserver<SimpleResult> density = DisplayDensitySettings.factory.launchDisplayDensity(app, new InputDisplayDensity(1)).test();
        TestObserver<SimpleResult> setting = ServiceSettingLauncher.changeSetting(app, "k", "v").test();
        // At 4 seconds neither launcher has given up, and one more second makes both emit an
        // error, so the limit is over 4 and at most 5 seconds.
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        density.assertNoValues();
        setting.assertNoValues();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(density.values().get(0) instanceof SimpleResultError);
        assertTrue(setting.values().get(0) instanceof SimpleResultError);
    }

    @Test
    public void missingServicesPostNotifications() {
        // No service is installed, so each launcher returns an error at once and posts a
        // notification instead of starting anything.
        assertEquals("Can't change display density. Check notification.",
                error(DisplayDensitySettings.factory.launchDisplayDensity(app, new InputDisplayDensity(1)).blockingGet()));
        // The key is a fixed prefix followed by the missing app's package name.
        Notification density = posted("taskerexternalappcom.joaomgcd.taskersettings");
        assertEquals(app.getString(R.string.cant_modify_setting), density.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(density.extras.getString(Notification.EXTRA_TEXT).contains("contact the developer"));
        assertEquals(R.drawable.mw_hardware_security, density.getSmallIcon().getResId());
        Intent email = contentIntent(density);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.an_display_density)));

        assertEquals("My Plugin is missing. Check notification.", error(runPlugin("com.example.one", InstallSource.GooglePlay).blockingGet()));
        assertEquals("My Plugin is missing. Check notification.", error(runPlugin("com.example.two", InstallSource.GooglePlay).blockingGet()));
        // With InstallSource.GooglePlay the click opens the store page of the missing package.
        assertEquals("market://details?id=com.example.two", contentIntent(posted("taskerexternalappcom.example.two")).getDataString());
        // a second contact notification keeps the first one's subject
        runPlugin("com.example.three", InstallSource.Developer).blockingGet();
        // With InstallSource.Developer the missing plugin gets a contact email instead, and the
        // four distinct keys leave four notifications.
        assertEquals(4, notifications().size());
        assertTrue(contentIntent(posted("taskerexternalappcom.example.three")).getStringExtra(Intent.EXTRA_SUBJECT).contains("Things"));
        // The two mailto URIs carry different subjects, so the intents are not equal, and the
        // density PendingIntent keeps its own subject.
        assertTrue(contentIntent(density).getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.an_display_density)));

        assertEquals("Can't change this system setting. Check notification.",
                error(ServiceSettingLauncher.changeSetting(app, "screen_off_timeout", "1").blockingGet()));
        // The settings notification has a fixed key, and its text names the setting in quotes.
        Notification setting = posted("taskersettings");
        assertTrue(setting.extras.getString(Notification.EXTRA_TEXT).contains("'screen_off_timeout'"));
        assertEquals("market://details?id=com.joaomgcd.taskersettings", contentIntent(setting).getDataString());
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }
}
