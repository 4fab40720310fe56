package com.dalrodor.tryspass;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

// Test helper: other apps on Robolectric's package manager, and their turns in front.
class testapps {

    // an installed app named after the end of pkg, whose activity pkg.Main answers the filters
    static void install(String pkg, IntentFilter... filters) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        for (IntentFilter filter : filters)
            pm.addIntentFilterForActivity(main, filter);
    }

    static void installLaunchable(String pkg, IntentFilter... more) {
        IntentFilter[] filters = Arrays.copyOf(more, more.length + 1);
        filters[more.length] = filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install(pkg, filters);
    }

    static IntentFilter filter(String action, String... categories) {
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories)
            filter.addCategory(category);
        return filter;
    }

    // a filter for viewing files of the given mime type
    static IntentFilter viewer(String mimeType) throws IntentFilter.MalformedMimeTypeException {
        IntentFilter filter = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType(mimeType);
        return filter;
    }

    // the packages came to the front one after the other, the last one most recently
    static void inFront(String... pkgs) {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        for (int i = 0; i < pkgs.length; i++)
            shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                    .addEvent(pkgs[i], now - 10000 + i * 1000, UsageEvents.Event.ACTIVITY_RESUMED);
    }
}
