package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class permissioncheckserviceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private permissioncheckservice startWith(int wish) {
        hometouchutil.setPrefInt(app, "tempWishSetWaitForPermission", wish);
        permissioncheckservice.tryUpdateSettingPerPermission(app);
        assertEquals(permissioncheckservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return Robolectric.buildService(permissioncheckservice.class).create().startCommand(0, 1).get();
    }

    private void setCanWrite(boolean allowed) {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void galleryWishWaitsForStoragePermissionThenAppliesAndBringsTryspassBack() {
        permissioncheckservice service = startWith(8);
        idle(10_000);
        assertFalse(hometouchutil.getPrefBool(app, "screenShotPostToGallery", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        idle(600);
        assertTrue(hometouchutil.getPrefBool(app, "screenShotPostToGallery", false));
        assertEquals(-1, hometouchutil.getPrefInt(app, "tempWishSetWaitForPermission", -1));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(tryspass.class.getName(), back.getComponent().getClassName());
        assertEquals(8, back.getIntExtra("showView", -1));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void longTouchQuicksetWishAppliedOnWriteSettings() {
        setCanWrite(false);
        startWith(4);
        idle(3_000);
        assertEquals(0, hometouchutil.getPrefInt(app, "longTouchActionIndex", 0));
        setCanWrite(true);
        idle(600);
        assertEquals(hometouchutil.prefKey.longTouchActionIndexQuickset, hometouchutil.getPrefInt(app, "longTouchActionIndex", 0));
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("showView", -1));
    }

    @Test
    public void givesUpAfterTwoMinutes() {
        setCanWrite(false);
        permissioncheckservice service = startWith(3);
        idle(121_000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        setCanWrite(true);
        idle(5_000);
        assertEquals(0, hometouchutil.getPrefInt(app, "touchActionIndex", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stopsWhenThereIsNoWish() {
        permissioncheckservice service = Robolectric.buildService(permissioncheckservice.class).create().startCommand(0, 1).get();
        idle(600);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
