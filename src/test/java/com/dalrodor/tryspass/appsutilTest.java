package com.dalrodor.tryspass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.MimeTypeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class appsutilTest {

    private Context context;
    private ShadowPackageManager pm;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        pm = shadowOf(context.getPackageManager());
        appsutil.PInfoCache.clear();
    }

    @After
    public void tearDown() {
        appsutil.PInfoCache.clear();
        appsutil.topActivityName = "";
    }

    // an installed app named label whose activity pkg.Main answers the filter
    private void install(String pkg, String label, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static IntentFilter filter(String action, String... categories) {
        IntentFilter f = new IntentFilter(action);
        for (String c : categories)
            f.addCategory(c);
        return f;
    }

    private void installLaunchable(String pkg, String label) {
        install(pkg, label, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
    }

    private static ArrayList<String> names(ArrayList<appsutil.PInfo> apps) {
        ArrayList<String> names = new ArrayList<String>();
        for (appsutil.PInfo p : apps)
            names.add(p.pkgname);
        return names;
    }

    @Test
    public void anExcludedPackageIsWhatApplistShowsAndTheServiceReads() {
        installLaunchable("com.example.game", "Game");
        installLaunchable("com.example.notes", "Notes");

        appsutil.setAppExclusive(context, "com.example.game", true);

        assertArrayEquals(new String[]{"com.example.game"}, appsutil.getExclusivePackageNames(context));
        for (appsutil.PInfo p : appsutil.getInstalledApps(context, true, 0))
            assertEquals(p.pkgname, p.pkgname.equals("com.example.game"), p.isExclusive);

        appsutil.setAppExclusive(context, "com.example.game", false);
        assertEquals(0, appsutil.getExclusivePackageNames(context).length);
    }

    @Test
    public void anExcludedActivityPausesOnlyThatActivity() {
        installLaunchable("com.example.game", "Game");
        String main = "com.example.game/com.example.game.Main";
        String[] all = appsutil.getAllActivityForPackage(context, "com.example.game", true);
        assertArrayEquals(new String[]{main}, all);

        appsutil.setActivityExclusive(context, all[0], true);

        assertTrue(appsutil.isActivityExclusive(context, main));
        assertFalse(appsutil.isActivityExclusive(context, "com.example.game/com.example.game.Other"));
        assertEquals(Arrays.asList(main), appsutil.getExclusiveActivitiesOfPackage(context, "com.example.game"));
        assertEquals(0, appsutil.getExclusiveActivitiesOfPackage(context, "com.example.gam").size());
        assertEquals(0, appsutil.getExclusivePackageNames(context).length);

        appsutil.setActivityExclusive(context, all[0], false);
        assertFalse(appsutil.isActivityExclusive(context, main));
    }

    @Test
    public void topPackagesAreTheRecentAppsMostRecentFirst() {
        installLaunchable("com.example.a", "A");
        installLaunchable("com.example.b", "B");
        installLaunchable("com.example.c", "C");
        installLaunchable("com.example.home", "Home");
        pm.addIntentFilterForActivity(new ComponentName("com.example.home", "com.example.home.Main"),
                filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT));
        install("com.example.hidden", "Hidden", filter(Intent.ACTION_VIEW));
        assertEquals("com.example.home", appsutil.getCurrentDefaultLauncherPackage(context));

        ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        String[] inFront = {"com.example.a", "com.example.b", "com.example.home", "com.example.c",
                "com.example.hidden", "com.example.a", context.getPackageName()};
        for (int i = 0; i < inFront.length; i++)
            usm.addEvent(inFront[i], now - 10000 + i * 1000, UsageEvents.Event.ACTIVITY_RESUMED);
        usm.addEvent("com.example.b", now - 500, UsageEvents.Event.ACTIVITY_PAUSED);

        ArrayList<appsutil.PInfo> switcher = appsutil.getTopPackages(context, true, 4, false);
        assertEquals(Arrays.asList("com.example.a", "com.example.c", "com.example.b"), names(switcher));
        assertEquals("com.example.c", switcher.get(1).lauchIntent.getComponent().getPackageName());
        assertEquals(Arrays.asList("com.example.a"), names(appsutil.getTopPackages(context, true, 1, true, true)));
        ArrayList<String> excluded = new ArrayList<String>(Arrays.asList("com.example.c"));
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), names(appsutil.getTopPackages(context, true, 3, excluded)));
    }

    @Test
    public void documentsOfTypesMimeTypeMapLacksFindTheirViewers() {
        assertNull(MimeTypeMap.getSingleton().getMimeTypeFromExtension("fb2"));
        IntentFilter viewer = filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        viewer.addDataScheme("file");
        try {
            viewer.addDataType("application/x-fictionbook+xml");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        install("com.example.reader", "Reader", viewer);

        ArrayList<appsutil.PInfo> apps = appsutil.getActivitiesForDocument(context, 20, "/sdcard/Books/Moby.FB2");

        assertEquals(Arrays.asList("com.example.reader"), names(apps));
        Intent open = apps.get(0).lauchIntent;
        assertEquals("application/x-fictionbook+xml", open.getType());
        assertEquals("com.example.reader.Main", open.getComponent().getClassName());
        assertEquals(0, appsutil.getMimeTypeModed("nosuchext").size());
    }
}
