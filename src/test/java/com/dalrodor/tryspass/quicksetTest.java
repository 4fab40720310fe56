package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
}
