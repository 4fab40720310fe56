package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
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
}
