/*
 * Static helpers over PackageManager that look up packages, components, labels, icons, versions
 * and enabled states, mostly turning a failed lookup into null, -1, 0, "" or false plus a log line
 * instead of an exception. Many public queries build on the catching wrappers getActivityInfo,
 * getReceiverInfo and getApplicationInfo, so an unknown package or component flows through as
 * null. It also narrows an implicit intent to one explicit component, switches this app's own
 * components on and off, reads installLocation from a package's compiled manifest, and lists
 * receivers of the SMS deliver broadcast.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {

    /**
     * Queries the matching components of the given kind and returns a copy of intentIn with its
     * component set only when exactly one matches; zero or several matches log a warning and
     * return null, e.g. two services answering the same action give null.
     */
    public static Intent resolveImplicitIntent(PackageManager pm, ComponentKind kind, Intent intentIn) {
        // turn an implicit intent into an explicit one when exactly one component matches
        Intent result = null;
        List<ResolveInfo> infos = null;
        switch(kind) {
        case Service:
            infos = pm.queryIntentServices(intentIn, 0);
            break;
        case Activity:
            infos = pm.queryIntentActivities(intentIn, 0);
            break;
        case Receiver:
            infos = pm.queryBroadcastReceivers(intentIn, 0);
            break;
        }
        if(infos == null || infos.size() == 0)
            Logger.warn("MyPM", "no matching " + kind + " found for implicit intent");
        else if(infos.size() > 1)
            Logger.warn("MyPM", "multiple (" + infos.size() + ") matching " + kind + "s found, please specify a package");
        else {
            // only one found
            ResolveInfo  ri = infos.get(0);
            String packageName = null, className = null;
            // Service matches carry their details in serviceInfo, while both activity and receiver
            // matches come back in activityInfo, which is why those two kinds share a branch.
            switch(kind) {
            case Service:
                packageName = ri.serviceInfo.packageName;
                className = ri.serviceInfo.name;
                break;
            case Activity:
            case Receiver:
                packageName = ri.activityInfo.packageName;
                className = ri.activityInfo.name;
                break;
            }
            ComponentName cn = new ComponentName(packageName, className);
            // The copy keeps the caller's action, data and extras, and intentIn itself is not
            // modified by setComponent.
            result = new Intent(intentIn);
            result.setComponent(cn);

            Logger.info("MyPM", "found one matching service: " + packageName + "/" + className);
        }

        return result;
    }

    public enum ComponentKind { Receiver, Activity, Service }

    /**
     * Declaration order matters: each ordinal lines up with the entry at the same index in
     * labelIds, so labels(resources)[kind.ordinal()] is that kind's display text.
     */
    public enum  PackageKind { Packages, Applications, Activities, Receivers, Services, Providers };

    /**
     * Maps a stored ordinal back to its kind, giving null once it reaches the kind count, e.g. 2
     * gives Activities and 6 gives null.
     */
    public static PackageKind packageKind(int ordinal) {
        return ordinal >= PackageKind.values().length ? null : PackageKind.values()[ordinal];
    }

    /**
     * One string id per PackageKind, in the same order as that enum.
     */
    private static int[] labelIds = {
        R.string.pl_package,
        R.string.pl_app,
        R.string.word_activity,
        R.string.ml_receiver,
        R.string.bl_services,
        R.string.ml_provider,

    }
