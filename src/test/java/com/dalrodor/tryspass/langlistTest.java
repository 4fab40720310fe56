package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class langlistTest {

    @Test
    public void choosingALanguageShowsTheMainScreenInIt() {
        Context context = RuntimeEnvironment.getApplication();
        Configuration german = new Configuration(context.getResources().getConfiguration());
        german.setLocale(new Locale("de"));
        Resources de = context.createConfigurationContext(german).getResources();
        String english = context.getString(R.string.label_use_fp);

        ActivityController<langlist> controller = Robolectric.buildActivity(langlist.class).setup();
        ListView list = controller.get().findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Deutsche", ((TextView) row.findViewById(R.id.listText)).getText().toString());
        row.performClick();
        controller.pause();

        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(tryspass.class.getName(), back.getComponent().getClassName());
        tryspass activity = Robolectric.buildActivity(tryspass.class, back).setup().get();

        String label = ((CheckBox) activity.findViewById(R.id.chkFPUse)).getText().toString();
        assertEquals(de.getString(R.string.label_use_fp), label);
        assertNotEquals(english, label);
    }

    @Test
    public void choosingALanguageStopsTheServiceAndKeepsTheSensorTicked() {
        Context context = RuntimeEnvironment.getApplication();
        hometouchutil.setPrefBool(context, hometouchutil.prefKey.serviceOnBoolean, false);
        hometouchutil.setPrefBool(context, hometouchutil.prefKey.FPScanOnBoolean, true);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        tryspass main = Robolectric.buildActivity(tryspass.class, launcher).setup().get();
        ((Switch) main.findViewById(R.id.switchOn)).setChecked(true);

        main.findViewById(R.id.setLangBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        ActivityController<langlist> controller = Robolectric.buildActivity(langlist.class, chooser).setup();
        ListView list = controller.get().findViewById(R.id.list);
        list.getAdapter().getView(1, null, list).performClick();
        controller.pause();

        assertTrue(hometouchutil.getPrefBool(context, hometouchutil.prefKey.FPScanOnBoolean, false));
        assertFalse(hometouchutil.getPrefBool(context, hometouchutil.prefKey.serviceOnBoolean, true));
    }
}
