package com.dalrodor.tryspass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class quicksetTest {

    @After
    public void tearDown() {
        quickset.instance = null;
        quickset.smsIntent = null;
        quickset.telIntent = null;
        appsutil.currentSMSPackageName = "";
        appsutil.currentTelPackageName = "";
        appsutil.PInfoCache.clear();
    }

    private static void installSmsApp(String pkg) {
        IntentFilter sms = testapps.filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("sms");
        testapps.installLaunchable(pkg, sms);
    }

    @Test
    public void panelOpensWithoutMailBrowserOrCameraAppAndItsPickerChangesTheSmsApp() {
        Application app = RuntimeEnvironment.getApplication();
        installSmsApp("com.example.sms");
        installSmsApp("com.example.chat");

        quickset panel = Robolectric.buildActivity(quickset.class).setup().get();
        assertEquals(View.GONE, panel.findViewById(R.id.btnMail).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.btnBrowser).getVisibility());
        String first = appsutil.currentSMSPackageName;
        assertEquals(first, hometouchutil.getPrefString(app, hometouchutil.prefKey.currentSMSPackageName, ""));
        panel.findViewById(R.id.btnSMS).performLongClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals("sms", pick.getStringExtra("APP_TYPE"));

        apppick picker = Robolectric.buildActivity(apppick.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        int other = picker.mData.get(0).pkgname.equals(first) ? 1 : 0;
        grid.getAdapter().getView(other, null, grid).performClick();

        String chosen = picker.mData.get(other).pkgname;
        assertEquals(chosen, hometouchutil.getPrefString(app, hometouchutil.prefKey.currentSMSPackageName, ""));
        assertEquals(chosen, quickset.smsIntent.getComponent().getPackageName());
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void homeButtonClosesThePanelAndGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<hometouchservice> service = Robolectric.buildService(hometouchservice.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, hometouchservice.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).setComponentNameAndServiceForBindService(running.service, service.get().onBind(null));

        quickset panel = Robolectric.buildActivity(quickset.class).setup().get();
        shadowOf(getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        panel.findViewById(R.id.btnHome).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        service.destroy();
    }

    @Test
    public void anUninstalledAppOnACustomButtonLeavesThePanelOpeningAndTheButtonResettable() {
        Application app = RuntimeEnvironment.getApplication();
        testapps.installLaunchable("com.example.notes");
        Intent pick = new Intent(app, apppick.class).putExtra("APP_TYPE", "cusAppPackageBtn6");
        apppick picker = Robolectric.buildActivity(apppick.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.grid);
        for (int i = 0; i < picker.mData.size(); i++)
            if (picker.mData.get(i).pkgname.equals("com.example.notes"))
                grid.getAdapter().getView(i, null, grid).performClick();
        assertEquals("com.example.notes", hometouchutil.getPrefString(app, "cusAppPackageBtn6", ""));
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes");

        quickset panel = Robolectric.buildActivity(quickset.class).setup().get();
        View button = panel.findViewById(R.id.btnCalendar);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("", hometouchutil.getPrefString(app, "cusAppPackageBtn6", "unset"));
    }
}
