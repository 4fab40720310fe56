package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Process;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class appsutilTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        appsutil.PInfoCache.clear();
    }

    @After
    public void tearDown() {
        appsutil.PInfoCache.clear();
        appsutil.topActivityName = "";
    }

    private static ArrayList<String> names(ArrayList<appsutil.PInfo> apps) {
        ArrayList<String> names = new ArrayList<String>();
        for (appsutil.PInfo p : apps)
            names.add(p.pkgname);
        return names;
    }

    // the sensor is free (the service paused) when no authentication is pending
    private static boolean paused(ShadowFingerprintManager sensor) {
        try {
            sensor.authenticationFails();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    private static void bringToFront(hometouchaccessibilityservice a11y, String pkg, String activity) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(activity);
        a11y.onAccessibilityEvent(event);
    }

    @Test
    public void theExceptionListSetInApplistPausesTheServiceForThatAppOrActivity() {
        testapps.installLaunchable("com.example.game");
        testapps.installLaunchable("com.example.notes");
        context.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        ServiceController<hometouchservice> service = Robolectric.buildService(hometouchservice.class,
                new Intent(context, hometouchservice.class).putExtra("startScanFlag", "yes")).create().startCommand(0, 0);
        hometouchaccessibilityservice a11y = Robolectric.setupService(hometouchaccessibilityservice.class);

        ActivityController<applist> screen = Robolectric.buildActivity(applist.class).setup();
        ListView list = screen.get().findViewById(R.id.list);
        int game = names(appsutil.getInstalledApps(context, true, 0)).indexOf("com.example.game");
        list.getAdapter().getView(game, null, list).performClick();
        bringToFront(a11y, "com.example.game", "com.example.game.Main");
        assertTrue(paused(sensor));
        bringToFront(a11y, "com.example.notes", "com.example.notes.Main");
        assertFalse(paused(sensor));

        list.getAdapter().getView(game, null, list).performClick();
        list.getAdapter().getView(game, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        screen.pause();
        bringToFront(a11y, "com.example.game", "com.example.game.Other");
        assertFalse(paused(sensor));
        bringToFront(a11y, "com.example.game", "com.example.game.Main");
        assertTrue(paused(sensor));
        service.destroy();
    }

    @Test
    public void topPackagesAreTheRecentAppsMostRecentFirst() {
        testapps.installLaunchable("com.example.a");
        testapps.installLaunchable("com.example.b");
        testapps.installLaunchable("com.example.c");
        testapps.installLaunchable("com.example.home", testapps.filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT));
        testapps.install("com.example.hidden", testapps.filter(Intent.ACTION_VIEW));
        assertEquals("com.example.home", appsutil.getCurrentDefaultLauncherPackage(context));

        testapps.inFront("com.example.a", "com.example.b", "com.example.home", "com.example.c",
                "com.example.hidden", "com.example.a", context.getPackageName());
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.b", System.currentTimeMillis() - 500, UsageEvents.Event.ACTIVITY_PAUSED);

        ArrayList<appsutil.PInfo> switcher = appsutil.getTopPackages(context, true, 4, false);
        assertEquals(Arrays.asList("com.example.a", "com.example.c", "com.example.b"), names(switcher));
        assertEquals("com.example.c", switcher.get(1).lauchIntent.getComponent().getPackageName());
        assertEquals(Arrays.asList("com.example.a"), names(appsutil.getTopPackages(context, true, 1, true, true)));
        ArrayList<String> excluded = new ArrayList<String>(Arrays.asList("com.example.c"));
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), names(appsutil.getTopPackages(context, true, 3, excluded)));
    }

    @Test
    public void documentsOfTypesMimeTypeMapLacksFindTheirViewers() throws Exception {
        assertNull(MimeTypeMap.getSingleton().getMimeTypeFromExtension("fb2"));
        testapps.install("com.example.reader", testapps.viewer("application/x-fictionbook+xml"));

        ArrayList<appsutil.PInfo> apps = appsutil.getActivitiesForDocument(context, 20, "/sdcard/Books/Moby.FB2");

        assertEquals(Arrays.asList("com.example.reader"), names(apps));
        Intent open = apps.get(0).lauchIntent;
        assertEquals("application/x-fictionbook+xml", open.getType());
        assertEquals("com.example.reader.Main", open.getComponent().getClassName());
        assertEquals(0, appsutil.getMimeTypeModed("nosuchext").size());
    }
}
