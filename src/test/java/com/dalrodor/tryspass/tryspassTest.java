package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class tryspassTest {

    private tryspass launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(tryspass.class, launcher).setup().get();
    }

    @Test
    public void startShowsTheSavedTouchActions() {
        Context context = RuntimeEnvironment.getApplication();
        hometouchutil.setPrefInt(context, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexAssistant);
        hometouchutil.setPrefInt(context, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexCamera);

        tryspass activity = launch();

        assertTrue(((RadioButton) activity.findViewById(R.id.radioSingleActionAssistant)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radioSingleActionHome)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioLongActionCamera)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chkSingleUseVoice).getVisibility());
    }

    @Test
    public void actionsNeedingTheAccessibilityServiceFallBackWithoutIt() {
        Context context = RuntimeEnvironment.getApplication();
        hometouchutil.setPrefInt(context, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexBack);

        tryspass activity = launch();

        assertEquals(hometouchutil.prefKey.touchActionIndexHome, hometouchutil.getPrefInt(context, hometouchutil.prefKey.touchActionIndexInt, -1));
        RadioButton back = activity.findViewById(R.id.radioSingleActionBack);
        assertFalse(back.isEnabled());
        assertTrue(back.getText().toString().endsWith("*"));
    }

    @Test
    public void theSwitchStartsTheServiceScanning() {
        Context context = RuntimeEnvironment.getApplication();
        hometouchutil.setPrefBool(context, hometouchutil.prefKey.serviceOnBoolean, false);
        tryspass activity = launch();

        ((Switch) activity.findViewById(R.id.switchOn)).setChecked(true);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(hometouchservice.class.getName(), started.getComponent().getClassName());
        assertEquals("yes", started.getStringExtra("startScanFlag"));
        assertTrue(hometouchutil.getPrefBool(context, hometouchutil.prefKey.serviceOnBoolean, false));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItWasOn() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        hometouchutil.setPrefBool(context, hometouchutil.prefKey.serviceOnBoolean, true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("startScanFlag"));
    }
}
