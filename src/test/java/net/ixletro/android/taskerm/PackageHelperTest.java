/*
 * Checks PackageHelper's static queries against Robolectric's shadow package manager. Fake
 * packages, components, resolve infos and permissions are registered first, then each helper's
 * results are compared, both for present entries and for absent names, where each helper has its
 * own fallback value. Enabling components of the app itself is also checked, using the MyPM log
 * tag to see whether a change was made.
 */
package net.ixletro.android.taskerm;

import static net.ixletro.android.taskerm.PackageHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    private static final String PKG = "com.example.app";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final ShadowPackageManager shadowPm = shadowOf(pm);

    /**
     * Fills in just the fields the assertions read back: label, debuggable flag, target SDK,
     * version and install times.
     */
    private PackageInfo install(String name) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = name;
        ai.nonLocalizedLabel = "Example";
        ai.flags = ApplicationInfo.FLAG_DEBUGGABLE;
        ai.targetSdkVersion = 30;
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.versionCode = 7;
        pi.versionName = "1.7";
        pi.firstInstallTime = 100;
        pi.lastUpdateTime = 200;
        pi.applicationInfo = ai;
        shadowPm.installPackage(pi);
        return pi;
    }

    private ActivityInfo activity(String className, String label, boolean exported) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = PKG;
        info.name = className;
        info.nonLocalizedLabel = label;
        info.exported = exported;
        return info;
    }

    /** Activities and receivers both carry their component in activityInfo. */
    private void resolves(Intent intent, String packageName) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = activity(packageName + ".Target", null, true);
        // activity() always uses PKG, so the package is overwritten to give each resolver a
        // distinct owner.
        ri.activityInfo.packageName = packageName;
        shadowPm.addResolveInfoForIntent(intent, ri);
    }

    @Test
    public void resolveImplicitIntent() {
        install(PKG);
        ServiceInfo service = new ServiceInfo();
        service.packageName = PKG;
        service.name = PKG + ".Sync";
        shadowPm.addOrUpdateService(service);
        shadowPm.addIntentFilterForService(new ComponentName(PKG, service.name), new IntentFilter("com.example.SYNC"));
        Intent implicit = new Intent("com.example.SYNC");

        // The result is a new explicit intent: the component is set, the action is kept, and the
        // implicit intent passed in is left without a component.
        Intent explicit = PackageHelper.resolveImplicitIntent(pm, ComponentKind.Service, implicit);
        assertEquals(new ComponentName(PKG, PKG + ".Sync"), explicit.getComponent());
        assertEquals("com.example.SYNC", explicit.getAction());
        assertNull(implicit.getComponent());

        assertNull(PackageHelper.resolveImplicitIntent(pm, ComponentKind.Activity, new Intent("com.example.NONE")));
        Intent view = new Intent("com.example.VIEW");
        resolves(view, "com.example.one");
        resolves(view, "com.example.two");
        // Two matching activities count as ambiguous and also give null, as does no match at all.
        assertNull(PackageHelper.resolveImplicitIntent(pm, ComponentKind.Activity, view));
    }

    @Test
    public void packageFacts() {
        install(PKG);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowPm.addOrUpdateActivity(activity(main.getClassName(), "Main screen", true));

        assertTrue(isPackageInstalled(pm, PKG));
        // The version check is inclusive: versionCode 7 passes for 7 but not for 8.
        assertTrue(isPackageAtLeast(pm, PKG, 7));
        assertFalse(isPackageAtLeast(pm, PKG, 8));
        assertEquals(7, getVersionCode(pm, PKG));
        assertEquals("1.7", getVersionName(pm, PKG));
        assertEquals("Example", getApplicationLabel(pm, PKG));
        assertEquals("Main screen", getActivityLabel(pm, main));
        assertNotNull(getApplicationIcon(pm, PKG));
        assertTrue(isPackageDebuggable(pm, PKG));
        assertEquals(30, getTargetSdkVersion(pm, PKG));
        assertTrue(isPkgNoExtStorage(pm, PKG));
        assertEquals(100, getFirstInstallTime(pm, PKG));
        assertEquals(200, getLastUpdateTime(pm, PKG));
        // Returns the index of the first name that is installed, here 1 because the first name is
        // absent.
        assertEquals(1, firstInstalledIndex(pm, new String[]{"com.example.none", PKG}));
        // The package: prefix is stripped before the label lookup.
        assertEquals("Example", getEventPackageLabel(pm, "package:" + PKG));

        String none = "com.example.none";
        assertFalse(isPackageInstalled(pm, none));
        // An absent package fails even a minimum version of 0.
        assertFalse(isPackageAtLeast(pm, none, 0));
        // Absent packages fall back to -1 for version code, null for labels, 14 for target SDK, 0
        // for install time, and an empty string for the event label.
        assertEquals(-1, getVersionCode(pm, none));
        assertNull(getApplicationLabel(pm, none));
        assertNull(getActivityLabel(pm, new ComponentName(PKG, "Missing")));
        assertFalse(isPackageDebuggable(pm, none));
        assertEquals(14, getTargetSdkVersion(pm, none));
        assertEquals(0, getFirstInstallTime(pm, none));
        assertFalse(isAnyInstalled(pm, new String[]{none}));
        assertEquals("", getEventPackageLabel(pm, "package:" + none));
        assertFalse(hasNoUpdates(app));
    }

    @Test
    public void enabledAndExportedState() {
        install(PKG);
        ComponentName shown = new ComponentName(PKG, PKG + ".Shown");
        shadowPm.addOrUpdateActivity(activity(shown.getClassName(), null, true));
        ActivityInfo receiver = activity(PKG + ".Hidden", null, false);
        shadowPm.addOrUpdateReceiver(receiver);
        ComponentName hidden = new ComponentName(PKG, receiver.name);

        assertTrue(isAppEnabled(pm, PKG));
        assertFalse(isAppEnabled(pm, "com.example.none"));
        assertTrue(isComponentEnabled(pm, shown));
        assertFalse(isComponentEnabled(pm, new ComponentName(PKG, "Missing")));
        assertTrue(isExported(pm, shown));
        assertFalse(isExported(pm, new ComponentName(PKG, "Missing")));
        assertFalse(isExportedOrDefault(pm, hidden));
        // An unknown component is not exported, yet isExportedOrDefault treats it as exported; a
        // known receiver with exported false gives false.
        assertTrue(isExportedOrDefault(pm, new ComponentName(PKG, "Missing")));
        // State changed through the package manager is read back by the helpers.
        pm.setComponentEnabledSetting(shown, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(isComponentEnabled(pm, shown));
        pm.setApplicationEnabledSetting(PKG, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertFalse(isAppEnabled(pm, PKG));

        // Uses a component of the app itself, since setComponentEnabled takes only a class name
        // with the app context.
        ComponentName own = new ComponentName(app, "net.ixletro.android.taskerm.Widget");
        setComponentEnabled(app, own.getClassName(), false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(own));
        // setComponentIfNeeded logs under MyPM only when it changes something, so an unchanged log
        // count means the state was already disabled and nothing was written.
        int changes = ShadowLog.getLogsForTag("MyPM").size();
        setComponentIfNeeded(app, own.getClassName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertEquals(changes, ShadowLog.getLogsForTag("MyPM").size());
        setComponentEnabled(app, own.getClassName(), true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(own));
    }

    @Test
    public void lookups() {
        // Before any resolve infos or permissions exist, every lookup reports nothing.
        assertNull(defaultSmsPackages(pm));
        assertFalse(hasReceiver(pm, new Intent("android.provider.Telephony.SMS_DELIVER")));
        assertFalse(isPermissionDefined(pm, "com.example.permission.USE"));
        assertFalse(isAppFactoryInstalled(pm));

        resolves(homeIntent(), "com.example.launcher");
        resolves(new Intent("android.provider.Telephony.SMS_DELIVER"), "com.example.sms");
        // The market intent for the appfactory package resolving to any store is what makes
        // isAppFactoryInstalled true.
        resolves(new Intent().setData(Uri.parse("market://details?id=net.ixletro.android.appfactory")), "com.example.store");
        PermissionInfo permission = new PermissionInfo();
        permission.name = "com.example.permission.USE";
        shadowPm.addPermissionInfo(permission);

        assertEquals("com.example.launcher", homeActivities(pm).get(0).activityInfo.packageName);
        assertEquals(Arrays.asList("com.example.sms"), defaultSmsPackages(pm));
        assertTrue(hasReceiver(pm, new Intent("android.provider.Telephony.SMS_DELIVER")));
        assertTrue(isPermissionDefined(pm, "com.example.permission.USE"));
        assertTrue(isAppFactoryInstalled(pm));
        assertTrue(prefersExternalInstall(pm, app.getPackageName()));
    }

    @Test
    public void kindLabels() {
        assertArrayEquals(new String[]{"Package", "App", "Activity", "Receiver", "Services", "Provider"}, labels(app.getResources()));
        // Index 5 is the last kind; 6 is past the end and gives null.
        assertEquals(PackageKind.Providers, packageKind(5));
        assertNull(packageKind(6));
    }
}
