package com.dalrodor.tryspass;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class appsutil {

    private static final String myPackage = "com.dalrodor.tryspass";

    public static String currentSMSPackageName = "";
    public static String currentEmailPackageName = "";
    public static String currentBrowserPackageName = "";
    public static String currentTelPackageName = "";
    public static String currentCameraPackageName = "";
    public static String topActivityName = "";

    public static HashMap<String, PInfo> PInfoCache = new HashMap<String, PInfo>();

    public static class PInfo {
        public String appname = "";
        public String pkgname = "";
        public Drawable icon;
        public Intent lauchIntent;
        public boolean isExclusive = false;
    }

    //region PInfo and app lists
    public static PInfo getPInfoFromCache(String pkg) {
        return PInfoCache.get(pkg);
    }

    public static void putPInfoToCache(Context context, PInfo p) {
        PInfoCache.put(p.pkgname, p);
    }

    public static PInfo getPInfoFromPackageName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        PInfo p = new PInfo();
        p.pkgname = pkg;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            p.appname = ai.loadLabel(pm).toString();
            p.icon = ai.loadIcon(pm);
            p.lauchIntent = pm.getLaunchIntentForPackage(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: the name alone, with no icon and no launch intent
        }
        return p;
    }

    // one PInfo per package that handles the intent; with open == null each with its launch intent,
    // else with a copy of open sent to the activity found
    private static ArrayList<PInfo> appsFor(Context context, Intent intent, int max, Intent open) {
        ArrayList<PInfo> apps = new ArrayList<PInfo>();
        HashSet<String> seen = new HashSet<String>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (max > 0 && apps.size() >= max)
                break;
            ActivityInfo a = ri.activityInfo;
            if (!seen.add(a.packageName))
                continue;
            PInfo p = getPInfoFromPackageName(context, a.packageName);
            if (p != null && open != null)
                p.lauchIntent = new Intent(open).setClassName(a.packageName, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (p != null && p.lauchIntent != null)
                apps.add(p);
        }
        return apps;
    }

    public static ArrayList<PInfo> getInstalledApps(Context context, boolean flag, int max) {
        ArrayList<PInfo> apps = appsFor(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0, null);
        Collections.sort(apps, new Comparator<PInfo>() {
            public int compare(PInfo a, PInfo b) {
                return a.appname.compareToIgnoreCase(b.appname);
            }
        });
        if (max > 0 && apps.size() > max)
            apps = new ArrayList<PInfo>(apps.subList(0, max));
        Set<String> exclusive = getSet(context, hometouchutil.prefKey.exceptionSetKeyPackages);
        for (PInfo p : apps)
            p.isExclusive = exclusive.contains(p.pkgname);
        return apps;
    }

    public static ArrayList<PInfo> getInstalledAppPerType(Context context, int max, String type) {
        Intent intent;
        if ("sms".equals(type)) intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        else if ("email".equals(type)) intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
        else if ("browser".equals(type)) intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http:"));
        else if ("tel".equals(type)) intent = new Intent(Intent.ACTION_DIAL);
        else if ("camera".equals(type)) intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        else return new ArrayList<PInfo>();
        ArrayList<PInfo> apps = appsFor(context, intent, max, null);
        for (PInfo p : apps)
            putPInfoToCache(context, p);
        return apps;
    }

    public static ArrayList<PInfo> getInstalledCalculators(Context context, int max) {
        return appsFor(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR), max, null);
    }

    public static ArrayList<PInfo> getActivitiesForDocument(Context context, int max, String path) {
        String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            ArrayList<String> types = getMimeTypeModed(ext);
            mimeType = types.size() > 0 ? types.get(0) : null;
        }
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), mimeType);
        return appsFor(context, open, max, open);
    }

    public static String getCurrentDefaultLauncherPackage(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return ri == null ? "" : ri.activityInfo.packageName;
    }

    // extension, then its mime types: what quickset uses when MimeTypeMap knows no type (older devices lack many)
    private static final String[] mimeTable = {
            "log text/plain", "ini text/plain", "conf text/plain", "properties text/plain", "nfo text/plain",
            "md text/markdown text/plain", "csv text/csv text/plain", "json application/json text/plain",
            "yaml application/yaml text/plain", "yml application/yaml text/plain", "rtf application/rtf text/rtf",
            "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "odt application/vnd.oasis.opendocument.text", "ods application/vnd.oasis.opendocument.spreadsheet",
            "epub application/epub+zip", "mobi application/x-mobipocket-ebook", "azw application/vnd.amazon.ebook",
            "fb2 application/x-fictionbook+xml text/xml", "gpx application/gpx+xml text/xml",
            "apk application/vnd.android.package-archive", "7z application/x-7z-compressed", "rar application/vnd.rar",
            "webp image/webp", "heic image/heic", "raw image/x-dcraw", "m4a audio/mp4 audio/mpeg",
            "opus audio/ogg", "flac audio/flac", "mkv video/x-matroska", "webm video/webm"
    };

    public static ArrayList<String> getMimeTypeModed(String ext) {
        ArrayList<String> types = new ArrayList<String>();
        for (String row : mimeTable) {
            String[] f = row.split(" ");
            if (f[0].equalsIgnoreCase(ext))
                types.addAll(Arrays.asList(f).subList(1, f.length));
        }
        return types;
    }
    //endregion

    //region Exception list
    private static Set<String> getSet(Context context, String key) {
        Set<String> set = hometouchutil.getPrefSetOfString(context, key);
        return set == null ? new HashSet<String>() : new HashSet<String>(set);
    }

    private static void setInSet(Context context, String key, String item, boolean in) {
        Set<String> set = getSet(context, key);
        if (in)
            set.add(item);
        else
            set.remove(item);
        hometouchutil.setPrefSetOfString(context, key, set);
    }

    public static void setAppExclusive(Context context, String pkg, boolean exclusive) {
        setInSet(context, hometouchutil.prefKey.exceptionSetKeyPackages, pkg, exclusive);
    }

    public static String[] getExclusivePackageNames(Context context) {
        return getSet(context, hometouchutil.prefKey.exceptionSetKeyPackages).toArray(new String[0]);
    }

    public static void setActivityExclusive(Context context, String activityName, boolean exclusive) {
        setInSet(context, hometouchutil.prefKey.exceptionSetKeyActivities, activityName, exclusive);
    }

    public static boolean isActivityExclusive(Context context, String activityName) {
        return getSet(context, hometouchutil.prefKey.exceptionSetKeyActivities).contains(activityName);
    }

    public static ArrayList<String> getExclusiveActivitiesOfPackage(Context context, String pkg) {
        ArrayList<String> activities = new ArrayList<String>();
        for (String name : getSet(context, hometouchutil.prefKey.exceptionSetKeyActivities))
            if (name.startsWith(pkg + "/"))
                activities.add(name);
        return activities;
    }

    public static String[] getAllActivityForPackage(Context context, String pkg, boolean flag) {
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
            if (activities == null || activities.length == 0)
                return null;
            String[] names = new String[activities.length];
            for (int i = 0; i < activities.length; i++)
                names[i] = pkg + "/" + activities[i].name;
            return names;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void logPackage(String pkg) {
    }
    //endregion

    //region Recent apps
    public static boolean isUSMRegistered(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static void registerUSMPermission(boolean register, Context context) {
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static ArrayList<PInfo> getTopPackages(Context context, boolean flag, int max, boolean flag2) {
        return getTopPackages(context, flag, max, new ArrayList<String>());
    }

    public static ArrayList<PInfo> getTopPackages(Context context, boolean flag, int max, boolean flag2, boolean flag3) {
        return getTopPackages(context, flag, max, new ArrayList<String>());
    }

    // the launchable apps most recently in front, most recent first, never this app nor the launcher
    public static ArrayList<PInfo> getTopPackages(Context context, boolean flag, int max, ArrayList<String> excluded) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 24 * 60 * 60 * 1000L, now);
        UsageEvents.Event e = new UsageEvents.Event();
        ArrayList<String> recent = new ArrayList<String>();
        while (events.hasNextEvent()) {
            events.getNextEvent(e);
            if (e.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                recent.remove(e.getPackageName());
                recent.add(0, e.getPackageName());
            }
        }
        String launcher = getCurrentDefaultLauncherPackage(context);
        ArrayList<PInfo> apps = new ArrayList<PInfo>();
        for (String pkg : recent) {
            if (apps.size() >= max)
                break;
            if (pkg.equals(myPackage) || pkg.equals(launcher) || excluded.contains(pkg))
                continue;
            PInfo p = getPInfoFromPackageName(context, pkg);
            if (p != null && p.lauchIntent != null)
                apps.add(p);
        }
        return apps;
    }
    //endregion

    //region Permissions
    public static boolean isWriteSettingPermitted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void registerWriteSettingPermission(boolean register, Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isDeviceAdminResigstered(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(new ComponentName(context, hometouchadminreceiver.class));
    }

    public static void registerDeviceAdmin(boolean register, Context context) {
        ComponentName admin = new ComponentName(context, hometouchadminreceiver.class);
        if (register) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                    .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.admin_description));
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(admin);
        }
    }
    //endregion

    //region Store
    public static void shareAppLink(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text) + "https://play.google.com/store/apps/details?id=" + myPackage);
        context.startActivity(Intent.createChooser(send, context.getString(R.string.app_name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void goToHomeTouchOnPlayStore(Context context) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackage)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (store.resolveActivity(context.getPackageManager()) == null)
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + myPackage));
        context.startActivity(store);
    }
    //endregion
}
