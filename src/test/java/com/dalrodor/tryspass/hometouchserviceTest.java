package com.dalrodor.tryspass;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class hometouchserviceTest {
    private Application app;
    private ShadowFingerprintManager sensor;
    private ServiceController<hometouchservice> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (hometouchservice.instance != null)
            controller.destroy();
        hometouchservice.tempExceptPackage = "";
        hometouchservice.tempExceptTill = 0;
        appsutil.topActivityName = "";
    }

    private void start() {
        Intent intent = new Intent(app, hometouchservice.class).putExtra("startScanFlag", "yes");
        controller = Robolectric.buildService(hometouchservice.class, intent).create().startCommand(0, 0);
    }

    // one sensor event every gapMs (default suppression and separation: 600 ms; long touch: more than 2 events)
    private void touch(int events, long gapMs) {
        for (int i = 0; i < events; i++) {
            if (i > 0)
                idle(gapMs);
            if (i % 2 == 0)
                sensor.authenticationFails();
            else
                sensor.authenticationSucceeds();
        }
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(Class<?> activity) {
        assertEquals(activity.getName(), nextActivity().getComponent().getClassName());
    }

    private void assertHomeStarted() {
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private ImageView screenButton() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v instanceof ImageView)
                return (ImageView) v;
        throw new AssertionError("no screen button");
    }

    @Test
    public void shortTouchRunsShortActionOnceTheTouchEnds() {
        start();
        assertEquals(app.getString(R.string.hometouch_ready),
                hometouchutil.getPrefString(app, hometouchutil.prefKey.fpServiceAvailablilityDescription, ""));
        touch(2, 300);
        idle(500);
        assertNull(nextActivity());
        idle(200);
        assertHomeStarted();
        assertNull(nextActivity());
    }

    @Test
    public void touchRestingPastThresholdRunsLongActionOnly() {
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexQuickset);
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexHome);
        start();
        touch(3, 300);
        idle(0);
        assertHomeStarted();
        touch(4, 300);
        idle(2000);
        assertNull(nextActivity());
    }

    @Test
    public void appSwitcherMovesOnShortTouchesAndOpensTheMarkedAppOnALongTouch() {
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher);
        for (String pkg : new String[]{"com.example.a", "com.example.b", "com.example.c"})
            testapps.installLaunchable(pkg);
        testapps.inFront("com.example.a", "com.example.b", "com.example.c");
        start();
        touch(3, 300);
        assertStarted(appswitch.class);
        appswitch switcher = Robolectric.buildActivity(appswitch.class).setup().get();
        assertEquals(1, switcher.currentAppIndex);
        idle(2000);

        touch(1, 0);
        idle(2000);
        assertEquals(2, switcher.currentAppIndex);
        assertNull(nextActivity());
        touch(3, 300);
        assertEquals("com.example.a", nextActivity().getComponent().getPackageName());
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void screenshotWaitsForTheChosenDelay() {
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexScreenShot);
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.screenShotDelayInt, 1);
        start();
        touch(1, 0);
        idle(5000);
        assertNull(nextActivity());
        idle(600);
        assertStarted(oscreenshot.class);
    }

    @Test
    public void calibrationReportsLongestGapToMainScreen() {
        start();
        ActivityController<tryspass> mainScreen = Robolectric.buildActivity(tryspass.class).setup();
        tryspass main = mainScreen.get();
        main.findViewById(R.id.btnCalibrate).performClick();
        while (nextActivity() != null) ;
        touch(6, 200);
        idle(380);
        touch(4, 200);
        // longest gap 380 ms -> suppression 500 ms, separation 600 ms
        assertEquals(500, ((TextView) main.findViewById(R.id.txtResultSuppression)).getTag());
        assertTrue(((TextView) main.findViewById(R.id.txtResultSeparation)).getText().toString().endsWith("=600"));
        idle(2000);
        assertNull(nextActivity());
        mainScreen.pause();
    }

    @Test
    public void pausedServiceIgnoresTouchesUntilResumed() {
        hometouchutil.setPrefBool(app, hometouchutil.prefKey.OBUseScreenButtonBoolean, true);
        start();
        hometouchservice.tryStopListening(true);
        screenButton().performClick();
        idle(2000);
        assertNull(nextActivity());
        // the sensor is free for the excepted app
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);

        hometouchservice.tempExceptPackage = "com.bank";
        hometouchservice.tempExceptTill = System.currentTimeMillis() + 60000;
        appsutil.topActivityName = "com.bank/.Main";
        hometouchservice.tryStartListening();
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);

        appsutil.topActivityName = "com.other/.Main";
        hometouchservice.tryStartListening();
        touch(1, 0);
        idle(2000);
        assertHomeStarted();
    }

    @Test
    public void stateTextTellsWhyTheSensorCannotBeUsed() {
        sensor.setHasEnrolledFingerprints(false);
        start();
        assertEquals(app.getString(R.string.fp_no_finger), hometouchutil.getPrefString(app, "serviceAvailablilityDescription", ""));
        controller.destroy();

        hometouchutil.setPrefInt(app, hometouchutil.prefKey.apiModeInt, 1);
        hometouchutil.setPrefBool(app, hometouchutil.prefKey.OBUseScreenButtonBoolean, true);
        start();
        assertEquals(app.getString(R.string.fp_samsung_api_unavailable), hometouchutil.getPrefString(app, "serviceAvailablilityDescription", ""));
        screenButton().performClick();
        idle(0);
        assertHomeStarted();
    }

    @Test
    public void screenButtonClickIsShortTouchAndLongClickIsLongTouch() {
        hometouchutil.setPrefBool(app, hometouchutil.prefKey.OBUseScreenButtonBoolean, true);
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexQuickset);
        start();
        ImageView button = screenButton();
        button.performClick();
        idle(0);
        assertHomeStarted();
        button.performLongClick();
        assertStarted(quickset.class);
    }

    @Test
    public void draggingScreenButtonMovesItAndKeepsItsPlace() {
        hometouchutil.setPrefBool(app, hometouchutil.prefKey.OBUseScreenButtonBoolean, true);
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.OBLastXInt, 30);
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.OBLastYInt, 40);
        hometouchutil.setPrefInt(app, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexHome);
        start();
        ImageView button = screenButton();
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 30, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 110, 60, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 110, 60, 0));
        idle(2000);
        assertEquals(130, hometouchutil.getPrefInt(app, hometouchutil.prefKey.OBLastXInt, 0));
        assertEquals(90, hometouchutil.getPrefInt(app, hometouchutil.prefKey.OBLastYInt, 0));
        assertNull(nextActivity());
    }

    private void broadcast(String action, String callState) {
        app.sendBroadcast(new Intent(action).putExtra(TelephonyManager.EXTRA_STATE, callState));
        idle(0);
    }

    @Test
    public void callsPauseTheServiceAsTheSwitchSaysAndTheScreenResumesOnlyItsOwnPause() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        Switch pauseOnCalls = Robolectric.buildActivity(tryspass.class).setup().get().findViewById(R.id.switchPauseOnCalls);
        while (nextActivity() != null) ;
        pauseOnCalls.setChecked(false);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        touch(1, 0);
        idle(2000);
        assertHomeStarted();

        pauseOnCalls.setChecked(true);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        broadcast(Intent.ACTION_SCREEN_OFF, null);
        broadcast(Intent.ACTION_SCREEN_ON, null);
        idle(2000);
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE);
        touch(1, 0);
        idle(2000);
        assertHomeStarted();

        // paused by the screen alone: the screen coming on resumes it
        broadcast(Intent.ACTION_SCREEN_OFF, null);
        broadcast(Intent.ACTION_SCREEN_ON, null);
        idle(2000);
        touch(1, 0);
        idle(2000);
        assertHomeStarted();
    }
}