;
    public static String[] labels(Resources resources) {
        return ResourceUtil.getStrings(resources, labelIds);
    }

    /**
     * Looks the component up as an activity; an unknown component reads as not exported.
     */
    public static boolean isExported(PackageManager packageManager, ComponentName compName) {
        ActivityInfo activityInfo = getActivityInfo(packageManager, compName);
        return activityInfo != null ? activityInfo.exported : false;
    }

    /**
     * Looks the component up as a receiver, and unlike isExported treats a component that can't be
     * found as exported.
     */
    public static boolean isExportedOrDefault(PackageManager packageManager, ComponentName receiverComp) {
        ActivityInfo ai = getReceiverInfo(packageManager, receiverComp);
        return ai != null ? ai.exported : true;
    }

    /**
     * An explicit enabled setting wins; only the DEFAULT state falls back to the manifest flag in
     * ApplicationInfo, and every state other than ENABLED, including a user-disabled one, yields
     * false.
     */
    public static boolean isAppEnabled(PackageManager pm, String packageName) {
        int settingState;
        try {
            settingState = pm.getApplicationEnabledSetting(packageName);
        } catch (IllegalArgumentException e) {
            // the package isn't installed
            return false;
        }
        if(settingState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            // get status from the package
            ApplicationInfo packageInfo = getApplicationInfo(pm, packageName);
            settingState = packageInfo != null && packageInfo.enabled ?
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        return (settingState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Same rule as isAppEnabled but per component: DEFAULT falls back to the enabled flag read
     * through getActivityInfo, and a null info there counts as disabled.
     */
    public static boolean isComponentEnabled(PackageManager pm, ComponentName componentName) {
        int settingState;
        try {
            settingState = pm.getComponentEnabledSetting(componentName);
        } catch (IllegalArgumentException e) {
            // the component's package isn't installed
            return false;
        }
        if(settingState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            // get status from the component
            ActivityInfo ai = getActivityInfo(pm, componentName);
            settingState = ai != null && ai.enabled ?
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        return (settingState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Strips the scheme from a URI string, e.g. "package:com.example.app" gives "com.example.app",
     * the form package broadcasts carry in their data.
     */
    public static String schemeSpecificPart(String data) {
        return Uri.parse(data).getSchemeSpecificPart();
    }

    /**
     * Returns the application label of the package named by data, or "" when the URI has no
     * scheme-specific part, the package isn't found or its label is null.
     */
    public static String getEventPackageLabel(PackageManager pm, String data) {
        String eventAppLabel = "";
        String eventPackageName = schemeSpecificPart(data);

        if(eventPackageName != null) {
            ApplicationInfo eventAppInfo = null;
            try {
                eventAppInfo = pm.getApplicationInfo(eventPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("MyPM", "can't get event package info: " + e.toString());
            }

            if (eventAppInfo != null) {
                CharSequence label = pm.getApplicationLabel(eventAppInfo);
                if (label != null)
                    eventAppLabel = label.toString();
            }
        }
        return eventAppLabel;
    }

    /**
     * Works only on components of this app's own package, and writes the new state only when the
     * stored one differs, so repeated calls stay cheap; DONT_KILL_APP keeps the process alive, and
     * any failure is just logged.
     */
    public static void setComponentIfNeeded(Context context, String componentName, int componentState) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(context.getPackageName(), componentName);
            // This is the stored setting, so a component still at DEFAULT that is asked to become
            // ENABLED is written even if its manifest already enables it.
            int savedState = pm.getComponentEnabledSetting(cn);
            if(savedState != componentState) {
                Logger.info("MyPM", componentName + ": " + stateName(savedState) + " -> " + stateName(componentState));
                pm.setComponentEnabledSetting(cn, componentState, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Logger.info("MyPM", "setCompIfNeeded: " + e.getMessage());
        }
    }

    /**
     * Uses the same MAIN plus HOME intent that homeIntent builds, listing every installed launcher
     * activity.
     */
    public static List<ResolveInfo> homeActivities(PackageManager pm) {
        Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_HOME);
        i.setAction(Intent.ACTION_MAIN);
        return pm.queryIntentActivities(i, 0);
    }

    public static Intent homeIntent() {
        Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_HOME);
        i.setAction(Intent.ACTION_MAIN);
        return i;
    }

    public static void setComponentEnabled(Context context, String componentName, boolean enable) {
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        setComponentIfNeeded(context, componentName, state);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; an unknown package logs an error and gives
     * false.
     */
    public static boolean isPackageDebuggable(PackageManager pm, String packageName) {
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("MyPM", "packageDebuggable", e);
        }
        return false;
    }

    public static ActivityInfo getActivityInfoByName(PackageManager pm, String packageName, String className) {
        return getActivityInfo(pm, new ComponentName(packageName, className));
    }

    /**
     * Catches any exception, not only a missing name, so callers only ever need to check for null.
     */
    public static ActivityInfo getActivityInfo(PackageManager pm, ComponentName componentName) {
        try {
            return pm.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("MyPM", "getActivityInfo: no info for " + componentName.toShortString() + ": " + e.toString());
        } catch (Exception e) {
            Logger.info("MyPM", "getActivityInfo: unexpected exception: " + e.toString());
        }
        return null;
    }

    /**
     * Only a missing name is caught here and turned into null.
     */
    public static ActivityInfo getReceiverInfo(PackageManager pm, ComponentName componentName) {
        ActivityInfo receiverInfo = null;
        try {
            receiverInfo = pm.getReceiverInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("MyPM", "getReceiverInfo", e);
        }
        return receiverInfo;
    }

    /**
     * Gives -1 when the activity can't be found; otherwise getIconResource returns the activity's
     * icon or, if it has none, the application's, which may still be 0.
     */
    public static int getActivityIconId(PackageManager pm, ComponentName componentName) {
        int iconId = -1;
        try {
            ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
            iconId = activityInfo.getIconResource();

        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("MyPM", "getActivityIconID", e);
        }
        return iconId;

    }

    /**
     * Checks only the activity's own icon field, so an activity that relies on its application's
     * icon gives false.
     */
    public static boolean hasActivityIcon(PackageManager pm, ComponentName componentName) {
        ActivityInfo activityInfo = getActivityInfo(pm, componentName);
        return activityInfo != null && activityInfo.icon != 0;

    }

    /**
     * Short names for log lines; any other state, such as disabled by user, prints "?".
     */
    private static String stateName(int componentState) {
        return componentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "On" :
                (componentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "Off" :
                (componentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ? "Def" : "?"));
    }

    public static int getTargetSdkVersion(PackageManager pm, String packageName) {
        ApplicationInfo appInfo = getApplicationInfo(pm, packageName);
        if (appInfo == null) {
            // An unknown package is treated as targeting Ice Cream Sandwich, API level 14.
            return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        } else {
            return appInfo.targetSdkVersion;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return getTargetSdkVersion(context.getPackageManager(), context.getPackageName());
    }

    /**
     * True when the package can't be found or isn't flagged as living on external storage.
     */
    public static boolean isPkgNoExtStorage(PackageManager pm, String packageName) {
        ApplicationInfo appInfo = getApplicationInfo(pm, packageName);
        return appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }

    private static final String ManifestFileName = "AndroidManifest.xml";

    /**
     * Reads the package's compiled manifest from its assets and gives true when installLocation
     * equals INSTALL_LOCATION_INTERNAL_ONLY, false for any other value, and stays true when the
     * attribute is absent or anything fails.
     */
    public static boolean prefersExternalInstall(PackageManager pm, String thisPackageName) {
        // true unless the manifest declares an installLocation other than internal only
        boolean result = true;

        XmlResourceParser manifestParser = null;
        try {
            manifestParser = pm.getResourcesForApplication(thisPackageName).getAssets().openXmlResourceParser(ManifestFileName);
            int tokenType = manifestParser.getEventType();

            // The label lets the attribute loop leave both loops as soon as the first
            // installLocation is found.
            wholefile:
            while(tokenType != XmlResourceParser.END_DOCUMENT) {

                if(tokenType == XmlResourceParser.START_TAG) {
                    String tagName = manifestParser.getName();
                    // With no regex metacharacters, matches here works as an exact string
                    // comparison.
                    if(tagName.matches("manifest")) {
                        // search for installLocation
                        for(int ain=0; ain<manifestParser.getAttributeCount(); ain++) {
                            String attrName = manifestParser.getAttributeName(ain);

                            if(attrName.matches("installLocation")) {
                                // The compiled manifest holds the location as a number string; a
                                // non-numeric value throws and is caught below, leaving result
                                // true.
                                int loc = Integer.parseInt(manifestParser.getAttributeValue(ain));
                                result = (loc == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
                                break wholefile;
                            }
                        }
                    }
                }
                tokenType = manifestParser.nextToken();
            }
        } catch (Exception e) {
            Logger.info("MyPM", "packageInstalledInternal: " + e.toString());
        } finally {
            // The parser is closed on every path, including after the labelled break and after an
            // exception.
            if(manifestParser != null)
                manifestParser.close();
        }
        return result;
    }

    /**
     * Short-circuits so no version is read for a missing package, e.g. a minimum of 100 against
     * installed version 99 gives false.
     */
    public static boolean isPackageAtLeast(PackageManager pm, String packageName, int versionCodeMin) {
        return isPackageInstalled(pm, packageName) && getVersionCode(pm, packageName) >= versionCodeMin;
    }

    /**
     * Any exception from the lookup, not only a missing name, counts as not installed.
     */
    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Also catches Throwable, so even errors during the lookup end in null.
     */
    public static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("MyPM", "getApplicationInfo", e);
        } catch (Throwable t) {
            Logger.logError("MyPM", "getApplicationInfo", t);
        }
        return null;
    }

    public static String getActivityLabel(PackageManager pm, ComponentName componentName) {
        return labelOf(pm, getActivityInfo(pm, componentName));
    }

    public static String getApplicationLabel(PackageManager pm, String packageName) {
        String result = null;
        ApplicationInfo appInfo = getApplicationInfo(pm, packageName);
        if(appInfo != null) {
            result = labelOf(pm, appInfo);
        }
        return result;
    }

    public static Drawable getApplicationIcon(PackageManager pm, String packageName) {
        Drawable d = null;
        ApplicationInfo appInfo = getApplicationInfo(pm, packageName);
        if (appInfo != null) {
            d = appInfo.loadIcon(pm);
        }
        return d;
    }

    /**
     * A null info or a null loaded label gives null.
     */
    public static String labelOf(PackageManager pm, PackageItemInfo pkgInfo) {
        String label = null;
        if(pkgInfo != null) {
            CharSequence loaded = pkgInfo.loadLabel(pm);
            if(loaded != null)
                label = loaded.toString();
        }
        return label;
    }

    /**
     * Gives -1 when pm is null or the package info can't be read.
     */
    public static int getVersionCode(PackageManager pm, String packageName) {
        int result = -1;

        if(pm != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                if (pi != null)
                    result = pi.versionCode;
            } catch (Exception e) {
                Logger.error("MyPM", "getVersionCode: exception getting package info");
            }
        }

        return result;
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context.getPackageManager(), context.getPackageName());
    }

    public static String getVersionName(PackageManager pm, String packageName) {
        String result = null;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null)
                result = pi.versionName;
        } catch (Exception e) {
            Logger.error("MyPM", "getVersionCodeName: exception getting package info");
        }

        return result;
    }

    public static String appPackage() {
        // Hard-coded, so it stays the same regardless of the package the running context reports.
        return "net.ixletro.android.taskerm";
    }

    public static String getAppLabel(Context context) {
        return getApplicationLabel(context.getPackageManager(), context.getPackageName());
    }

    public static int getAppIconRes(Context context) {
        return getApplicationInfo(context.getPackageManager(), context.getPackageName()).icon;
    }

    /**
     * True when at least one activity resolves the market details URI for that id.
     */
    public static boolean isAppFactoryInstalled(PackageManager pm) {
        Intent i = new Intent();
        i.setData(Uri.parse("market://details?id=net.ixletro.android.appfactory"));
        return !CollectionUtils.isEmpty(pm.queryIntentActivities(i, 0));
    }

    /**
     * True only when both timestamps are known and equal, meaning the package has not been updated
     * since install, e.g. 1000 and 1000 gives true, 1000 and 2000 false, and an unknown package
     * reads 0 and gives false.
     */
    public static boolean hasNoUpdates(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = context.getPackageName();

        long ft = getFirstInstallTime(pm, packageName);
        long fu = getLastUpdateTime(pm, packageName);
        return ft != 0 &&
                fu != 0 &&
                ft == fu;
    }

    /**
     * Gives 0 for an unknown package, which hasNoUpdates treats as unknown.
     */
    public static long getLastUpdateTime(PackageManager pm, String packageName) {
        long result = 0;
        try {
            result = pm.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("MyPM", "gplut: unknown package: " + packageName);
        }
        return result;
    }

    public static long getFirstInstallTime(PackageManager pm, String packageName) {
        long result = 0;
        try {
            result = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("MyPM", "gpfit: unknown package: " + packageName);
        }
        return result;
    }

    /**
     * Returns the index of the first installed name in array order, or -1 when none is installed,
     * including for an empty array.
     */
    public static int firstInstalledIndex(PackageManager pm, String[] packageNames) {
        int index = -1;
        for(int ip=0; ip<packageNames.length; ip++) {
            if(isPackageInstalled(pm, packageNames[ip])) {
                index = ip;
                break;
            }
        }
        return index;
    }

    public static boolean isAnyInstalled(PackageManager pm, String[] packageNames) {
        return firstInstalledIndex(pm, packageNames) != -1;
    }


    /**
     * True when the system knows a permission with this name.
     */
    public static boolean isPermissionDefined(PackageManager pm, String permission) {
        try {
            pm.getPermissionInfo(permission, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasReceiver(PackageManager pm, Intent intent) {
        return !CollectionUtils.isEmpty(pm.queryBroadcastReceivers(intent, 0));
    }

    /**
     * Returns null rather than an empty list when nothing receives the broadcast; a package
     * appears once per matching receiver, so it can repeat.
     */
    public static ArrayList<String> defaultSmsPackages(PackageManager pm) {
        ArrayList<String> result = null;

        Intent i = new Intent("android.provider.Telephony.SMS_DELIVER");

        List<ResolveInfo> packageNames = pm.queryBroadcastReceivers(i, 0);
        if (!CollectionUtils.isEmpty(packageNames)) {
            result = new ArrayList<String>();

            for (ResolveInfo pi : packageNames) {
                if (pi.activityInfo.packageName != null)
                    result.add(pi.activityInfo.packageName);
                else
                    Logger.warn("MyPM", "getDefaultSMSPackageList: null package name");
            }
        }
        return result;
    }
}
