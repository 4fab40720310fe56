/*
 * Settings screen for the service in hometouchservice. It reads each option from hometouchutil
 * preferences into its widgets, writes every user change back, and usually calls
 * hometouchservice.tryFetchSetting afterwards. onCreate applies any saved language and binds the
 * views. onResume refreshes the service status and prefills appsutil.PInfoCache, then calls
 * populateControls, which first rewrites preferences whose permission is missing and then shows
 * them, and only after that calls assignListeners. Most listeners are static fields that reach the
 * live activity through the static instance; onResume sets it and onPause clears it before
 * finishing the activity, so those callbacks return early once the screen is gone. Choices that
 * need a permission show a dialog, store a code in tempWishSetWaitForPermission and hand off to
 * permissioncheckservice, and the action radio buttons are kept exclusive by hand from the stored
 * action index.
 */
package com.dalrodor.tryspass;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class tryspass extends Activity {

    /**
     * Result of isServiceRunning from the last onResume. The start switch shows "on" only when
     * this is true and the serviceOn preference is also true.
     */
    private boolean mServiceRunning = false;
    /**
     * One intent, reused for every startService and stopService call on hometouchservice. Extras
     * put on it, such as startScanFlag, stay on this object for every later start made from this
     * activity.
     */
    private Intent myServiceIntent = null;
    /**
     * Same array object as quickset.allColorsets, since only the reference is assigned. The grid
     * adapter, the theme preview and the quicksetTheme preference all index into it, so a stored
     * index must lie within its length.
     */
    quickset.colorSet[] allQuicksetColorsets = quickset.allColorsets;
    private Context mContext;
    /**
     * The activity that the static listeners, runnables and calibration callbacks act on. onCreate
     * and onResume set it; onPause and closetryspass clear it. A null value tells every static
     * callback to return without touching views.
     */
    private static tryspass instance;
    /**
     * True from the end of onResume until onPause, so other code can tell whether this screen is
     * in front.
     */
    public static boolean onTop;
    /**
     * Captured once per process, in the first onCreate, before any saved locale is applied. An
     * empty string means it has not been captured yet; because the field is static, later
     * activities keep the first value.
     */
    public static String originalSelectLanguage = "";
    /**
     * Switches the app's language at runtime. The new Locale becomes the JVM default, and a
     * Configuration carrying only that locale is applied to both the given context's resources and
     * the application context's resources.
     */
    public static void setLocale(Context base, String code, DisplayMetrics dm) {
        // Change locale
        Locale locale = new Locale(code);
        // Changing the default locale also affects Locale-dependent formatting elsewhere in the
        // process, not just resource lookup.
        Locale.setDefault(locale);
        Configuration cfg = new Configuration();
        cfg.locale = locale;
        // updateConfiguration takes the current DisplayMetrics, so the screen density and size
        // that resources use stay as they were.
        base.getResources().updateConfiguration(cfg, dm);
        // The application context is updated too, so strings loaded through it (for example by
        // static code or services) come out in the same language as this activity.
        base.getApplicationContext().getResources().updateConfiguration(cfg, dm);
    }

    /**
     * Runs before the first onResume. It saves the context, applies any saved language, inflates
     * activity_main and looks up every widget that the rest of the class uses.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and instance are set first, because the helpers called below and any static
        // listener firing during inflation read them.
        mContext = this;
        instance = this;
        myServiceIntent = new Intent(this, hometouchservice.class);
        // The prompt is read before setLocale runs, so it holds the text in the language in effect
        // when the process first shows this screen.
        if (originalSelectLanguage.equals(""))
            originalSelectLanguage = this.getResources().getString(R.string.prompt_select_language);
        // An empty currentLanguageCode means the user never picked a language, and the system
        // locale is left alone.
        String currentLangCode = hometouchutil.getPrefString(this, "currentLanguageCode","");
        if (!currentLangCode.equals("")) {
            setLocale(this, currentLangCode, getResources().getDisplayMetrics());
        }
        // The layout is inflated only after setLocale, so its strings resolve in the chosen
        // language; swapping these two steps would show the old language until the next
        // recreation.
        setContentView(R.layout.activity_main);

        // Every widget is looked up once here. populateControls, assignListeners and the static
        // listeners all dereference these fields without null checks, so each id used below must
        // exist in activity_main.
        shareAppBtn = (ImageButton)findViewById(R.id.shareAppBtn);
        rateAppBtn = (ImageButton)findViewById(R.id.rateAppBtn);
        uninstallAppBtn = (ImageButton)findViewById(R.id.uninstallAppBtn);
        setLangButton = (ImageButton)findViewById(R.id.setLangBtn);
        startSwitch = (Switch) findViewById(R.id.switchOn);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        txtViewAPIMode = (TextView) findViewById(R.id.txtViewAPIMode);
        txtViewSwitchAPIMode = (TextView) findViewById(R.id.txtViewSwitchAPIMode);
        txtEnableAccessibilityService = (TextView) findViewById(R.id.txtEnableAccessibilityService);
        chkOBUse = (CheckBox) findViewById(R.id.chkOBUse);
        chkFPUse = (CheckBox) findViewById(R.id.chkFPUse);
        numAppsToSwitchPad = (LinearLayout) findViewById(R.id.numOfAppsToSwitchPad);
        seekBarNumAppsToSwitch = (SeekBar) findViewById(R.id.seekBarNumOfAppsToSwitch);
        txtViewNumOfAppsToSwitch = (TextView) findViewById(R.id.txtViewNumOfAppsToSwitch);
        txtViewDelayRestartAfterScreenOn = (TextView) findViewById(R.id.txtDelayRestartAfterScreenOn);
        txtViewShortTouchSeparationTime = (TextView) findViewById(R.id.txtShortTouchSeparationTime);
        txtViewShortTouchSuppressionTime = (TextView) findViewById(R.id.txtShortTouchSuppressionTime);
        txtViewCapture = (TextView) findViewById(R.id.txtViewCaptures);
        txtClearCapture = (TextView) findViewById(R.id.txtClearCaptures);
        txtViewLabelScreenShotDelay = (TextView) findViewById(R.id.txtViewLabelScreenshotDelay);
        txtTranslationContribution = (TextView) findViewById(R.id.txtTranslationContribution);
        txtHomeTouchLimitation = (TextView) findViewById(R.id.txtHomeTouchLimitation);
        txtPrivacyPolicy = (TextView) findViewById(R.id.txtPrivacyPolicy);
        radioSingleActionHome = (RadioButton) findViewById(R.id.radioSingleActionHome);
        radioSingleActionDonothing = (RadioButton) findViewById(R.id.radioSingleActionDoNothing);
        radioSingleActionQuickset = (RadioButton) findViewById(R.id.radioSingleActionQuickset);
        radioSingleActionScreenOff = (RadioButton) findViewById(R.id.radioSingleActionScreenOff);
        radioSingleActionScreenShot = (RadioButton) findViewById(R.id.radioSingleActionScreenShot);
        radioSingleActionBack = (RadioButton) findViewById(R.id.radioSingleActionBack);
        radioSingleActionNotification = (RadioButton) findViewById(R.id.radioSingleActionNotification);
        radioSingleActionQuickSetting = (RadioButton) findViewById(R.id.radioSingleActionQuickSetting);
        radioSingleActionPowerMenu = (RadioButton) findViewById(R.id.radioSingleActionPowerMenu);
        radioSingleActionRecentApps = (RadioButton) findViewById(R.id.radioSingleActionRecentApps);
        radioSingleActionAssistant = (RadioButton) findViewById(R.id.radioSingleActionAssistant);
        chkSingleUseVoiceAssistant = (CheckBox) findViewById(R.id.chkSingleUseVoice);
        radioSingleSoundOff = (RadioButton) findViewById(R.id.radioSingleSoundOff);
        radioSingleSound1 = (RadioButton) findViewById(R.id.radioSingleSound1);
        radioSingleSound2 = (RadioButton) findViewById(R.id.radioSingleSound2);
        singleVibrateSwitch = (Switch) findViewById(R.id.switchSingleVibrate);
        seekBarSingleTouchVibrateIntensity = (SeekBar) findViewById(R.id.seekBarSingleTouchVibrateIntensity);
        singleTouchVibratePad = (LinearLayout) findViewById(R.id.singleTouchVibratePad);
        txtShortVibrationDuration = (TextView) findViewById(R.id.txtShortVibrationDuration);
        longVibrateSwitch = (Switch) findViewById(R.id.switchLongTouchVibrate);
        seekBarLongTouchVibrateIntensity = (SeekBar) findViewById(R.id.seekBarLongTouchVibrateIntensity);
        longTouchVibratePad = (LinearLayout) findViewById(R.id.longTouchVibratePad);
        txtLongVibrationDuration = (TextView) findViewById(R.id.txtLongVibrationDuration);
        gvQuicksetTheme = (GridView) findViewById(R.id.gridQuicksetTheme);
        showRecentAppOnQuicksetSwitch = (Switch) findViewById(R.id.switchShowRecentAppOnQuickset);
        showBasicAppOnQuicksetSwitch = (Switch) findViewById(R.id.switchShowBasicAppOnQuickset);
        showScreenBrightnessOnQuicksetSwitch = (Switch) findViewById(R.id.switchShowScreenBrightnessOnQuickset);
        showDisplayTimeoutOnQuicksetSwitch = (Switch) findViewById(R.id.switchShowDisplayTimeoutOnQuickset);
        seekBarSingleTouchSeparation = (SeekBar) findViewById(R.id.seekBarShortTouchSeparation);
        seekBarSingleTouchSuppression = (SeekBar) findViewById(R.id.seekBarShortTouchSuppression);
        seekBarDelayRestartAfterScreenOn = (SeekBar) findViewById(R.id.seekBarDelayRestartAfterScreenOn);
        seekBarScreenShotDelay = (SeekBar) findViewById(R.id.seekBarScreenshotDelay);
        radioLongActionDonothing = (RadioButton) findViewById(R.id.radioLongActionDonothing);
        radioLongActionHome = (RadioButton) findViewById(R.id.radioLongActionHome);
        radioLongActionScreenOff = (RadioButton) findViewById(R.id.radioLongActionScreenOff);
        radioLongActionQuickset = (RadioButton) findViewById(R.id.radioLongActionQuickset);
        radioLongActionSwitchApp = (RadioButton) findViewById(R.id.radioLongActionSwitchApp);
        radioLongActionAppSwitcher = (RadioButton) findViewById(R.id.radioLongActionAppSwitcher);
        radioLongActionCamera = (RadioButton) findViewById(R.id.radioLongActionCamera);
        radioLongActionNotification = (RadioButton) findViewById(R.id.radioLongActionNotification);
        radioLongActionQuickSetting = (RadioButton) findViewById(R.id.radioLongActionQuickSetting);
        radioLongActionPowerMenu = (RadioButton) findViewById(R.id.radioLongActionPowerMenu);
        radioLongActionRecentApps = (RadioButton) findViewById(R.id.radioLongActionRecentApps);
        radioLongActionScreenShot = (RadioButton) findViewById(R.id.radioLongActionScreenShot);
        radioLongActionAssistant = (RadioButton) findViewById(R.id.radioLongActionAssistant);
        seekBarLongTouchDelay = (SeekBar) findViewById(R.id.seekBarLongTouchDelay);
        screenOffVibrateSwitch = (Switch) findViewById(R.id.switchScreenOffVibrate);
        seekBarScreenOffVibrateIntensity = (SeekBar)findViewById(R.id.seekBarScreenOffVibrateIntensity);
        screenOffVibratePad = (LinearLayout) findViewById(R.id.screenOffVibratePad);
        showIconSwitch = (Switch) findViewById(R.id.switchShowIcon);
        chkNonStaticAppSwitcher = (CheckBox) findViewById(R.id.chkNonStaticAppSwitcher);
        screenShotPostToGallerySwitch = (Switch)findViewById(R.id.switchScreenShotPostToGallery);
        screenOffLockSwitch = (Switch) findViewById(R.id.switchScreenOffLock);
        pauseOnCallsSwitch = (Switch) findViewById(R.id.switchPauseOnCalls);
        chkUseVoiceAssistant = (CheckBox) findViewById(R.id.chkUseVoice);
        chkLongTouchDonothingIgnoreShortTouch = (CheckBox) findViewById(R.id.chkIgnoreShortTouch);
        txtScreenOffVibrationDuration = (TextView) findViewById(R.id.txtScreenOffVibrationDuration);
        longTouchHeader = (TextView) findViewById(R.id.longTouchHeader);
        longTouchPad = (LinearLayout) findViewById(R.id.longTouchPad);
        shortTouchHeader = (TextView) findViewById(R.id.shortTouchHeader);
        shortTouchPad = (LinearLayout) findViewById(R.id.shortTouchPad);
        quicksetHeader = (TextView) findViewById(R.id.quicksetHeader);
        quicksetPad = (LinearLayout) findViewById(R.id.quicksetPad);
        otherHeader = (TextView) findViewById(R.id.otherHeader);
        otherPad = (LinearLayout) findViewById(R.id.otherPad);
        fullWidthQuickset = (Switch) findViewById(R.id.switchFullWidthQuickset);
        quicksetLayout = (LinearLayout) findViewById(R.id.layoutVerticalControl);
        btnCalibrate = (Button) findViewById(R.id.btnCalibrate);
        calibrateTextsPad = (LinearLayout) findViewById(R.id.calibrateTextsPad);
        calibrateButtonsPad = (LinearLayout) findViewById(R.id.calibrateButtonsPad);
        txtPromptCalibration = (TextView) findViewById(R.id.txtPromptCalibration);
        txtResultSuppression = (TextView) findViewById(R.id.txtResultSuppression);
        txtResultSeparation = (TextView) findViewById(R.id.txtResultSeparation);
        btnSaveCalibrationResult = (Button) findViewById(R.id.btnSaveResult);
        btnCancelCalibrationResult = (Button) findViewById(R.id.btnCancel);
        btnRestartCalibration = (Button) findViewById(R.id.btnRestartCalibration);
    }

    /**
     * Long.MIN_VALUE until the first resume. After that it holds the System.currentTimeMillis
     * value of the latest onResume, in a public static field that other classes can read.
     */
    public static long lastTimeUsed = Long.MIN_VALUE;
    /**
     * Refreshes everything visible each time the screen comes forward. Because onPause finishes
     * the activity, this normally runs once per activity, right after onCreate.
     */
    protected void onResume() {
        super.onResume();
        // instance is set again here because onPause clears it; the static listeners need it from
        // now on.
        instance = this;
        lastTimeUsed = System.currentTimeMillis();
        // Hides loadingPanel, which exceptionLayout_OC makes visible just before it starts
        // applist.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // The cache is filled only when it exists and is empty. A null cache skips prefilling, and
        // a non-empty one means an earlier screen in this process already filled it.
        if (appsutil.PInfoCache != null && appsutil.PInfoCache.size() == 0) {
            // Asks appsutil for up to 10 installed apps for each of the types sms, browser, email,
            // tel and camera.
            appsutil.getInstalledAppPerType(this, 10, "sms"); //prepare message app also
            appsutil.getInstalledAppPerType(this, 10, "browser");
            appsutil.getInstalledAppPerType(this, 10, "email");
            appsutil.getInstalledAppPerType(this, 10, "tel");
            appsutil.getInstalledAppPerType(this, 10, "camera");
            // Finds the activity that handles the system settings action. It is cached under
            // "settings" only if an activity resolved and appsutil could build a launch intent for
            // its package.
            Intent setting = new Intent(Settings.ACTION_SETTINGS);
            ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(setting, 0);
            if (resolveInfo!=null) {
                appsutil.PInfo pInfo = appsutil.getPInfoFromPackageName(instance, resolveInfo.activityInfo.packageName);
                if (pInfo != null && pInfo.lauchIntent != null) {
                    appsutil.PInfoCache.put("settings", pInfo);
                }
            }
            //get calendar app
            Intent calendar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
            // Same pattern for the calendar category: no resolving activity, or no launch intent,
            // leaves the "calendar" key absent.
            resolveInfo = this.getPackageManager().resolveActivity(calendar,0);
            if (resolveInfo!=null) {
                appsutil.PInfo pInfo = appsutil.getPInfoFromPackageName(instance, resolveInfo.activityInfo.packageName);
                if (pInfo != null && pInfo.lauchIntent != null) {
                    appsutil.PInfoCache.put("calendar", pInfo);
                }
            }
        }
        // serviceOn defaults to true, so a fresh install counts as "on" as soon as the service
        // process is actually running.
        boolean isServiceOn = (hometouchutil.getPrefBool(mContext, "serviceOn", true));
        mServiceRunning = isServiceRunning(hometouchservice.class);
        // Running state: the switch is checked, the status text comes from
        // serviceAvailablilityDescription with the app name as fallback, the API-mode switch is
        // hidden, and the input checkboxes are locked.
        if (mServiceRunning && isServiceOn) {
            startSwitch.setChecked(true);
            String statusText = hometouchutil.getPrefString(instance, "serviceAvailablilityDescription", this.getString(R.string.app_name));
            statusTextView.setText(statusText);
            txtViewSwitchAPIMode.setVisibility(View.GONE);
            // chkOBUse and chkFPUse can only be changed while the service is stopped;
            // startSwitch_OCC locks and unlocks them in the same way.
            chkOBUse.setEnabled(false);
            chkFPUse.setEnabled(false);
            btnCalibrate.setVisibility(View.VISIBLE);
            calibrateButtonsPad.setVisibility(View.VISIBLE);
        }
        else {
            // Stopped state. The API-mode switch link appears only on Android M or later, and the
            // calibration controls are hidden because calibration needs the running service.
            startSwitch.setChecked(false);
            statusTextView.setText(this.getString(R.string.label_fp_use));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txtViewSwitchAPIMode.setVisibility(View.VISIBLE);
            }
            chkOBUse.setEnabled(true);
            chkFPUse.setEnabled(true);
            btnCalibrate.setVisibility(View.GONE);
            calibrateButtonsPad.setVisibility(View.GONE);
        }
        // scanOn defaults to true. It shows or hides fingerprintPad, matching what chkUseFP_OCC
        // does later.
        boolean scanOn = hometouchutil.getPrefBool(this, "scanOn", true);
        findViewById(R.id.fingerprintPad).setVisibility(scanOn ? View.VISIBLE : View.GONE);
        // Values are restored before listeners are attached, so restoring checked states and
        // progress on this pass does not write preferences back or open permission dialogs.
        populateControls();
        assignListeners();
        // onTop is set only after the view state is complete.
        onTop = true;
        // The optional showView extra opens one settings pad and scrolls to one control. Values 1
        // to 9 pick the target; the default -1, or any other value, does nothing.
        int showViewIndex = this.getIntent().getIntExtra("showView", -1);
        switch (showViewIndex) {
            case 1:
                longTouchPad.setVisibility(View.VISIBLE);
                // requestChildFocus on the control's parent passes up the view tree, and the
                // enclosing ScrollView scrolls so the control is visible inside the pad that was
                // just opened.
                radioLongActionQuickSetting.getParent().requestChildFocus(radioLongActionQuickSetting, radioLongActionQuickSetting);
                break;
            case 2:
                longTouchPad.setVisibility(View.VISIBLE);
                seekBarLongTouchDelay.getParent().requestChildFocus(seekBarLongTouchDelay, seekBarLongTouchDelay);
                break;
            case 3:
                longTouchPad.setVisibility(View.VISIBLE);
                radioLongActionQuickset.getParent().requestChildFocus(radioLongActionQuickset, radioLongActionQuickset);
                break;
            case 4:
                shortTouchPad.setVisibility(View.VISIBLE);
                radioSingleActionBack.getParent().requestChildFocus(radioSingleActionBack, radioSingleActionBack);
                break;
            case 5:
                longTouchPad.setVisibility(View.VISIBLE);
                radioLongActionNotification.getParent().requestChildFocus(radioLongActionNotification, radioLongActionNotification);
                break;
            case 6:
                quicksetPad.setVisibility(View.VISIBLE);
                showScreenBrightnessOnQuicksetSwitch.getParent().requestChildFocus(showScreenBrightnessOnQuicksetSwitch, showScreenBrightnessOnQuicksetSwitch);
                break;
            case 7:
                shortTouchPad.setVisibility(View.VISIBLE);
                radioSingleActionQuickSetting.getParent().requestChildFocus(radioSingleActionQuickSetting, radioSingleActionQuickSetting);
                break;
            case 8:
                otherPad.setVisibility(View.VISIBLE);
                screenShotPostToGallerySwitch.getParent().requestChildFocus(screenShotPostToGallerySwitch, screenShotPostToGallerySwitch);
                break;
            case 9:
                otherPad.setVisibility(View.VISIBLE);
                rateAppBtn.getParent().requestChildFocus(rateAppBtn, rateAppBtn);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends any calibration, clears the static instance so that pending
        // runnables and static listeners become no-ops, and finishes the activity.
        super.onPause();
        // stopCalibrate is called only when the service object exists; calibration state is owned
        // by hometouchservice.
        if (hometouchservice.instance!=null)
            hometouchservice.instance.stopCalibrate();
        // After this line, any delayed status runnable or dialog button that fires returns early
        // instead of updating views of a finished activity.
        instance = null;
        onTop = false;
        // Finishing on pause means the screen never stays in the back stack. Returning from
        // langlist, applist, settings or a permission screen builds a fresh activity through
        // onCreate.
        this.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Reconciles stored choices with current permissions and API level, then shows every
     * preference in its widget. Preference rewrites happen before any widget is set, so each
     * control shows the corrected value.
     */
    private void populateControls() {
        // Each flag below is true when the permission or feature is present. The "no...Needed"
        // names mean "already granted".
        final int API_VERSION = android.os.Build.VERSION.SDK_INT;
        boolean sdkSupportScreenShot = API_VERSION >= Build.VERSION_CODES.LOLLIPOP;
        boolean isAccessibilityServiceEnabled = hometouchaccessibilityservice.isHomeTouchAccessibilityServiceEnabled(mContext);
        boolean noUSMNeeded = appsutil.isUSMRegistered(mContext);
        boolean noWriteSettingPermissionNeeded = appsutil.isWriteSettingPermitted(mContext);
        boolean noDeviceAdminPermissionNeeded = appsutil.isDeviceAdminResigstered(mContext);
        // Screenshots need Lollipop or later. On older releases a stored screenshot action falls
        // back to Home for the short touch and to do-nothing for the long touch, and both
        // screenshot choices and their panels are hidden.
        if (!sdkSupportScreenShot) {
            if (hometouchutil.getPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexDonothing) == hometouchutil.prefKey.touchActionIndexScreenShot)
                hometouchutil.setPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
            if (hometouchutil.getPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing) == hometouchutil.prefKey.longTouchActionIndexScreenShot)
                hometouchutil.setPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            radioSingleActionScreenShot.setEnabled(false);
            radioSingleActionScreenShot.setVisibility(View.GONE);
            this.findViewById(R.id.singleScreenshotPad).setVisibility(View.GONE);
            this.findViewById(R.id.viewSingleActionScreenshot).setVisibility(View.GONE);
            radioLongActionScreenShot.setEnabled(false);
            radioLongActionScreenShot.setVisibility(View.GONE);
            this.findViewById(R.id.longScreenshotPad).setVisibility(View.GONE);
            this.findViewById(R.id.viewLongActionScreenshot).setVisibility(View.GONE);
        }
        // Without usage-stats access (isUSMRegistered false), the long-touch "switch to last app"
        // and "app switcher" actions fall back to do-nothing, and showRecentAppOnQuickset is
        // forced off.
        if (!noUSMNeeded) {
            int touchTaskIndex = hometouchutil.getPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            switch (touchTaskIndex) {
                case hometouchutil.prefKey.longTouchActionIndexSwitchLastApp:
                case hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher:
                    hometouchutil.setPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                    break;
            }
            hometouchutil.setPrefBool(mContext, "showRecentAppOnQuickset", false);
        }
        // Without write-settings permission, a short-touch Quickset or ScreenOff choice becomes
        // Quicksetting, and a long-touch ScreenOff or Quickset choice becomes do-nothing. In both
        // cases the choice is kept when screenOffLock is on.
        if (!noWriteSettingPermissionNeeded) {
            int touchTaskIndex = hometouchutil.getPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
            switch (touchTaskIndex) {
                case hometouchutil.prefKey.touchActionIndexQuickset:
                case hometouchutil.prefKey.touchActionIndexScreenOff:
                    // screenOffLock on means screen-off goes through the device-admin path, so
                    // these choices survive the missing write permission here. The device-admin
                    // block below checks them again.
                    boolean isScreenLockON = hometouchutil.getPrefBool(mContext, "screenOffLock",false);
                    if (!isScreenLockON)
                        hometouchutil.setPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexQuicksetting);
                    break;
            }
            touchTaskIndex = hometouchutil.getPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            if (touchTaskIndex == hometouchutil.prefKey.longTouchActionIndexScreenOff || touchTaskIndex == hometouchutil.prefKey.longTouchActionIndexQuickset) {
                boolean isScreenLockON = hometouchutil.getPrefBool(mContext, "screenOffLock",false);
                if (!isScreenLockON)
                    hometouchutil.setPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            }
        }
        // Without device admin, ScreenOff is reset only when write-settings is also missing. For
        // example, with screenOffLock on and neither permission granted, the block above keeps
        // short ScreenOff and this block turns it into Quicksetting.
        if (!noDeviceAdminPermissionNeeded) {
            int touchTaskIndex = hometouchutil.getPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
            if (touchTaskIndex == hometouchutil.prefKey.touchActionIndexScreenOff && !noWriteSettingPermissionNeeded) {
                hometouchutil.setPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexQuicksetting);
            }
            touchTaskIndex = hometouchutil.getPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            if (touchTaskIndex == hometouchutil.prefKey.longTouchActionIndexScreenOff && !noWriteSettingPermissionNeeded) {
                hometouchutil.setPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            }
        }
        // Without the accessibility service, the short-touch Back, Notification, Quicksetting,
        // PowerMenu and RecentApps choices fall back to Home, and the matching long-touch choices
        // fall back to do-nothing. Since this runs last, a value the earlier blocks changed to
        // Quicksetting ends up as Home.
        if (!isAccessibilityServiceEnabled) {
            int touchTaskIndex = hometouchutil.getPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
            switch (touchTaskIndex) {
                case hometouchutil.prefKey.touchActionIndexBack:
                case hometouchutil.prefKey.touchActionIndexNotification:
                case hometouchutil.prefKey.touchActionIndexQuicksetting:
                case hometouchutil.prefKey.touchActionIndexPowerMenu:
                case hometouchutil.prefKey.touchActionIndexRecentApps:
                    hometouchutil.setPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
                    break;
            }
            touchTaskIndex = hometouchutil.getPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
            switch (touchTaskIndex) {
                case hometouchutil.prefKey.longTouchActionIndexNotification:
                case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                    hometouchutil.setPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                    break;
            }
            // The toggle reads "turn on", the prompt panel and extra labels are shown, and every
            // radio that needs the accessibility service is disabled so it cannot be chosen.
            txtEnableAccessibilityService.setText(R.string.label_turn_on);
            this.findViewById(R.id.HTASPromptPanel).setVisibility(View.VISIBLE);
            radioSingleActionBack.setEnabled(false);
            radioSingleActionNotification.setEnabled(false);
            radioSingleActionQuickSetting.setEnabled(false);
            radioSingleActionPowerMenu.setEnabled(false);
            radioSingleActionRecentApps.setEnabled(false);
            radioLongActionNotification.setEnabled(false);
            radioLongActionQuickSetting.setEnabled(false);
            radioLongActionPowerMenu.setEnabled(false);
            radioLongActionRecentApps.setEnabled(false);

            this.findViewById(R.id.layoutHomeTouchAccessibility).setVisibility(View.VISIBLE);
            this.findViewById(R.id.txtViewHTSLabel_more).setVisibility(View.VISIBLE);
        }
        else {
            // With the service enabled, the prompt panels are hidden and each
            // accessibility-dependent label loses one trailing asterisk through cutEndStar.
            txtEnableAccessibilityService.setText(R.string.label_turn_off);
            this.findViewById(R.id.HTASPromptPanel).setVisibility(View.GONE);
            this.findViewById(R.id.layoutHomeTouchAccessibility).setVisibility(View.GONE);
            this.findViewById(R.id.txtViewHTSLabel_more).setVisibility(View.GONE);
            // Labels are read back from the widgets, so each activity instance strips the asterisk
            // of its own freshly inflated text.
            radioLongActionRecentApps.setText(cutEndStar(radioLongActionRecentApps.getText().toString()));
            radioLongActionQuickSetting.setText(cutEndStar(radioLongActionQuickSetting.getText().toString()));
            radioLongActionPowerMenu.setText(cutEndStar(radioLongActionPowerMenu.getText().toString()));
            radioLongActionNotification.setText(cutEndStar(radioLongActionNotification.getText().toString()));

            radioSingleActionBack.setText(cutEndStar(radioSingleActionBack.getText().toString()));
            radioSingleActionNotification.setText(cutEndStar(radioSingleActionNotification.getText().toString()));
            radioSingleActionQuickSetting.setText(cutEndStar(radioSingleActionQuickSetting.getText().toString()));
            radioSingleActionPowerMenu.setText(cutEndStar(radioSingleActionPowerMenu.getText().toString()));
            radioSingleActionRecentApps.setText(cutEndStar(radioSingleActionRecentApps.getText().toString()));
        }
        //get settings
        hometouchservice.tryFetchSetting();
        // Checks the radio matching the stored short-touch action, with Home as the default. A
        // value matching no case leaves every radio unchecked.
        switch(hometouchutil.getPrefInt(mContext, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome)) {
            case hometouchutil.prefKey.touchActionIndexDonothing:
                radioSingleActionDonothing.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexHome:
                radioSingleActionHome.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexQuickset:
                radioSingleActionQuickset.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexScreenOff:
                radioSingleActionScreenOff.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexBack:
                radioSingleActionBack.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexNotification:
                radioSingleActionNotification.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexQuicksetting:
                radioSingleActionQuickSetting.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexPowerMenu:
                radioSingleActionPowerMenu.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexRecentApps:
                radioSingleActionRecentApps.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexScreenShot:
                radioSingleActionScreenShot.setChecked(true);
                break;
            case hometouchutil.prefKey.touchActionIndexAssistant:
                radioSingleActionAssistant.setChecked(true);
                break;
        }

        // Off and Sound1 have their own radios. Any other stored value, not just Sound2, checks
        // the Sound2 radio.
        switch (hometouchutil.getPrefInt(mContext, "touchSoundIndexInt", hometouchutil.prefKey.touchSoundIndexOff)) {
            case hometouchutil.prefKey.touchSoundIndexOff:
                radioSingleSoundOff.setChecked(true);
                break;
            case hometouchutil.prefKey.touchSoundIndexSound1:
                radioSingleSound1.setChecked(true);
                break;
            default:
                radioSingleSound2.setChecked(true);
                break;
        }

        // The three vibration panels each show progress times 5 as milliseconds. The short-touch
        // default of 20 displays "100 ms", and the bar is enabled and its panel shown only while
        // its switch is on.
        singleVibrateSwitch.setChecked(hometouchutil.getPrefBool(mContext, "vibrateOnTouch",false));
        seekBarSingleTouchVibrateIntensity.setProgress(hometouchutil.getPrefInt(mContext,"touchVibrateDuration",20));
        seekBarSingleTouchVibrateIntensity.setEnabled(singleVibrateSwitch.isChecked());
        singleTouchVibratePad.setVisibility(singleVibrateSwitch.isChecked() ? View.VISIBLE : View.GONE);
        txtShortVibrationDuration.setText(getResources().getString(R.string.vibrate_intensity)+ ": " + (seekBarSingleTouchVibrateIntensity.getProgress()*5) + " ms");

        longVibrateSwitch.setChecked(hometouchutil.getPrefBool(mContext, "vibrateOnLongTouch",false));
        // The long-touch default progress of 100 displays 500 ms. Here the label is set before the
        // enabled state; the result is the same as the short-touch order.
        seekBarLongTouchVibrateIntensity.setProgress(hometouchutil.getPrefInt(mContext,"longTouchVibrateDuration",100));
        txtLongVibrationDuration.setText(getResources().getString(R.string.vibrate_intensity)+ ": " + (seekBarLongTouchVibrateIntensity.getProgress()*5) + " ms");
        seekBarLongTouchVibrateIntensity.setEnabled(longVibrateSwitch.isChecked());
        longTouchVibratePad.setVisibility(longVibrateSwitch.isChecked() ? View.VISIBLE : View.GONE);

        // Checks the radio for the stored long-touch action, with do-nothing as the default. An
        // unmatched value leaves this group unchecked.
        switch (hometouchutil.getPrefInt(mContext, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing)) {
            case hometouchutil.prefKey.longTouchActionIndexDonothing:
                radioLongActionDonothing.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexScreenOff:
                radioLongActionScreenOff.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexCamera:
                radioLongActionCamera.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexSwitchLastApp:
                radioLongActionSwitchApp.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher:
                radioLongActionAppSwitcher.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexQuickset:
                radioLongActionQuickset.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexHome:
                radioLongActionHome.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexNotification:
                radioLongActionNotification.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                radioLongActionQuickSetting.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                radioLongActionPowerMenu.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                radioLongActionRecentApps.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexScreenShot:
                radioLongActionScreenShot.setChecked(true);
                break;
            case hometouchutil.prefKey.longTouchActionIndexAssistant:
                radioLongActionAssistant.setChecked(true);
                break;
        }

        // The stored threshold is used directly as the progress, with a default of 1.
        // seekBarLongTouchDelay_OSBC writes it back unchanged.
        seekBarLongTouchDelay.setProgress(hometouchutil.getPrefInt(mContext, "longTouchTouchCountThreshold", 1));

        // Screen-off vibration mirrors the other two. Its default progress of 100 displays 500 ms.
        screenOffVibrateSwitch.setChecked(hometouchutil.getPrefBool(mContext,"vibrateOnScreenLock",false));
        screenOffVibratePad.setVisibility(screenOffVibrateSwitch.isChecked() ? View.VISIBLE : View.GONE);
        seekBarScreenOffVibrateIntensity.setProgress(hometouchutil.getPrefInt(mContext,"screenLockVibrateDuration",100));
        txtScreenOffVibrationDuration.setText(getResources().getString(R.string.vibrate_intensity)+ ": " + (seekBarScreenOffVibrateIntensity.getProgress()*5) + " ms");
        seekBarScreenOffVibrateIntensity.setEnabled(screenOffVibrateSwitch.isChecked());


        // The theme grid gets a fresh adapter on every populate. Its item-click listener is
        // attached here rather than in assignListeners, so it is active right away.
        gvQuicksetTheme.setAdapter(new gvQuicksetThemeAdapter(mContext));
        gvQuicksetTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v,
                                    int position, long id) {
                // The clicked position is stored as quicksetTheme, and the preview shape and line
                // are recolored from the matching color set. The stroke is 1 dp converted through
                // dip_to_px.
                hometouchutil.setPrefInt(mContext,"quicksetTheme",position);
                ((GradientDrawable) findViewById(R.id.viewTheme).getBackground()).setColor(allQuicksetColorsets[position].bodyBackgroundColor);
                ((GradientDrawable) findViewById(R.id.viewTheme).getBackground()).setStroke(dip_to_px(1),allQuicksetColorsets[position].lineColor);
                findViewById(R.id.viewThemeLine).setBackgroundColor(allQuicksetColorsets[position].lineColor);
                findViewById(R.id.viewTheme).invalidate();
                findViewById(R.id.viewThemeLine).invalidate();
                // The new theme is saved first, so tryFetchSetting can pass it on.
                hometouchservice.tryFetchSetting();
            }
        });


        // The stored theme index, default 0, selects the preview colors. It is not range-checked,
        // so it must be below allQuicksetColorsets.length.
        int quicksetThemeIndex = hometouchutil.getPrefInt(mContext,"quicksetTheme",0);
        ((GradientDrawable) findViewById(R.id.viewTheme).getBackground()).setColor(allQuicksetColorsets[quicksetThemeIndex].bodyBackgroundColor);
        ((GradientDrawable) findViewById(R.id.viewTheme).getBackground()).setStroke(dip_to_px(1),allQuicksetColorsets[quicksetThemeIndex].lineColor);
        findViewById(R.id.viewThemeLine).setBackgroundColor(allQuicksetColorsets[quicksetThemeIndex].lineColor);

        // The default API mode is 1 below Android N and 2 from N onward. The stored apiModeInt
        // overrides it.
        int defaultMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 1 : 2; // 1: Samsung, 2: Google
        int APImodeIndex = hometouchutil.getPrefInt(mContext,"apiModeInt",defaultMode);
        // Modes 0, 1 and 2 each have a label. Any other stored value leaves txtViewAPIMode with
        // its inflated text.
        switch (APImodeIndex) {
            case 0: //auto
                txtViewAPIMode.setText(this.getString(R.string.label_api_mode) + " : " + this.getString(R.string.label_api_auto));
                break;
            case 1: //samsung
                txtViewAPIMode.setText(this.getString(R.string.label_api_mode) + " : " + this.getString(R.string.label_api_samsung));
                break;
            case 2: //google
                txtViewAPIMode.setText(this.getString(R.string.label_api_mode) + " : " + this.getString(R.string.label_api_google));
                break;
        }

        // OBUseScreenButton defaults to false and scanOn to true, so a fresh install starts with
        // only the fingerprint input selected.
        chkOBUse.setChecked(hometouchutil.getPrefBool(mContext, "OBUseScreenButton", false));
        chkFPUse.setChecked(hometouchutil.getPrefBool(mContext, "scanOn", true));

        // The apps-count panel shows only when the app-switcher radio was just checked by the
        // switch above.
        numAppsToSwitchPad.setVisibility(radioLongActionAppSwitcher.isChecked() ? View.VISIBLE : View.GONE);
        // The bar is offset by 3 from the stored count. The default 4 becomes progress 1, and the
        // label adds 3 back to show 4.
        seekBarNumAppsToSwitch.setProgress(hometouchutil.getPrefInt(mContext, "maxNumOfAppInSwitcher", 4) - 3);
        txtViewNumOfAppsToSwitch.setText(getResources().getString(R.string.num_of_apps_to_switch)+ ": " + (seekBarNumAppsToSwitch.getProgress()+3));
        // The checkbox shows the inverse of staticAppSwitcher; chkNonStaticAppSwitcher_OCC stores
        // the inverse again.
        boolean isStaticAppSwitcher = hometouchutil.getPrefBool(mContext, "staticAppSwitcher", false);
        chkNonStaticAppSwitcher.setChecked(!isStaticAppSwitcher);
        chkUseVoiceAssistant.setChecked(hometouchutil.getPrefBool(mContext, "useVoiceAssistant", false));
        // The ignore-short-touch option is visible only while the long action is do-nothing, and
        // each voice-assistant checkbox only while its Assistant radio is checked.
        boolean longTouchDonoingIgnoreShortTouch = hometouchutil.getPrefBool(mContext, "longTouchDoNothingIgnoreShortTouchBoolean", false);
        chkLongTouchDonothingIgnoreShortTouch.setChecked(longTouchDonoingIgnoreShortTouch);
        chkLongTouchDonothingIgnoreShortTouch.setVisibility(radioLongActionDonothing.isChecked() ? View.VISIBLE : View.GONE);
        chkUseVoiceAssistant.setVisibility(radioLongActionAssistant.isChecked() ? View.VISIBLE : View.GONE);
        chkSingleUseVoiceAssistant.setVisibility(radioSingleActionAssistant.isChecked() ? View.VISIBLE : View.GONE);
        // Both voice checkboxes read the same useVoiceAssistant preference;
        // chkUseVoiceAssistant_OCC keeps them in step.
        chkSingleUseVoiceAssistant.setChecked(hometouchutil.getPrefBool(mContext, "useVoiceAssistant", false));
        showIconSwitch.setChecked(hometouchutil.getPrefBool(mContext, "showIcon", true));
        // These four bars store their raw progress. The labels below apply the offsets.
        seekBarDelayRestartAfterScreenOn.setProgress(hometouchutil.getPrefInt(mContext, "delayRestartAfterScreenOn", 1));
        seekBarSingleTouchSeparation.setProgress(hometouchutil.getPrefInt(mContext, "shortTouchSeparation", 1));
        seekBarSingleTouchSuppression.setProgress(hometouchutil.getPrefInt(mContext, "shortTouchSuppression", 3));
        seekBarScreenShotDelay.setProgress(hometouchutil.getPrefInt(mContext, "screenShotDelay", 0));
        showRecentAppOnQuicksetSwitch.setChecked(hometouchutil.getPrefBool(mContext, "showRecentAppOnQuickset", false));
        showBasicAppOnQuicksetSwitch.setChecked(hometouchutil.getPrefBool(mContext, "showBasicAppOnQuickset", true));
        showScreenBrightnessOnQuicksetSwitch.setChecked(hometouchutil.getPrefBool(mContext, "showScreenBrightnessOnQuickset", true));
        showDisplayTimeoutOnQuicksetSwitch.setChecked(hometouchutil.getPrefBool(mContext, "showDisplayTimeoutOnQuickset", true));
        // The restart-delay label comes from restartDelayProgressValueToString; for example, the
        // default progress 1 shows "100 ms".
        txtViewDelayRestartAfterScreenOn.setText(getResources().getString(R.string.label_delayrestartafterscreenon ) + ": " + restartDelayProgressValueToString(seekBarDelayRestartAfterScreenOn.getProgress()));
        // Separation shows (progress + 5) × 100 ms, so the default 1 shows 600 ms.
        txtViewShortTouchSeparationTime.setText(getResources().getString(R.string.short_touch_separation) + ": " + ((seekBarSingleTouchSeparation.getProgress()+5)*100) + " ms");
        // Suppression shows (progress + 3) × 100 ms, so the default 3 also shows 600 ms.
        txtViewShortTouchSuppressionTime.setText(getResources().getString(R.string.short_touch_suppression) + ": " + ((seekBarSingleTouchSuppression.getProgress()+3)*100) + " ms");

        boolean fullwidth = hometouchutil.getPrefBool(mContext, "quicksetFullwidth", true);
        fullWidthQuickset.setChecked(fullwidth);

        // Progress 0 to 3 maps to none, five seconds, fifteen seconds and one minute. Any other
        // value keeps the initial "none".
        String delayStr= getString(R.string.none);
        switch (seekBarScreenShotDelay.getProgress()) {
            case 0:
                delayStr= getString(R.string.none);
                break;
            case 1:
                delayStr= getString(R.string.five_seconds);
                break;
            case 2:
                delayStr= getString(R.string.fifteen_seconds);
                break;
            case 3:
                delayStr= getString(R.string.one_minute);
                break;
        }
        txtViewLabelScreenShotDelay.setText(getResources().getString(R.string.label_screenshot_delay) + " " + delayStr);
        screenOffLockSwitch.setChecked(hometouchutil.getPrefBool(mContext, "screenOffLock", false));

        // If READ_PHONE_STATE has been revoked while pauseOnCalls was on, the preference is
        // switched off and saved, so the switch never claims a feature that cannot work.
        boolean havePhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean pauseOnCalls = hometouchutil.getPrefBool(mContext, "pauseOnCalls", true);
        if (!havePhoneStatePermission && pauseOnCalls) {
            pauseOnCalls = false;
            hometouchutil.setPrefBool(mContext, "pauseOnCalls", pauseOnCalls);
        }
        pauseOnCallsSwitch.setChecked(pauseOnCalls);

        // Saving screenshots to the gallery needs WRITE_EXTERNAL_STORAGE. Without it, a stored
        // true is reset to false and the switch shows off.
        boolean screenShotToGallery = hometouchutil.getPrefBool(mContext, "screenShotPostToGallery", false);
        if (screenShotToGallery) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                screenShotPostToGallerySwitch.setChecked(false);
                hometouchutil.setPrefBool(mContext,"screenShotPostToGallery", false);
            }
            else
                screenShotPostToGallerySwitch.setChecked(true);
        }
        else
            screenShotPostToGallerySwitch.setChecked(false);

        // Called again because the permission checks above may have rewritten preferences after
        // the first call.
        hometouchservice.tryFetchSetting();

        // If hometouchservice still has its calibrate flag set, calibration is restarted and the
        // panel opens in its "in progress" state, with only Cancel shown.
        if (hometouchservice.instance!=null && hometouchservice.calibrate) {
            hometouchservice.instance.startCalibrate();
            calibrateTextsPad.setVisibility(View.VISIBLE);
            calibrateButtonsPad.setVisibility(View.VISIBLE);
            txtPromptCalibration.setText(getString(R.string.prompt_calibration));
            txtResultSuppression.setText("");
            txtResultSeparation.setText("");
            btnSaveCalibrationResult.setVisibility(View.GONE);
            btnRestartCalibration.setVisibility(View.GONE);
            btnCancelCalibrationResult.setVisibility(View.VISIBLE);
            btnCalibrate.setVisibility(View.GONE);
        }
        // Thin progress drawables are applied after every bar has its value, and the quickset
        // preview is laid out last from the stored alignment.
        setSeekbarThinLines();
        trySetQuicksetAlignLayout();
    }

    /**
     * Reads the full-width flag (default true), the horizontal alignment (default 1, centered) and
     * the vertical alignment (default 2, bottom). It passes width 0 for full width, otherwise the
     * computed width in dp.
     */
    private void trySetQuicksetAlignLayout() {
        boolean fullwidth = hometouchutil.getPrefBool(this, "quicksetFullwidth", true);
        int hoz = hometouchutil.getPrefInt(this, "quicksetHozirontalAlign", 1);
        int ver= hometouchutil.getPrefInt(this, "quicksetVerticalAlign", 2);
        setQuicksetAlignLayout(fullwidth?0: getQuicksetWidthDPIfNotFullScreen(true),hoz,ver);
    }

    /**
     * Width in dp for the non-full-width preview. At 360 dp the fill width is 120. Below 360 it is
     * a third of the screen, so 320 gives 106. Above 360, ratio × screenWidthDIP comes back to
     * about 360, so fill gives about 270 and non-fill about 360, both truncated by the int cast.
     */
    private int getQuicksetWidthDPIfNotFullScreen(boolean fill) {
        int screenWidthDIP = getScreenDP();
        // Integer cast of 120.0, so the 360 dp case returns exactly 120.
        int quicksetWidth_360DP = (int) (360.0/3);
        if (screenWidthDIP==360) {
            return fill ?  quicksetWidth_360DP : 360;
        }
        else if (screenWidthDIP < 360) {
            return fill ?  (int) (1.0*screenWidthDIP*1.0/3.0) : screenWidthDIP;
        }
        else { // >360
            // The ratio scales a wider screen back to a 360 dp baseline; for example 411 dp gives
            // about 0.876.
            float ratio = 360.0F/screenWidthDIP;
            return (int) (fill ? ratio*screenWidthDIP*3.0F/4.0F : ratio*screenWidthDIP);
        }
    }

    /**
     * Screen width in dp, truncated: 1080 px at density 2.625 gives 411, and at density 3.0 gives
     * 360.
     */
    int getScreenDP() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int displayWidth = metrics.widthPixels;
        return px_to_dip(displayWidth);
    }
    /**
     * Positions and sizes the quickset preview. A width of 0 or less stretches the theme views and
     * the horizontal control to the parent. A positive width, in dp, is converted to px and then
     * scaled to 3/4: 120 dp at density 2 gives 240 px and then 180 px. hoz 0/1/other aligns
     * left/center/right, and ver 0/1/other aligns top/center/bottom.
     */
    void setQuicksetAlignLayout(int width, int hoz,int ver) {
        RelativeLayout hozirontalControl = (RelativeLayout)findViewById(R.id.layoutHorizontalControl);
        View themeView = findViewById(R.id.viewTheme);
        View themeLineView = findViewById(R.id.viewThemeLine);
        RelativeLayout.LayoutParams thParam;
        RelativeLayout.LayoutParams thlParam;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams parameters;
        if (width <=0 ) {
            // The body view is 48 dp tall and the line view 1 dp. Both are centered in their
            // parent in either branch.
            thParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip_to_px(48));
            thParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            thlParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip_to_px(1));
            thlParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            themeView.setLayoutParams(thParam);
            themeLineView.setLayoutParams(thlParam);
            parameters = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else {
            thParam = new RelativeLayout.LayoutParams(dip_to_px(width)*3/4, dip_to_px(48));
            thParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            thlParam = new RelativeLayout.LayoutParams(dip_to_px(width)*3/4,dip_to_px(1));
            thlParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            themeView.setLayoutParams(thParam);
            themeLineView.setLayoutParams(thlParam);
            parameters = new RelativeLayout.LayoutParams(dip_to_px(width)*3/4,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only 0 and 1 are named; every other value, including 2 from the touch grid, aligns
        // right.
        switch (hoz) {
            case 0:
                parameters.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;
            case 1:
                parameters.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            default:
                parameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;
        }
        hozirontalControl.setLayoutParams(parameters);

        LinearLayout vertiControl;
        RelativeLayout buttonPan = (RelativeLayout)findViewById(R.id.layoutVerticalControlSub);
        LinearLayout.LayoutParams pr2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vertiControl =  (LinearLayout)findViewById(R.id.layoutVerticalControl);
        // The vertical control is always 3/4 of the screen width in pixels and 120 dp tall,
        // whatever width was passed; 1080 px gives 810 px.
        LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(metrics.widthPixels*3/4, dip_to_px(120));
        // Three things follow ver together: the control's gravity, the button panel's layout
        // gravity, and the panel's own vertical gravity.
        switch (ver) {
            case 0:
                pr.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                pr2.gravity = Gravity.TOP;
                buttonPan.setVerticalGravity(Gravity.TOP);
                break;
            case 1:
                pr.gravity = Gravity.CENTER;
                pr2.gravity = Gravity.CENTER_VERTICAL;
                buttonPan.setVerticalGravity(Gravity.CENTER);
                break;
            default:
                pr.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                pr2.gravity = Gravity.BOTTOM;
                buttonPan.setVerticalGravity(Gravity.BOTTOM);
                break;
        }
        // The same 5 dp is used for margin and padding on all four sides of the vertical control.
        int offset = dip_to_px(5);
        pr.setMargins(offset,offset,offset,offset);
        vertiControl.setLayoutParams(pr);
        vertiControl.setPadding(offset,offset,offset,offset);
        buttonPan.setLayoutParams(pr2);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 48 dp at density 2.625 is
     * 126.0, which gives 126, and 1 dp gives 3.125, which gives 3.
     */
    private int dip_to_px(int dip) {
        float density = getResources().getDisplayMetrics().density;
        return (int)((dip*density)+0.5);
    }

    /**
     * Truncates instead of rounding, so it can be one dp below the exact value: 1080 px at 2.625
     * is 411.4, which gives 411.
     */
    private int px_to_dip(int px) {
        float density = getResources().getDisplayMetrics().density;
        return (int)(px/density);
    }

    /**
     * applyDimension gives the exact float, and the cast truncates it. At density 2.625, 2 dp is
     * 5.25, which gives 5, where dip_to_px would give 5 as well; at 1.5, 1 dp gives 1 here and 2
     * from dip_to_px.
     */
    private int dip_to_px_truncated(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
    /**
     * Replaces the progress drawable of nine seek bars with a bitmap holding a thin horizontal
     * stroke. Each bar keeps its old drawable's bounds, so its size does not change.
     */
    public void setSeekbarThinLines() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap is 20 × 40 dp and the stroke 2 dp wide; at density 2 that is 40 × 80 px with
        // a 4 px stroke.
        int w = 20;
        int h = 40;
        int drawSize = dip_to_px_truncated(w);
        int drawHeight = dip_to_px_truncated(h);
        int strokeSize = dip_to_px_truncated(2);
        Bitmap bitmap= Bitmap.createBitmap(drawSize, drawHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStrokeWidth(strokeSize);
        // Only these nine bars are restyled; they are all bound in onCreate and valued in
        // populateControls before this runs.
        SeekBar[] seekBars = {seekBarDelayRestartAfterScreenOn,seekBarSingleTouchSeparation,seekBarSingleTouchSuppression,
                seekBarNumAppsToSwitch,seekBarSingleTouchVibrateIntensity,seekBarLongTouchDelay,
                seekBarLongTouchVibrateIntensity,seekBarScreenOffVibrateIntensity,seekBarScreenShotDelay
        };
        for (int i=0; i < seekBars.length; i++) {
            // The line runs at y = drawSize, from x = drawSize to the current drawable's intrinsic
            // width minus drawSize. It is drawn before that drawable is replaced.
            canvas.drawLine(drawSize, drawSize, seekBars[i].getProgressDrawable().getIntrinsicWidth() - drawSize, drawSize, paint);
            BitmapDrawable thinLine = new BitmapDrawable(bitmap);
            // The old bounds are read before setProgressDrawable and restored on the new drawable,
            // because a freshly created drawable has no bounds of its own.
            Rect originalBounds = seekBars[i].getProgressDrawable().getBounds();
            seekBars[i].setProgressDrawable(thinLine);
            seekBars[i].getProgressDrawable().setBounds(originalBounds);
            seekBars[i].refreshDrawableState();
        }
    }
    /**
     * Attaches every listener after populateControls has set the values. Apart from the touch
     * listener created below, the listeners are shared static fields, so attaching them again on a
     * new activity adds no per-activity state.
     */
    private void assignListeners() {
        uninstallAppBtn.setOnClickListener(uninstallAppBtn_OC);
        shareAppBtn.setOnClickListener(shareAppBtn_OC);
        rateAppBtn.setOnClickListener(rateAppBtn_OC);
        setLangButton.setOnClickListener(setLangButton_OC);
        startSwitch.setOnCheckedChangeListener(startSwitch_OCC);
        txtViewSwitchAPIMode.setOnClickListener(txtViewSwitchAPIMode_OC);
        txtEnableAccessibilityService.setOnClickListener(txtEnableAccessibilityService_OC);
        // The prompt panel and the toggle text share one listener, so tapping either opens the
        // accessibility settings.
        this.findViewById(R.id.HTASPromptPanel).setOnClickListener(txtEnableAccessibilityService_OC);
        chkOBUse.setOnCheckedChangeListener(chkUseOB_OCC);
        chkFPUse.setOnCheckedChangeListener(chkUseFP_OCC);

        // All eleven short-action radios share radioSingleAction_OCC, which finds the tapped one
        // by comparing buttonView with the fields.
        radioSingleActionDonothing.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionHome.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionQuickset.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionScreenOff.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionBack.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionQuickSetting.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionNotification.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionPowerMenu.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionRecentApps.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionScreenShot.setOnCheckedChangeListener(radioSingleAction_OCC);
        radioSingleActionAssistant.setOnCheckedChangeListener(radioSingleAction_OCC);
        // The short-touch voice checkbox uses the same listener as the long-touch one; that
        // listener mirrors each box onto the other.
        chkSingleUseVoiceAssistant.setOnCheckedChangeListener(chkUseVoiceAssistant_OCC);

        radioSingleSoundOff.setOnCheckedChangeListener(radioSingleSoundOff_OCC);
        radioSingleSound1.setOnCheckedChangeListener(radioSingleSound1_OCC);
        radioSingleSound2.setOnCheckedChangeListener(radioSingleSound2_OCC);

        // All thirteen long-action radios share radioLongAction_OCC, which works the same way as
        // the short-action listener.
        radioLongActionDonothing.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionHome.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionCamera.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionQuickset.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionScreenOff.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionSwitchApp.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionAppSwitcher.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionNotification.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionQuickSetting.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionPowerMenu.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionRecentApps.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionScreenShot.setOnCheckedChangeListener(radioLongAction_OCC);
        radioLongActionAssistant.setOnCheckedChangeListener(radioLongAction_OCC);
        chkNonStaticAppSwitcher.setOnCheckedChangeListener(chkNonStaticAppSwitcher_OCC);
        chkUseVoiceAssistant.setOnCheckedChangeListener(chkUseVoiceAssistant_OCC);
        chkLongTouchDonothingIgnoreShortTouch.setOnCheckedChangeListener(chkLongDonothingIgnoreShortTouch_OCC);
        singleVibrateSwitch.setOnCheckedChangeListener(singleVibrateSwitch_OCC);
        longVibrateSwitch.setOnCheckedChangeListener(longVibrateSwitch_OCC);
        screenOffVibrateSwitch.setOnCheckedChangeListener(screenOffVibrateSwitch_OCC);
        screenOffLockSwitch.setOnCheckedChangeListener(screenOffLockSwitch_OCC);
        pauseOnCallsSwitch.setOnCheckedChangeListener(pauseOnCallsSwitch_OCC);
        screenShotPostToGallerySwitch.setOnCheckedChangeListener(screenShotPostToGallerySwitch_OCC);

        seekBarSingleTouchVibrateIntensity.setOnSeekBarChangeListener(seekBarSingleTouchVibrateIntensity_OSBC);
        seekBarLongTouchVibrateIntensity.setOnSeekBarChangeListener(seekBarLongTouchVibrateIntensity_OSBC);
        seekBarScreenOffVibrateIntensity.setOnSeekBarChangeListener(seekBarScreenOffVibrateIntensity_OSBC);
        seekBarNumAppsToSwitch.setOnSeekBarChangeListener(seekBarNumAppsToSwitch_OSBC);
        seekBarLongTouchDelay.setOnSeekBarChangeListener(seekBarLongTouchDelay_OSBC);
        this.findViewById(R.id.exceptionLayout).setOnClickListener(exceptionLayout_OC);
        showIconSwitch.setOnCheckedChangeListener(showIconSwitch_OCC);

        seekBarDelayRestartAfterScreenOn.setOnSeekBarChangeListener(seekBarDelayRestartAfterScreenOn_OSBC);
        seekBarSingleTouchSeparation.setOnSeekBarChangeListener(seekBarSingleTouchSeparation_OSBC);
        seekBarSingleTouchSuppression.setOnSeekBarChangeListener(seekBarSingleTouchSuppression_OSBC);
        seekBarScreenShotDelay.setOnSeekBarChangeListener(seekBarScreenShotDelay_OSBC);

        showRecentAppOnQuicksetSwitch.setOnCheckedChangeListener(showRecentAppOnQuicksetSwitch_OCC);
        showBasicAppOnQuicksetSwitch.setOnCheckedChangeListener(showBasicAppOnQuicksetSwitch_OCC);
        showScreenBrightnessOnQuicksetSwitch.setOnCheckedChangeListener(showScreenBrightnessOnQuicksetSwitch_OCC);
        showDisplayTimeoutOnQuicksetSwitch.setOnCheckedChangeListener(showDisplayTimeoutOnQuicksetSwitch_OCC);

        txtClearCapture.setOnClickListener(txtClearCapture_OC);
        txtViewCapture.setOnClickListener(txtViewCapture_OC);

        shortTouchHeader.setOnClickListener(shortTouchHeader_OC);
        longTouchHeader.setOnClickListener(longTouchHeader_OC);
        quicksetHeader.setOnClickListener(quicksetHeader_OC);
        otherHeader.setOnClickListener(otherHeader_OC);
        btnCalibrate.setOnClickListener(btnCalibrate_OC);
        btnCancelCalibrationResult.setOnClickListener(btnCancelCalibrationResult_OC);
        btnRestartCalibration.setOnClickListener(btnRestartCalibration_OC);
        btnSaveCalibrationResult.setOnClickListener(btnSaveCalibrationResult_OC);

        txtTranslationContribution.setOnClickListener(txtTranslationContribution_OC);
        txtHomeTouchLimitation.setOnClickListener(txtHomeTouchLimitation_OC);
        txtPrivacyPolicy.setOnClickListener(txtPrivacyPolicy_OC);

        // Splits the preview area into a 3 × 3 grid and stores the touched cell as the alignment.
        // For example, with w = 300 and h = 120, a touch at (250, 30) gives hIndex 2 (250 ≥ 200)
        // and vIndex 0 (30 < 40), so the preview moves right and to the top.
        quicksetLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LinearLayout ql = (LinearLayout)view;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                int w = ql.getWidth();
                int h = ql.getHeight();
                // Integer division sets the thresholds; the second one uses w*2/3, so for w = 300
                // the cells split at 100 and 200.
                int cx = w/3;
                int cy = h/3;
                int hIndex = 0;
                int vIndex = 0;
                if (x < cx) hIndex = 0;
                else if (x < w*2/3) hIndex = 1;
                else hIndex = 2;
                if (y < cy) vIndex = 0;
                else if (y < h*2/3) vIndex = 1;
                else vIndex = 2;
                // Both indices are saved first, because trySetQuicksetAlignLayout reads them back
                // from preferences rather than taking them as arguments.
                hometouchutil.setPrefInt(mContext, "quicksetHozirontalAlign", hIndex);
                hometouchutil.setPrefInt(mContext, "quicksetVerticalAlign", vIndex);
                trySetQuicksetAlignLayout();
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
        fullWidthQuickset.setOnCheckedChangeListener(fullWidthQuickset_OCC);
    }

    /**
     * Stops the service before opening the language list. Once a language is chosen the service
     * has to be started again by hand, since serviceOn is saved as false here.
     */
    private static final View.OnClickListener setLangButton_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null) {
                return;
            }
            if (hometouchservice.instance!=null) {
                // Listening stops and fps is cleared before stopService, so the service object, if
                // it lingers, holds no fingerprint state.
                hometouchservice.instance.stopListening(false);
                hometouchservice.instance.fps = null;
            }
            hometouchutil.setPrefBool(instance,"serviceOn",false);
            instance.stopService(instance.myServiceIntent);
            instance.statusTextView.setText(instance.getString(R.string.hometouch_stop));
            // The stop text is shown at once and again after a second. That repeat overrides any
            // status update posted by a recent switch-on.
            handler.postDelayed(updateStatusTextStopRunnable, 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                instance.txtViewSwitchAPIMode.setVisibility(View.VISIBLE);
            hometouchservice.outsideUpdateNotificationIconIfShown(false);
            // Starting langlist pauses this activity, and onPause finishes it, so the language
            // change is seen on the next onCreate.
            Intent i = new Intent(instance, langlist.class);
            instance.startActivity(i);
        }
    };
    /**
     * Starts or stops the service and keeps the related UI in step. It writes serviceOn first, so
     * onResume shows the same state if the screen is rebuilt.
     */
    private static final CompoundButton.OnCheckedChangeListener startSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if (instance == null) {
                return;
            }
            if (isChecked) {
                //start the service
                hometouchutil.setPrefBool(instance, "serviceOn", true);
                // The static flags inited and calibrate are reset before each start, so the new
                // service run does not begin in calibration mode.
                hometouchservice.inited = false;
                hometouchservice.calibrate = false;
                // startScanFlag stays on the shared myServiceIntent after this, so later starts
                // from this activity carry it too.
                instance.myServiceIntent.putExtra("startScanFlag", "yes");
                // The status text is refreshed one second later, after the service has had time to
                // write serviceAvailablilityDescription.
                handler.postDelayed(updateStatusTextRunnable, 1000);
                hometouchservice.outsideUpdateNotificationIconIfShown(true);
                instance.startService(instance.myServiceIntent);
                instance.chkOBUse.setEnabled(false);
                instance.chkFPUse.setEnabled(false);
                instance.btnCalibrate.setVisibility(View.VISIBLE);
                instance.calibrateButtonsPad.setVisibility(View.VISIBLE);
                // With neither input selected a toast warns the user, but the service has already
                // been started.
                if (!instance.chkOBUse.isChecked() && !instance.chkFPUse.isChecked())
                    Toast.makeText(instance, instance.getString(R.string.select_atleast_one),Toast.LENGTH_SHORT ).show();
            } else {
                hometouchutil.setPrefBool(instance, "serviceOn", false);
                //first stop listening
                if (hometouchservice.instance != null) {
                    hometouchservice.instance.stopListening(false);
                    hometouchservice.instance.removeScreenHomeButton();
                }
                // googleAPIAcquireModeString is cleared on every stop, so the next start begins
                // without a stored acquire mode.
                hometouchutil.setPrefString(instance,"googleAPIAcquireModeString","");
                instance.statusTextView.setText(instance.getString(R.string.hometouch_stop));
                // Both runnables use the same 1000 ms delay and run in the order they were posted.
                // After a quick on-then-off, this one runs last and the screen ends on "stopped".
                handler.postDelayed(updateStatusTextStopRunnable, 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    instance.txtViewSwitchAPIMode.setVisibility(View.VISIBLE);
                hometouchservice.outsideUpdateNotificationIconIfShown(false);
                instance.chkOBUse.setEnabled(true);
                instance.chkFPUse.setEnabled(true);
                instance.btnCalibrate.setVisibility(View.GONE);
                instance.calibrateButtonsPad.setVisibility(View.GONE);
                instance.stopService(instance.myServiceIntent);
            }
        }
    };
    /**
     * Cycles the stored API mode 0 → 1 → 2 → 0, starting from the SDK-based default when none is
     * stored. Any out-of-range stored value restarts the cycle at 0.
     */
    private static final View.OnClickListener txtViewSwitchAPIMode_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null) {
                return;
            }
            final int API_VERSION = Build.VERSION.SDK_INT;
            int defaultMode = API_VERSION < Build.VERSION_CODES.N ? 1 : 2; // 1: Samsung, 2: Google
            int mode = hometouchutil.getPrefInt(instance, "apiModeInt", defaultMode);
            // cycle auto -> samsung -> google -> auto
            switch (mode) {
                case 0:
                    mode = 1;
                    break;
                case 1:
                    mode = 2;
                    break;
                default:
                    mode = 0;
                    break;
            }
            hometouchutil.setPrefInt(instance, "apiModeInt", mode);
            // Only the label changes here. The mode is read from apiModeInt by other code, and the
            // UI offers this link only while the service is stopped.
            switch (mode) {
                case 0: //auto
                    instance.txtViewAPIMode.setText(instance.getString(R.string.label_api_mode) + " : " + instance.getString(R.string.label_api_auto));
                    break;
                case 1: //samsung
                    instance.txtViewAPIMode.setText(instance.getString(R.string.label_api_mode) + " : " + instance.getString(R.string.label_api_samsung));
                    break;
                case 2: //google
                    instance.txtViewAPIMode.setText(instance.getString(R.string.label_api_mode) + " : " + instance.getString(R.string.label_api_google));
                    break;
            }

        }
    };
    /**
     * Checking the on-screen-button option needs the overlay permission. If it is granted, the
     * preference is set to true. If not, a dialog offers to request it, and the preference is
     * written only by a later check once the permission arrives.
     */
    private static final CompoundButton.OnCheckedChangeListener chkUseOB_OCC = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if (instance == null) {
                return;
            }
            if (isChecked) {
                if (hometouchservice.isOverlayPermissionGranted(instance))
                    hometouchutil.setPrefBool(instance, "OBUseScreenButton", true);
                else {
                    // Yes stores pending code 12, asks permissioncheckservice to watch for the
                    // grant and opens the overlay permission request. No leaves everything as it
                    // is.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",12);
                                    permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                    hometouchservice.askOverlayPermission(instance);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //do nothing
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setMessage(instance.getString(R.string.label_ask_overlay_permission)).
                            setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                }

            } else
                hometouchutil.setPrefBool(instance, "OBUseScreenButton", false);
        }
    };
    /**
     * Stores scanOn and shows or hides the fingerprint panel with the same value, matching what
     * onResume does with the stored value.
     */
    private static final CompoundButton.OnCheckedChangeListener chkUseFP_OCC = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if (instance == null) {
                return;
            }
            hometouchutil.setPrefBool(instance, "scanOn", isChecked);
            instance.findViewById(R.id.fingerprintPad).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Stores pending code 11 for permissioncheckservice, then opens the system accessibility
     * settings in a new task. Leaving for settings pauses this activity, which finishes it.
     */
    private static final View.OnClickListener txtEnableAccessibilityService_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null) {
                return;
            }
            hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",11);
            permissioncheckservice.tryUpdateSettingPerPermission(instance);
            instance.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };
    /**
     * Section headers and the collapsible pads they toggle. The header listeners expand one pad
     * and collapse the others that follow it.
     */
    private TextView shortTouchHeader, longTouchHeader, quicksetHeader, otherHeader;
    private LinearLayout shortTouchPad, longTouchPad, quicksetPad, otherPad;
    /**
     * The calibration buttons and text panels. Their visibility shows the calibration state: idle
     * shows only Calibrate; running shows only Cancel; done shows Save, Restart and Cancel.
     */
    private Button btnCalibrate,btnCancelCalibrationResult,btnRestartCalibration,btnSaveCalibrationResult;
    private TextView txtPromptCalibration,txtResultSuppression,txtResultSeparation;
    private LinearLayout calibrateTextsPad, calibrateButtonsPad;
    private TextView statusTextView;
    /**
     * Posted one second after a stop. It shows the "stopped" text again if a screen still exists.
     */
    private static final Runnable updateStatusTextStopRunnable = new Runnable() {
        public void run() {
            if (instance == null) {
                return;
            }
            instance.statusTextView.setText(instance.getString(R.string.hometouch_stop));
        }
    };

    /**
     * Shows the service's own status description. When that text equals hometouch_ready the
     * API-mode switch link is hidden; otherwise it is shown on Android M and later.
     */
    private static final Runnable updateStatusTextRunnable = new Runnable() {
        public void run() {
            if (instance == null) {
                return;
            }
            instance.statusTextView.setText(hometouchutil.getPrefString(instance, "serviceAvailablilityDescription",""));
            if (hometouchutil.getPrefString(instance, "serviceAvailablilityDescription", "").equals(instance.getString(R.string.hometouch_ready)))
                instance.txtViewSwitchAPIMode.setVisibility(View.GONE);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                instance.txtViewSwitchAPIMode.setVisibility(View.VISIBLE);
        }
    };
    /**
     * A static Handler bound to the Looper of the thread that first initializes this class. The
     * runnables posted to it keep no activity reference and read instance when they run.
     */
    private static final Handler handler = new Handler();
    /**
     * Widget fields are declared here but all assigned in onCreate; Java allows a field to be used
     * in methods above its declaration.
     */
    private TextView txtViewAPIMode, txtEnableAccessibilityService, txtViewSwitchAPIMode, txtViewNumOfAppsToSwitch;
    private ImageButton shareAppBtn, rateAppBtn, uninstallAppBtn, setLangButton;
    private LinearLayout numAppsToSwitchPad,quicksetLayout;
    private SeekBar seekBarNumAppsToSwitch,seekBarSingleTouchVibrateIntensity;
    private LinearLayout singleTouchVibratePad,longTouchVibratePad,screenOffVibratePad;
    private Switch startSwitch,singleVibrateSwitch,longVibrateSwitch,pauseOnCallsSwitch;
    private CheckBox chkOBUse,chkFPUse;
    private CheckBox chkNonStaticAppSwitcher,chkUseVoiceAssistant,chkLongTouchDonothingIgnoreShortTouch,chkSingleUseVoiceAssistant;
    private TextView txtScreenOffVibrationDuration,txtLongVibrationDuration,txtShortVibrationDuration;
    private SeekBar seekBarLongTouchVibrateIntensity,seekBarScreenOffVibrateIntensity,seekBarLongTouchDelay;
    private RadioButton radioSingleActionHome,radioSingleActionQuickset,radioSingleActionScreenOff,radioSingleActionBack,radioSingleActionDonothing;
    private RadioButton radioSingleActionQuickSetting,radioSingleActionNotification,radioSingleActionPowerMenu,radioSingleActionRecentApps,radioSingleActionScreenShot,radioSingleActionAssistant;
    private RadioButton radioSingleSoundOff,radioSingleSound1,radioSingleSound2;
    private RadioButton radioLongActionDonothing,radioLongActionHome,radioLongActionScreenOff,radioLongActionAppSwitcher,radioLongActionCamera,radioLongActionQuickset,radioLongActionSwitchApp,radioLongActionNotification,radioLongActionQuickSetting,radioLongActionPowerMenu,radioLongActionRecentApps,radioLongActionScreenShot,radioLongActionAssistant;
    private Switch screenOffVibrateSwitch,showIconSwitch;
    private GridView gvQuicksetTheme;
    private Switch showRecentAppOnQuicksetSwitch,showBasicAppOnQuicksetSwitch,showScreenBrightnessOnQuicksetSwitch,showDisplayTimeoutOnQuicksetSwitch;
    private Switch screenOffLockSwitch,screenShotPostToGallerySwitch;
    private SeekBar seekBarDelayRestartAfterScreenOn,seekBarSingleTouchSeparation,seekBarSingleTouchSuppression,seekBarScreenShotDelay;
    private TextView txtViewDelayRestartAfterScreenOn,txtViewShortTouchSeparationTime,txtViewShortTouchSuppressionTime,txtViewCapture,txtClearCapture,txtViewLabelScreenShotDelay,txtTranslationContribution,txtHomeTouchLimitation,txtPrivacyPolicy;
    private Switch fullWidthQuickset;

    /**
     * The three vibration bars react only to user drags, so setProgress calls in populateControls
     * do not write preferences or vibrate. Each stores the raw progress, shows progress × 5 ms,
     * and gives a preview vibration.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarSingleTouchVibrateIntensity_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance ==null) return;
            if (fromUser) {
                // The raw progress is stored, not milliseconds; progress 30 is stored as 30 and
                // shown as 150 ms.
                hometouchutil.setPrefInt(instance,"touchVibrateDuration",progress);
                instance.txtShortVibrationDuration.setText(instance.getResources().getString(R.string.vibrate_intensity)+ ": " + (progress*5) + " ms");
                hometouchservice.tryFetchSetting();
                // The preview passes the raw progress value to hometouchutil.vibrate, the same
                // value that was just stored.
                hometouchutil.vibrate(instance,progress);
            }

        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Long-touch vibration follows the short-touch bar under the key longTouchVibrateDuration.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarLongTouchVibrateIntensity_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance ==null) return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"longTouchVibrateDuration",progress);
                instance.txtLongVibrationDuration.setText(instance.getResources().getString(R.string.vibrate_intensity)+ ": " + (progress*5) + " ms");
                hometouchservice.tryFetchSetting();
                hometouchutil.vibrate(instance,progress);
            }

        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Screen-off vibration follows the same pattern under screenLockVibrateDuration.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarScreenOffVibrateIntensity_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance ==null) return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"screenLockVibrateDuration",progress);
                instance.txtScreenOffVibrationDuration.setText(instance.getResources().getString(R.string.vibrate_intensity)+ ": " + (progress*5) + " ms");
                hometouchservice.tryFetchSetting();
                hometouchutil.vibrate(instance,progress);
            }

        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stores the long-touch count threshold exactly as the progress value, with no label to
     * update.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarLongTouchDelay_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance ==null) return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"longTouchTouchCountThreshold",progress);
                hometouchservice.tryFetchSetting();
            }

        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stores progress + 3 as maxNumOfAppInSwitcher, so the smallest count is 3; progress 1 stores
     * and shows 4.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarNumAppsToSwitch_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance ==null) return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"maxNumOfAppInSwitcher",progress+3);
                instance.txtViewNumOfAppsToSwitch.setText(instance.getString(R.string.num_of_apps_to_switch)+ ": " + (progress+3));
                hometouchservice.tryFetchSetting();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Opens the app exception list only with usage-stats access. The loading panel is shown first
     * and hidden in the next onResume. Without access, a dialog offers to request it.
     */
    private static final View.OnClickListener exceptionLayout_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (appsutil.isUSMRegistered(instance)) {
                instance.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                Intent i = new Intent(instance, applist.class);
                instance.startActivity(i);
            }
            else {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Yes stores pending code 10, starts permission watching and then
                                // opens the usage-access request.
                                hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",10);
                                permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                appsutil.registerUSMPermission(true, instance);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                builder.setMessage(instance.getString(R.string.data_usage_app_exception_promt)).
                        setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
            }
        }
    };
    /**
     * Device admin is deactivated before the uninstall screen opens, because Android does not let
     * an app uninstall itself while it is an active device administrator.
     */
    private static final View.OnClickListener uninstallAppBtn_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            appsutil.registerDeviceAdmin(false,instance);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:com.dalrodor.tryspass"));
            instance.startActivity(intent);
        }

    };
    private static final View.OnClickListener shareAppBtn_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            appsutil.shareAppLink(instance);
        }
    };
    private static final View.OnClickListener rateAppBtn_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            appsutil.goToHomeTouchOnPlayStore(instance);
        }
    };
    /**
     * Compares the stored showIcon value with the new state. On a change to off with the service
     * present, the service is fully restarted without its notification; on a change to on, the
     * service is asked to go foreground with its icon. A repeated value only rewrites the
     * preference.
     */
    private static final CompoundButton.OnCheckedChangeListener showIconSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            // The old value is read before it is overwritten; it is needed to tell an off-to-on
            // change from an on-to-off change.
            boolean alreadyShowIcon = hometouchutil.getPrefBool(instance, "showIcon", true);
            hometouchutil.setPrefBool(instance, "showIcon", isChecked);
            hometouchservice.tryFetchSetting();
            if (alreadyShowIcon && !isChecked) {
                //remove it
                if (hometouchservice.instance!=null) {
                    // Teardown follows the same order as switching the service off: stop
                    // listening, remove the screen button, stop the service.
                    hometouchservice.instance.stopListening(false);
                    hometouchservice.instance.removeScreenHomeButton();
                    instance.stopService(instance.myServiceIntent);
                    NotificationManager notificationManager = (NotificationManager)hometouchservice.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification 113 is cancelled through the service's NotificationManager, so
                    // the icon goes away at once.
                    notificationManager.cancel(113);
                    // The restart mirrors startSwitch_OCC: flags reset, startScanFlag set, a
                    // status refresh posted after one second, and then startService.
                    hometouchservice.inited = false;
                    hometouchservice.calibrate = false;
                    instance.myServiceIntent.putExtra("startScanFlag", "yes");
                    handler.postDelayed(updateStatusTextRunnable, 1000);
                    instance.startService(instance.myServiceIntent);
                }
            } else if (!alreadyShowIcon && isChecked) {
                // need to show the icon
                if (hometouchservice.instance!=null)
                    hometouchservice.instance.startForegroundShowIcon();
            }
        }
    };

    /**
     * Stores the raw restart-delay progress. The label uses the same table as populateControls, so
     * progress 11 shows "1.5 s".
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarDelayRestartAfterScreenOn_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance == null)
                return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"delayRestartAfterScreenOn",progress);
                instance.txtViewDelayRestartAfterScreenOn.setText(instance.getResources().getString(R.string.label_delayrestartafterscreenon) + ": " + restartDelayProgressValueToString(progress));
                hometouchservice.tryFetchSetting();
            }

        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stores raw separation progress. Progress 2 shows (2 + 5) × 100 = 700 ms.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarSingleTouchSeparation_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance == null)
                return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"shortTouchSeparation",progress );
                instance.txtViewShortTouchSeparationTime.setText(instance.getResources().getString(R.string.short_touch_separation) + ": " + ((progress+5)*100) + " ms");
                hometouchservice.tryFetchSetting();
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stores raw suppression progress. Progress 2 shows (2 + 3) × 100 = 500 ms.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarSingleTouchSuppression_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance == null)
                return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"shortTouchSuppression",progress );
                instance.txtViewShortTouchSuppressionTime.setText(instance.getString(R.string.short_touch_suppression) + ": " + ((progress+3)*100) + " ms");
                hometouchservice.tryFetchSetting();
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stores the raw screenshot-delay step and shows its label. The step mapping matches the one
     * in populateControls.
     */
    private static final SeekBar.OnSeekBarChangeListener seekBarScreenShotDelay_OSBC = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance == null)
                return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"screenShotDelay",progress );
                String delayStr= instance.getString(R.string.none);
                switch (progress) {
                    case 0:
                        delayStr= instance.getString(R.string.none);
                        break;
                    case 1:
                        delayStr= instance.getString(R.string.five_seconds);
                        break;
                    case 2:
                        delayStr= instance.getString(R.string.fifteen_seconds);
                        break;
                    case 3:
                        delayStr= instance.getString(R.string.one_minute);
                        break;
                }
                instance.txtViewLabelScreenShotDelay.setText(instance.getString(R.string.label_screenshot_delay) + " " + delayStr);
                hometouchservice.tryFetchSetting();
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private static final SeekBar.OnSeekBarChangeListener seekBarQuicksetTheme_OSBC = new SeekBar.OnSeekBarChangeListener() { //not used
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (instance == null)
                return;
            if (fromUser) {
                hometouchutil.setPrefInt(instance,"quicksetTheme",progress );
                int col = Color.parseColor(progress == 0 ? "#00ffffff" :  (progress == 1 ? "#ffcfca" : (progress==2? "#6f9fc5" : (progress==3?"#000000" : (progress == 4?"#ffea9a" : "#dcb579"))))) ;
                instance.findViewById(R.id.viewTheme).setBackgroundColor(col);
                hometouchservice.tryFetchSetting();
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Showing recent apps on the quickset needs usage-stats access. With access, true is stored at
     * once. Without it, the switch is turned back off and a dialog offers the request.
     */
    private static final CompoundButton.OnCheckedChangeListener showRecentAppOnQuicksetSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                if (appsutil.isUSMRegistered(instance)) {
                    hometouchutil.setPrefBool(instance,"showRecentAppOnQuickset",true);
                    hometouchservice.tryFetchSetting();
                }
                else{
                    // setChecked(false) re-enters this listener with false, which stores false and
                    // calls tryFetchSetting before the dialog appears.
                    instance.showRecentAppOnQuicksetSwitch.setChecked(false);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Yes opens the usage-access request, then stores pending code
                                    // 5 and starts permission watching.
                                    appsutil.registerUSMPermission(true,instance);
                                    hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",5);
                                    permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }

                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setMessage(instance.getString(R.string.data_usage_needed)).
                            setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                }

            }
            else {
                hometouchutil.setPrefBool(instance,"showRecentAppOnQuickset",false);
                hometouchservice.tryFetchSetting();
            }
        }
    };

    /**
     * Saves the basic-apps visibility flag and passes it on; no permission is involved.
     */
    private static final CompoundButton.OnCheckedChangeListener showBasicAppOnQuicksetSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"showBasicAppOnQuickset",isChecked);
            hometouchservice.tryFetchSetting();
        }
    };

    /**
     * Saves the brightness-control visibility flag for the quickset and passes it on.
     */
    private static final CompoundButton.OnCheckedChangeListener showScreenBrightnessOnQuicksetSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"showScreenBrightnessOnQuickset",isChecked);
            hometouchservice.tryFetchSetting();
        }
    };

    /**
     * Saves the display-timeout visibility flag for the quickset and passes it on.
     */
    private static final CompoundButton.OnCheckedChangeListener showDisplayTimeoutOnQuicksetSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"showDisplayTimeoutOnQuickset",isChecked);
            hometouchservice.tryFetchSetting();
        }
    };

    /**
     * Shows the translation-contribution layout in a cancelable dialog. It uses the framework
     * AlertDialog.Builder, not the support one used by the permission dialogs.
     */
    private static final View.OnClickListener txtTranslationContribution_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(instance);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(instance.getString(R.string.translation_contribution));
            mBuilder.setView(LayoutInflater.from(instance).inflate(R.layout.translation_contribution,null));
            mBuilder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            mBuilder.show();
        }
    };

    /**
     * Same informational dialog pattern, inflating the hometouch_limitation layout with only a
     * Close button.
     */
    private static final View.OnClickListener txtHomeTouchLimitation_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(instance);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(instance.getString(R.string.hometouch_limitation));
            mBuilder.setView(LayoutInflater.from(instance).inflate(R.layout.hometouch_limitation,null));

            mBuilder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            mBuilder.show();
        }
    };

    /**
     * Same pattern for the privacy-policy layout.
     */
    private static final View.OnClickListener txtPrivacyPolicy_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(instance);
            mBuilder.setCancelable(true);
            mBuilder.setTitle(instance.getString(R.string.label_privacy_policy));
            mBuilder.setView(LayoutInflater.from(instance).inflate(R.layout.privacy_policy,null));
            mBuilder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            mBuilder.show();

        }
    };
    /**
     * Shared by both buttons of the clear-captures prompt. Only the positive button deletes
     * anything.
     */
    private static final DialogInterface.OnClickListener dialogDeleteCaptureClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (instance == null)
                return;
            boolean postToGallery = hometouchutil.getPrefBool(instance, "screenShotPostToGallery", false);

            // The folder depends on screenShotPostToGallery at click time: the external storage
            // root for gallery mode, otherwise this app's external files directory, with
            // "/HomeTouch_screen_shots" appended in both cases.
            String pathShotFolder = (postToGallery? Environment.getExternalStorageDirectory() : instance.getExternalFilesDir(null).getPath()) + "/HomeTouch_screen_shots";
            File dir = new File(pathShotFolder);
            // listFiles returns null when the folder is missing or not a directory. In that case,
            // or when it is empty, neither button does anything.
            File[] allFiles = dir.listFiles();
            if (allFiles != null && allFiles.length > 0)
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The folder is listed again here, so files saved after the prompt
                        // appeared are deleted too. Only names ending in ".png" (compared in lower
                        // case) are removed, and the results of delete are not checked.
                        for (int i = 0; i < allFiles.length; i++)
                            if (allFiles[i].getName().toLowerCase().endsWith(".png"))
                                allFiles[i].delete();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
        }
    };
    /**
     * Prompts before clearing screenshots. A missing or empty folder gives a short "no file" toast
     * instead of the dialog.
     */
    private static final View.OnClickListener txtClearCapture_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            boolean postToGallery = hometouchutil.getPrefBool(instance, "screenShotPostToGallery", false);
            String pathShotFolder = (postToGallery? Environment.getExternalStorageDirectory() : instance.getExternalFilesDir(null).getPath()) + "/HomeTouch_screen_shots";
            File dir = new File(pathShotFolder);
            File[] allFiles = dir.listFiles();
            if (allFiles == null || allFiles.length == 0)
                Toast.makeText(instance,instance.getString(R.string.prompt_no_file), Toast.LENGTH_SHORT).show();
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                builder.setMessage(instance.getResources().getString(R.string.prompt_clear_capture)).
                        setPositiveButton(instance.getResources().getString(R.string.yes), dialogDeleteCaptureClickListener)
                        .setNegativeButton(instance.getResources().getString(R.string.no), dialogDeleteCaptureClickListener).show();
            }
        }
    };
    /**
     * Opens the screenshot viewer on the current folder contents. A missing or empty folder gives
     * the same toast.
     */
    private static final View.OnClickListener txtViewCapture_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            boolean postToGallery = hometouchutil.getPrefBool(instance, "screenShotPostToGallery", false);

            String pathShotFolder = (postToGallery? Environment.getExternalStorageDirectory() : instance.getExternalFilesDir(null).getPath()) + "/HomeTouch_screen_shots";
            File dir = new File(pathShotFolder);
            File[] allFiles = dir.listFiles();
            if (allFiles == null || allFiles.length == 0)
                Toast.makeText(instance,instance.getString(R.string.prompt_no_file), Toast.LENGTH_SHORT).show();
            else {
                // The file array is handed over through the static screenshotview.mData, which has
                // to be set before startActivity so the viewer sees it when it starts.
                screenshotview.mData=allFiles;
                Intent intent = new Intent(instance, screenshotview.class);
                instance.startActivity(intent);
            }
        }
    };
    /**
     * Each sound radio acts only when it becomes checked. Off stores the off index and plays
     * nothing.
     */
    private static final CompoundButton.OnCheckedChangeListener radioSingleSoundOff_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                hometouchutil.setPrefInt(instance,"touchSoundIndexInt",hometouchutil.prefKey.touchSoundIndexOff);
                hometouchservice.tryFetchSetting();
            }
        }
    };

    /**
     * Stores Sound1 and plays it as a preview, passing 250 to playTouchSound.
     */
    private static final CompoundButton.OnCheckedChangeListener radioSingleSound1_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                hometouchutil.setPrefInt(instance,"touchSoundIndexInt",hometouchutil.prefKey.touchSoundIndexSound1);
                hometouchservice.tryFetchSetting();
                hometouchutil.playTouchSound(instance,hometouchutil.prefKey.touchSoundIndexSound1,250);
            }
        }
    };

    /**
     * Stores Sound2 and plays it with the same preview argument.
     */
    private static final CompoundButton.OnCheckedChangeListener radioSingleSound2_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                hometouchutil.setPrefInt(instance,"touchSoundIndexInt",hometouchutil.prefKey.touchSoundIndexSound2);
                hometouchservice.tryFetchSetting();
                hometouchutil.playTouchSound(instance,hometouchutil.prefKey.touchSoundIndexSound2,250);
            }
        }
    };

    /**
     * Saves whether a do-nothing long touch also ignores short touches. The checkbox is enabled
     * only while the long action is do-nothing.
     */
    private static final CompoundButton.OnCheckedChangeListener chkLongDonothingIgnoreShortTouch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"longTouchDoNothingIgnoreShortTouchBoolean",isChecked);
            hometouchservice.tryFetchSetting();
        }
    };

    /**
     * Both voice-assistant checkboxes share one preference. Changing one checks the other to
     * match, which fires this listener again for the other box; that second call sets the first
     * box to the value it already has, and since CompoundButton.setChecked does nothing when the
     * state is unchanged, the loop stops there.
     */
    private static final CompoundButton.OnCheckedChangeListener chkUseVoiceAssistant_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"useVoiceAssistant",isChecked);
            hometouchservice.tryFetchSetting();
            if (buttonView == instance.chkUseVoiceAssistant) {
                instance.chkSingleUseVoiceAssistant.setChecked(isChecked);
                instance.chkSingleUseVoiceAssistant.invalidate();
            }
            else if (buttonView == instance.chkSingleUseVoiceAssistant) {
                instance.chkUseVoiceAssistant.setChecked(isChecked);
                instance.chkUseVoiceAssistant.invalidate();
            }
        }
    };


    /**
     * Gallery saving needs WRITE_EXTERNAL_STORAGE. Turning it on without the permission leaves the
     * preference unchanged, stores pending code 8 and requests the permission. Turning it off, or
     * on with permission, saves the switch state.
     */
    private static final CompoundButton.OnCheckedChangeListener screenShotPostToGallerySwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            boolean havePermission = ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (isChecked && !havePermission) {
                hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",8);
                permissioncheckservice.tryUpdateSettingPerPermission(instance);
                // Request code for the permission result; it is local to this listener.
                final int MY_PERMISSIONS_REQUEST_WRITE_EX = 1234;
                ActivityCompat.requestPermissions(instance,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EX);

            } else {
                hometouchutil.setPrefBool(instance,"screenShotPostToGallery",isChecked);
                hometouchservice.tryFetchSetting();
            }
        }
    };

    /**
     * Pausing on calls needs READ_PHONE_STATE. Without it the switch is turned back off and the
     * permission is requested with MY_PERMISSIONS_REQUEST_PHONESTATE.
     */
    private static final CompoundButton.OnCheckedChangeListener pauseOnCallsSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                boolean havePermission = ContextCompat.checkSelfPermission(instance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                if (!havePermission) {
                    // setChecked(false) re-enters this listener with false and stores pauseOnCalls
                    // = false before the request is made.
                    instance.pauseOnCallsSwitch.setChecked(false);
                    hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",9);
                    permissioncheckservice.tryUpdateSettingPerPermission(instance);
                    ActivityCompat.requestPermissions(instance,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            instance.MY_PERMISSIONS_REQUEST_PHONESTATE);
                } else {
                    hometouchutil.setPrefBool(instance,"pauseOnCalls",true);
                }
            } else {
                hometouchutil.setPrefBool(instance,"pauseOnCalls",false);
            }
        }
    };

    /**
     * Screen-off lock needs device admin. With device admin, true is stored; without it, the
     * switch is reverted and device-admin registration is requested. Turning the switch off also
     * unregisters device admin.
     */
    private static final CompoundButton.OnCheckedChangeListener screenOffLockSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                if (appsutil.isDeviceAdminResigstered(instance)){
                    hometouchutil.setPrefBool(instance,"screenOffLock",true);
                    hometouchservice.tryFetchSetting();
                }
                else {
                    // setChecked(false) re-enters the else branch first: it stores false and calls
                    // registerDeviceAdmin(false). Only then are pending code 7 stored and
                    // registerDeviceAdmin(true) called, so the registration request comes after
                    // the unregister.
                    instance.screenOffLockSwitch.setChecked(false);
                    hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",7);
                    permissioncheckservice.tryUpdateSettingPerPermission(instance);
                    appsutil.registerDeviceAdmin(true, instance);
                }
            } else {
                hometouchutil.setPrefBool(instance,"screenOffLock",false);
                hometouchservice.tryFetchSetting();
                appsutil.registerDeviceAdmin(false, instance);
            }
        }
    };

    /**
     * Stores the inverse of the checkbox: checked means staticAppSwitcher = false.
     */
    private static final CompoundButton.OnCheckedChangeListener chkNonStaticAppSwitcher_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"staticAppSwitcher",!isChecked);
            hometouchservice.tryFetchSetting();
        }
    };

    /**
     * Stores the switch and enables the bar and shows its panel to match. Turning it on gives a
     * preview vibration using the stored touchVibrateDuration, default 20.
     */
    private static final CompoundButton.OnCheckedChangeListener singleVibrateSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"vibrateOnTouch",isChecked);
            instance.seekBarSingleTouchVibrateIntensity.setEnabled(isChecked);
            hometouchservice.tryFetchSetting();
            instance.singleTouchVibratePad.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            instance.singleTouchVibratePad.invalidate();
            if (isChecked) {
                hometouchutil.vibrate(instance,hometouchutil.getPrefInt(instance, "touchVibrateDuration", 20));
            }
        }
    };

    /**
     * Same pattern for long-touch vibration, with a default duration of 100.
     */
    private static final CompoundButton.OnCheckedChangeListener longVibrateSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"vibrateOnLongTouch",isChecked);
            instance.seekBarLongTouchVibrateIntensity.setEnabled(isChecked);
            hometouchservice.tryFetchSetting();
            instance.longTouchVibratePad.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            instance.longTouchVibratePad.invalidate();
            if (isChecked) {
                hometouchutil.vibrate(instance,hometouchutil.getPrefInt(instance, "longTouchVibrateDuration", 100));
            }
        }
    };

    /**
     * Same pattern for screen-off vibration, with a default duration of 100.
     */
    private static final CompoundButton.OnCheckedChangeListener screenOffVibrateSwitch_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null) return;
            hometouchutil.setPrefBool(instance,"vibrateOnScreenLock",isChecked);
            instance.seekBarScreenOffVibrateIntensity.setEnabled(isChecked);
            hometouchservice.tryFetchSetting();
            instance.screenOffVibratePad.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            instance.screenOffVibratePad.invalidate();
            if (isChecked) {
                hometouchutil.vibrate(instance,hometouchutil.getPrefInt(instance, "screenLockVibrateDuration", 100));
            }
        }
    };

    /**
     * Fills the theme grid with plain views, one per color set, each painted with that set's body
     * background color. Position and item id are the same index into allQuicksetColorsets.
     */
    private class gvQuicksetThemeAdapter extends BaseAdapter{
        Context mContext;

        public gvQuicksetThemeAdapter(Context c){
            mContext = c;
        }
        @Override
        public int getCount() {
            // The count comes straight from the shared color array, so the grid and the stored
            // quicksetTheme index agree on the range.
            return allQuicksetColorsets.length;
        }

        @Override
        public Object getItem(int position) {
            return allQuicksetColorsets[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled view is reused as it is; its size, color and padding are set again below
            // for the new position.
            if (convertView == null) {
                view = new View(mContext);
            }else
                view = convertView;
            float dpi = hometouchservice.getDensity(mContext);
            // Each cell is 32 scaled by hometouchservice.getDensity divided by DENSITY_DEFAULT
            // (160); a value of 480 gives 96 px.
            int sz = (int) (32.0F * (dpi / DisplayMetrics.DENSITY_DEFAULT));

            view.setLayoutParams(new ViewGroup.LayoutParams(sz,sz));
            // Top and bottom padding are a tenth of the cell size, 9 px for a 96 px cell after
            // integer division.
            int smallSize = sz/10;
            view.setBackgroundColor(allQuicksetColorsets[position].bodyBackgroundColor);
            view.setPadding(0,smallSize,0,smallSize);
            return view;
        }


    }

    /**
     * Handles every short-touch radio. Only a newly checked button does anything. Each branch
     * either stores the new action or starts a permission dialog without storing it. The block at
     * the end then unchecks every radio except the one for the stored action, so the group behaves
     * as one exclusive set.
     */
    private static final CompoundButton.OnCheckedChangeListener radioSingleAction_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                if (buttonView == instance.radioSingleActionDonothing)
                {
                    hometouchutil.setPrefInt(instance,"touchActionIndex",hometouchutil.prefKey.touchActionIndexDonothing);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionHome) {
                    hometouchutil.setPrefInt(instance,"touchActionIndex",hometouchutil.prefKey.touchActionIndexHome);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionScreenOff) {
                    // Screen-off has two paths. With screenOffLock on it needs device admin; with
                    // the lock off it needs write-settings permission.
                    boolean isScreenLockON = hometouchutil.getPrefBool(instance, "screenOffLock",false);
                    if (isScreenLockON) {
                        if (appsutil.isDeviceAdminResigstered(instance)) {
                            hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexScreenOff);
                            hometouchservice.tryFetchSetting();
                        }
                        else {
                            // Device admin is gone: turning the lock switch off runs
                            // screenOffLockSwitch_OCC, which stores false and unregisters. The
                            // screen-off radio is then unchecked and the radio for the
                            // still-stored action is checked again.
                            instance.screenOffLockSwitch.setChecked(false);
                            hometouchutil.setPrefBool(instance, "screenOffLock",false);
                            instance.radioSingleActionScreenOff.setChecked(false);
                            // This restore switch covers the stored values listed; any other value
                            // leaves nothing checked here, and the block at the end handles the
                            // rest.
                            int cmd = hometouchutil.getPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
                            switch (cmd) {
                                case hometouchutil.prefKey.touchActionIndexDonothing:
                                    instance.radioSingleActionDonothing.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexHome:
                                    instance.radioSingleActionHome.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexQuickset:
                                    instance.radioSingleActionQuickset.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexBack:
                                    instance.radioSingleActionBack.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexNotification:
                                    instance.radioSingleActionNotification.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexQuicksetting:
                                    instance.radioSingleActionQuickSetting.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexPowerMenu:
                                    instance.radioSingleActionPowerMenu.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexRecentApps:
                                    instance.radioSingleActionRecentApps.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.touchActionIndexScreenShot:
                                    instance.radioSingleActionScreenShot.setChecked(true);
                                    break;
                            }
                        }
                    }
                    else {
                        // Without write-settings permission, the screen-off choice is not stored;
                        // a dialog offers the permission request instead.
                        if (!appsutil.isWriteSettingPermitted(instance)) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",6);
                                            permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                            appsutil.registerWriteSettingPermission(true, instance);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                    // Whichever button is pressed, the screen-off radio is
                                    // unchecked and the stored action's radio is checked again.
                                    // Yes only adds pending code 6 and the permission request.
                                    instance.radioSingleActionScreenOff.setChecked(false);
                                    int cmd = hometouchutil.getPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
                                    switch (cmd) {
                                        case hometouchutil.prefKey.touchActionIndexDonothing:
                                            instance.radioSingleActionDonothing.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexHome:
                                            instance.radioSingleActionHome.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexQuickset:
                                            instance.radioSingleActionQuickset.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexBack:
                                            instance.radioSingleActionBack.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexNotification:
                                            instance.radioSingleActionNotification.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexQuicksetting:
                                            instance.radioSingleActionQuickSetting.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexPowerMenu:
                                            instance.radioSingleActionPowerMenu.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexRecentApps:
                                            instance.radioSingleActionRecentApps.setChecked(true);
                                            break;
                                        case hometouchutil.prefKey.touchActionIndexScreenShot:
                                            instance.radioSingleActionScreenShot.setChecked(true);
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                            builder.setMessage(instance.getString(R.string.write_setting_permission_promt)).
                                    setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                                    .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                        } else {
                            // With write-settings permission and the lock off, screen-off is
                            // stored directly.
                            hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexScreenOff);
                            hometouchservice.tryFetchSetting();
                        }
                    }
                }
                else if (buttonView == instance.radioSingleActionQuickset) {
                    // Quickset also needs write-settings permission, following the same dialog and
                    // revert pattern with pending code 3.
                    if (!appsutil.isWriteSettingPermitted(instance)) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",3);
                                        permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                        appsutil.registerWriteSettingPermission(true, instance);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                                // The revert runs after either button, because the choice was
                                // never stored; the radio for the stored action is checked again.
                                instance.radioSingleActionQuickset.setChecked(false);
                                int cmd = hometouchutil.getPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
                                switch (cmd) {
                                    case hometouchutil.prefKey.touchActionIndexDonothing:
                                        instance.radioSingleActionDonothing.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexHome:
                                        instance.radioSingleActionHome.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexScreenOff:
                                        instance.radioSingleActionScreenOff.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexBack:
                                        instance.radioSingleActionBack.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexNotification:
                                        instance.radioSingleActionNotification.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexQuicksetting:
                                        instance.radioSingleActionQuickSetting.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexPowerMenu:
                                        instance.radioSingleActionPowerMenu.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexRecentApps:
                                        instance.radioSingleActionRecentApps.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.touchActionIndexScreenShot:
                                        instance.radioSingleActionScreenShot.setChecked(true);
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage(instance.getString(R.string.write_setting_permission_promt)).
                                setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                    } else {
                        hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexQuickset);
                        hometouchservice.tryFetchSetting();
                    }
                }
                else if (buttonView == instance.radioSingleActionScreenShot) {
                    // These actions need no check here. Their radios are disabled by
                    // populateControls when the accessibility service is off, so the user can only
                    // pick them when it is on.
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexScreenShot);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionBack) {
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexBack);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionNotification) {
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexNotification);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionQuickSetting) {
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexQuicksetting);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionPowerMenu) {
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexPowerMenu);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionRecentApps) {
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexRecentApps);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioSingleActionAssistant) {
                    hometouchutil.setPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexAssistant);
                    hometouchservice.tryFetchSetting();
                    // Choosing Assistant shows and enables the short-touch voice checkbox; the
                    // block below disables it again for any other action.
                    instance.chkSingleUseVoiceAssistant.setVisibility(View.VISIBLE);
                    instance.chkSingleUseVoiceAssistant.setEnabled(true);
                    instance.chkSingleUseVoiceAssistant.invalidate();
                }
                // For example, with Home stored and the user tapping Quickset without permission,
                // Quickset is not stored, so cmd is still Home and this block unchecks Quickset
                // while Home stays checked. Each setChecked(false) calls this listener with false,
                // which does nothing.
                int cmd = hometouchutil.getPrefInt(instance, "touchActionIndex", hometouchutil.prefKey.touchActionIndexHome);
                if (cmd != hometouchutil.prefKey.touchActionIndexDonothing)
                    instance.radioSingleActionDonothing.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexHome)
                    instance.radioSingleActionHome.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexScreenOff)
                    instance.radioSingleActionScreenOff.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexQuickset)
                    instance.radioSingleActionQuickset.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexScreenShot)
                    instance.radioSingleActionScreenShot.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexBack)
                    instance.radioSingleActionBack.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexNotification)
                    instance.radioSingleActionNotification.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexQuicksetting)
                    instance.radioSingleActionQuickSetting.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexPowerMenu)
                    instance.radioSingleActionPowerMenu.setChecked(false);
                if (cmd != hometouchutil.prefKey.touchActionIndexRecentApps)
                    instance.radioSingleActionRecentApps.setChecked(false);
                // The voice checkbox is disabled, not hidden, when another action is stored; it
                // was shown when Assistant was chosen.
                if (cmd != hometouchutil.prefKey.touchActionIndexAssistant) {
                    instance.radioSingleActionAssistant.setChecked(false);
                    instance.chkSingleUseVoiceAssistant.setEnabled(false);
                }
            }

        }
    };

    /**
     * Handles every long-touch radio with the same store-or-ask pattern and the same exclusion
     * block at the end. The defaults come from the longTouchActionIndex keys, with do-nothing as
     * the fallback.
     */
    private static final CompoundButton.OnCheckedChangeListener radioLongAction_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            if (isChecked) {
                // These four need the accessibility service; populateControls disables their
                // radios when it is off, so they are stored without a check here.
                if (buttonView == instance.radioLongActionNotification) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexNotification);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionQuickSetting) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexQuickSetting);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionPowerMenu) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexPowerMenu);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionRecentApps) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexRecentApps);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionScreenShot) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexScreenShot);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionAssistant) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexAssistant);
                    hometouchservice.tryFetchSetting();
                    instance.chkUseVoiceAssistant.setVisibility(View.VISIBLE);
                    instance.chkUseVoiceAssistant.setEnabled(true);
                    instance.chkUseVoiceAssistant.invalidate();
                }
                else if (buttonView == instance.radioLongActionDonothing) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                    hometouchservice.tryFetchSetting();
                    instance.chkLongTouchDonothingIgnoreShortTouch.setVisibility(View.VISIBLE);
                    instance.chkLongTouchDonothingIgnoreShortTouch.setEnabled(true);
                    instance.chkLongTouchDonothingIgnoreShortTouch.invalidate();
                }
                else if (buttonView == instance.radioLongActionHome) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexHome);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionCamera) {
                    hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexCamera);
                    hometouchservice.tryFetchSetting();
                }
                else if (buttonView == instance.radioLongActionQuickset) {
                    // Quickset needs write-settings permission. Without it, a dialog appears,
                    // pending code 4 is recorded on Yes, and after either button the radio for the
                    // stored action is checked again.
                    if (!appsutil.isWriteSettingPermitted(instance)) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        appsutil.registerWriteSettingPermission(true, instance);
                                        hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",4);
                                        permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                                instance.radioLongActionQuickset.setChecked(false);
                                int cmd = hometouchutil.getPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                                switch (cmd) {
                                    case hometouchutil.prefKey.longTouchActionIndexDonothing:
                                        instance.radioLongActionDonothing.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenOff:
                                        instance.radioLongActionScreenOff.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexCamera:
                                        instance.radioLongActionCamera.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexSwitchLastApp:
                                        instance.radioLongActionSwitchApp.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher:
                                        instance.radioLongActionAppSwitcher.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexHome:
                                        instance.radioLongActionHome.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexNotification:
                                        instance.radioLongActionNotification.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                                        instance.radioLongActionQuickSetting.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                                        instance.radioLongActionPowerMenu.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                                        instance.radioLongActionRecentApps.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenShot:
                                        instance.radioLongActionScreenShot.setChecked(true);
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage(instance.getString(R.string.write_setting_permission_promt)).
                                setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                    } else {
                        hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexQuickset);
                        hometouchservice.tryFetchSetting();
                    }
                }
                else if (buttonView == instance.radioLongActionAppSwitcher) {
                    // The app switcher needs usage-stats access. Without it, a dialog with pending
                    // code 1 and a revert. With access, the apps-count panel is shown, the
                    // non-static option is enabled, and the action is stored.
                    if (!appsutil.isUSMRegistered(instance)) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        appsutil.registerUSMPermission(true, instance);
                                        hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",1);
                                        permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                                instance.radioLongActionAppSwitcher.setChecked(false);
                                int cmd = hometouchutil.getPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                                switch (cmd) {
                                    case hometouchutil.prefKey.longTouchActionIndexDonothing:
                                        instance.radioLongActionDonothing.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenOff:
                                        instance.radioLongActionScreenOff.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexCamera:
                                        instance.radioLongActionCamera.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexSwitchLastApp:
                                        instance.radioLongActionSwitchApp.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickset:
                                        instance.radioLongActionQuickset.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexHome:
                                        instance.radioLongActionHome.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexNotification:
                                        instance.radioLongActionNotification.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                                        instance.radioLongActionQuickSetting.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                                        instance.radioLongActionPowerMenu.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                                        instance.radioLongActionRecentApps.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenShot:
                                        instance.radioLongActionScreenShot.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexAssistant:
                                        instance.radioLongActionAssistant.setChecked(true);
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage(instance.getString(R.string.data_usage_app_switch_promt)).
                                setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                    } else {
                        // The panel and checkbox are updated before the action is stored.
                        instance.numAppsToSwitchPad.setVisibility(View.VISIBLE);
                        instance.chkNonStaticAppSwitcher.setEnabled(true);
                        instance.numAppsToSwitchPad.invalidate();
                        hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher);
                        hometouchservice.tryFetchSetting();
                    }
                }
                else if (buttonView == instance.radioLongActionSwitchApp) {
                    // Switching to the last app also needs usage-stats access; it uses pending
                    // code 0 and the same revert.
                    if (!appsutil.isUSMRegistered(instance)) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",0);
                                        permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                        appsutil.registerUSMPermission(true, instance);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                                instance.radioLongActionSwitchApp.setChecked(false);
                                int cmd = hometouchutil.getPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                                switch (cmd) {
                                    case hometouchutil.prefKey.longTouchActionIndexDonothing:
                                        instance.radioLongActionDonothing.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenOff:
                                        instance.radioLongActionScreenOff.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexCamera:
                                        instance.radioLongActionCamera.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher:
                                        instance.radioLongActionAppSwitcher.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickset:
                                        instance.radioLongActionQuickset.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexHome:
                                        instance.radioLongActionHome.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexNotification:
                                        instance.radioLongActionNotification.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                                        instance.radioLongActionQuickSetting.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                                        instance.radioLongActionPowerMenu.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                                        instance.radioLongActionRecentApps.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenShot:
                                        instance.radioLongActionScreenShot.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexAssistant:
                                        instance.radioLongActionAssistant.setChecked(true);
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage(instance.getString(R.string.data_usage_app_switch_promt)).
                                setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                    } else {
                        hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexSwitchLastApp);
                        hometouchservice.tryFetchSetting();
                    }
                }
                else if (buttonView == instance.radioLongActionScreenOff) {
                    // Long-touch screen-off checks in the same order as the short touch: with the
                    // lock on it needs device admin, otherwise write-settings permission. A
                    // missing device admin turns the lock switch off through its listener and
                    // restores the stored choice.
                    boolean isScreenLockON = hometouchutil.getPrefBool(instance, "screenOffLock",false);
                    if (isScreenLockON) {
                        if (appsutil.isDeviceAdminResigstered(instance)) {
                            hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexScreenOff);
                            hometouchservice.tryFetchSetting();
                        }
                        else {
                            instance.screenOffLockSwitch.setChecked(false);
                            hometouchutil.setPrefBool(instance, "screenOffLock",false);
                            instance.radioLongActionScreenOff.setChecked(false);
                            int cmd = hometouchutil.getPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                            switch (cmd) {
                                case hometouchutil.prefKey.longTouchActionIndexDonothing:
                                    instance.radioLongActionDonothing.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexCamera:
                                    instance.radioLongActionCamera.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexSwitchLastApp:
                                    instance.radioLongActionSwitchApp.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher:
                                    instance.radioLongActionAppSwitcher.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexQuickset:
                                    instance.radioLongActionQuickset.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexHome:
                                    instance.radioLongActionHome.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexNotification:
                                    instance.radioLongActionNotification.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                                    instance.radioLongActionQuickSetting.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                                    instance.radioLongActionPowerMenu.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                                    instance.radioLongActionRecentApps.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexScreenShot:
                                    instance.radioLongActionScreenShot.setChecked(true);
                                    break;
                                case hometouchutil.prefKey.longTouchActionIndexAssistant:
                                    instance.radioLongActionAssistant.setChecked(true);
                                    break;
                            }
                        }
                    }
                    else if (appsutil.isWriteSettingPermitted(instance)) {
                        // With the lock off and write-settings permission, screen-off is stored
                        // directly.
                        hometouchutil.setPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexScreenOff);
                        hometouchservice.tryFetchSetting();
                    }
                    else {
                        // Without write-settings permission, Yes stores pending code 2 and
                        // requests it. After either button the screen-off radio is unchecked and
                        // the stored choice is checked again.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        hometouchutil.setPrefInt(instance,"tempWishSetWaitForPermission",2);
                                        permissioncheckservice.tryUpdateSettingPerPermission(instance);
                                        appsutil.registerWriteSettingPermission(true, instance);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                                instance.radioLongActionScreenOff.setChecked(false);
                                int cmd = hometouchutil.getPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                                switch (cmd) {
                                    case hometouchutil.prefKey.longTouchActionIndexDonothing:
                                        instance.radioLongActionDonothing.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexCamera:
                                        instance.radioLongActionCamera.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexSwitchLastApp:
                                        instance.radioLongActionSwitchApp.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher:
                                        instance.radioLongActionAppSwitcher.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickset:
                                        instance.radioLongActionQuickset.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexHome:
                                        instance.radioLongActionHome.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexNotification:
                                        instance.radioLongActionNotification.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexQuickSetting:
                                        instance.radioLongActionQuickSetting.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexPowerMenu:
                                        instance.radioLongActionPowerMenu.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexRecentApps:
                                        instance.radioLongActionRecentApps.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexScreenShot:
                                        instance.radioLongActionScreenShot.setChecked(true);
                                        break;
                                    case hometouchutil.prefKey.longTouchActionIndexAssistant:
                                        instance.radioLongActionAssistant.setChecked(true);
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage(instance.getString(R.string.write_setting_permission_promt)).
                                setPositiveButton(instance.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(instance.getString(R.string.no), dialogClickListener).show();
                    }
                }
                // Keeps only the radio for the stored long action checked, using the same manual
                // exclusion as the short-touch group.
                int cmd = hometouchutil.getPrefInt(instance, "longTouchActionIndex", hometouchutil.prefKey.longTouchActionIndexDonothing);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexDonothing)
                    instance.radioLongActionDonothing.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexHome)
                    instance.radioLongActionHome.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexCamera)
                    instance.radioLongActionCamera.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexScreenOff)
                    instance.radioLongActionScreenOff.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexQuickset)
                    instance.radioLongActionQuickset.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexSwitchLastApp)
                    instance.radioLongActionSwitchApp.setChecked(false);
                // Any stored action other than the app switcher also disables the non-static
                // switcher checkbox.
                if (cmd != hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher) {
                    instance.radioLongActionAppSwitcher.setChecked(false);
                    instance.chkNonStaticAppSwitcher.setEnabled(false);
                }
                if (cmd != hometouchutil.prefKey.longTouchActionIndexNotification)
                    instance.radioLongActionNotification.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexQuickSetting)
                    instance.radioLongActionQuickSetting.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexPowerMenu)
                    instance.radioLongActionPowerMenu.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexRecentApps)
                    instance.radioLongActionRecentApps.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexScreenShot)
                    instance.radioLongActionScreenShot.setChecked(false);
                if (cmd != hometouchutil.prefKey.longTouchActionIndexAssistant) {
                    instance.radioLongActionAssistant.setChecked(false);
                    instance.chkUseVoiceAssistant.setEnabled(false);
                }
                // The ignore-short-touch checkbox is disabled unless do-nothing is stored; it was
                // shown and enabled when do-nothing was chosen.
                if (cmd != hometouchutil.prefKey.longTouchActionIndexDonothing)
                    instance.chkLongTouchDonothingIgnoreShortTouch.setEnabled(false);
            }
        }
    };

    /**
     * Starts calibration when the service object exists: it shows the text panel with the prompt
     * and empty results. The buttons switch to the "running" set (only Cancel) even when there is
     * no service.
     */
    private static final View.OnClickListener btnCalibrate_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (hometouchservice.instance!=null) {
                instance.calibrateTextsPad.setVisibility(View.VISIBLE);
                instance.calibrateButtonsPad.setVisibility(View.VISIBLE);
                instance.txtPromptCalibration.setText(instance.getString(R.string.prompt_calibration));
                instance.txtResultSuppression.setText("");
                instance.txtResultSeparation.setText("");
                hometouchservice.instance.startCalibrate();
            }
            instance.btnSaveCalibrationResult.setVisibility(View.GONE);
            instance.btnRestartCalibration.setVisibility(View.GONE);
            instance.btnCancelCalibrationResult.setVisibility(View.VISIBLE);
            instance.btnCalibrate.setVisibility(View.GONE);
        }
    };

    /**
     * Stops calibration in the service, hides the result texts and returns to the idle button set.
     * The buttons pad stays visible so Calibrate can be pressed again.
     */
    private static final View.OnClickListener btnCancelCalibrationResult_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (hometouchservice.instance!=null)
                hometouchservice.instance.stopCalibrate();
            instance.calibrateTextsPad.setVisibility(View.GONE);
            // The buttons pad stays visible here, unlike the text panel, because it holds the
            // Calibrate button.
            instance.calibrateButtonsPad.setVisibility(View.VISIBLE);
            instance.btnSaveCalibrationResult.setVisibility(View.GONE);
            instance.btnRestartCalibration.setVisibility(View.GONE);
            instance.btnCancelCalibrationResult.setVisibility(View.GONE);
            instance.btnCalibrate.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Restarts calibration from the done or error state. Without a service object, only the prompt
     * text changes.
     */
    private static final View.OnClickListener btnRestartCalibration_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            instance.txtPromptCalibration.setText(instance.getString(R.string.prompt_calibration));
            if (hometouchservice.instance!=null) {
                hometouchservice.instance.startCalibrate();
                instance.txtResultSuppression.setText("");
                instance.txtResultSeparation.setText("");
                instance.btnSaveCalibrationResult.setVisibility(View.GONE);
                instance.btnRestartCalibration.setVisibility(View.GONE);
                instance.btnCancelCalibrationResult.setVisibility(View.VISIBLE);
                instance.btnCalibrate.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Saves a finished calibration. The suppression value stored as the tag by onCalibrateResult
     * becomes both seek-bar positions. For example, a tag of 400 gives suppression progress
     * 400/100 − 3 = 1, and a separation of 500 gives progress 500/100 − 5 = 0; the labels show 400
     * ms and 500 ms.
     */
    private static final View.OnClickListener btnSaveCalibrationResult_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            try {
                // The tag is an Integer put there by onCalibrateResult; converting it through
                // toString then valueOf gets the int back.
                int sp = Integer.valueOf(instance.txtResultSuppression.getTag().toString());
                int suppressionProgression = ((sp/100)-3);
                // Separation is always suppression + 100, the same rule onCalibrateResult uses for
                // its displayed separation.
                int sep = Integer.valueOf(instance.txtResultSuppression.getTag().toString()) + 100;
                int separationProgression = ((sep/100)-5);

                // Each bar, its preference and its label are updated together. setProgress does
                // not write the preference, because the seek-bar listeners act only on user
                // changes.
                instance.seekBarSingleTouchSuppression.setProgress(suppressionProgression);
                hometouchutil.setPrefInt(instance,"shortTouchSuppression",suppressionProgression);
                instance.txtViewShortTouchSuppressionTime.setText(instance.getResources().getString(R.string.short_touch_suppression) + ": " + sp + " ms");

                instance.seekBarSingleTouchSeparation.setProgress(separationProgression);
                hometouchutil.setPrefInt(instance,"shortTouchSeparation",separationProgression );
                instance.txtViewShortTouchSeparationTime.setText(instance.getResources().getString(R.string.short_touch_separation) + ": " + sep + " ms");

                // The service is told about both values after both preferences are written.
                hometouchservice.tryFetchSetting();
            }
            catch(Exception er)
            {
                instance.log(er.getMessage());
            }
            // Saving ends calibration and returns the UI to the idle state, the same as Cancel.
            if (hometouchservice.instance!=null)
                hometouchservice.instance.stopCalibrate();
            instance.calibrateTextsPad.setVisibility(View.GONE);
            instance.calibrateButtonsPad.setVisibility(View.VISIBLE);
            instance.btnSaveCalibrationResult.setVisibility(View.GONE);
            instance.btnRestartCalibration.setVisibility(View.GONE);
            instance.btnCancelCalibrationResult.setVisibility(View.GONE);
            instance.btnCalibrate.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Called for each calibration point. It appends one ">" to both result texts as a progress
     * mark.
     */
    public static void onCalibrating(int calibrationPoint) {
        if (instance == null) return;
        instance.txtResultSuppression.setText(instance.txtResultSuppression.getText().toString() + ">");
        instance.txtResultSeparation.setText(instance.txtResultSeparation.getText().toString() + ">");
    }


    /**
     * Turns a calibration measurement into suggested timings. Over 700 is treated as an error and
     * calibration restarts. Otherwise suppression is result + 100 rounded up to the next multiple
     * of 100, with a floor of 300, and separation is 100 more. For example, 250 gives ceil(3.5) ×
     * 100 = 400 and 500, and 150 gives 300 and 400.
     */
    public static void onCalibrateResult(long result){
        if (instance == null) return;
        // The arithmetic is done in double, so ceil rounds up any remainder: 700 gives exactly
        // 800, while 701 would give 900 but is rejected by the check below.
        int suppression = Math.max((int)Math.ceil(1.0*(result+100)/100)*100, 300);
        if (result  > 700) {
            instance.txtPromptCalibration.setText(instance.getString(R.string.prompt_calibration_error));
            instance.txtResultSuppression.setText("");
            instance.txtResultSeparation.setText("");
            // The error path restarts calibration in the service at once and shows the "running"
            // button set.
            hometouchservice.instance.startCalibrate();
            instance.btnSaveCalibrationResult.setVisibility(View.GONE);
            instance.btnRestartCalibration.setVisibility(View.GONE);
            instance.btnCancelCalibrationResult.setVisibility(View.VISIBLE);
            instance.btnCalibrate.setVisibility(View.GONE);
        }
        else {
            instance.txtPromptCalibration.setText(instance.getString(R.string.prompt_calibration_done));
            instance.txtResultSuppression.setText(instance.getString(R.string.result_suppression) + "=" + suppression);
            // The numeric suppression is stored as the view's tag, so btnSaveCalibrationResult_OC
            // can read it without parsing the displayed text.
            instance.txtResultSuppression.setTag(suppression);
            // Only suppression is stored; separation is recomputed as suppression + 100 when
            // saving.
            instance.txtResultSeparation.setText(instance.getString(R.string.result_separation) + "=" + (suppression + 100));
            instance.btnSaveCalibrationResult.setVisibility(View.VISIBLE);
            instance.btnRestartCalibration.setVisibility(View.VISIBLE);
            instance.btnCalibrate.setVisibility(View.GONE);
            instance.btnCancelCalibrationResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks whether a service of the given class is running by comparing fully qualified class
     * names. Integer.MAX_VALUE asks getRunningServices for no limit on the list size.
     */
    private boolean isServiceRunning(Class<?> serviceClass){
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClass.getName()))
                return true;
        }
        return false;
    }

    /**
     * Stores the full-width flag and lays out the preview again; trySetQuicksetAlignLayout reads
     * the flag back from preferences.
     */
    private static final CompoundButton.OnCheckedChangeListener fullWidthQuickset_OCC = new CompoundButton.OnCheckedChangeListener() {
        @Override

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (instance == null)
                return;
            hometouchutil.setPrefBool(instance,"quicksetFullwidth",isChecked);
            instance.trySetQuicksetAlignLayout();
        }
    };

    /**
     * Request code used by pauseOnCallsSwitch_OCC and ensurePhoneStatePermission, so both requests
     * come back under the same code.
     */
    final int MY_PERMISSIONS_REQUEST_PHONESTATE = 9876;

    /**
     * Requests READ_PHONE_STATE only when it is not already granted; when it is granted, nothing
     * happens.
     */
    public void ensurePhoneStatePermission() {
        boolean havePermission = ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED;

        if(!havePermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_PHONESTATE);
        }
    }

    /**
     * A cubic Bézier easing with control points (0.77, 0) and (0.175, 1), shared by expand and
     * collapse.
     */
    private static final Interpolator easeInOutQuart = PathInterpolatorCompat.create(0.770f, 0.000f, 0.175f, 1.000f);

    /**
     * Animates a pad open from almost no height to its measured height, ending at WRAP_CONTENT.
     * When it finishes, it scrolls to viewToScroll if one is set.
     */
    private Animation expand(final View v) {
        // The pad is measured at the parent's exact width with unbounded height, so targetHeight
        // is its full content height before it becomes visible.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The height starts at 1 px, not the measured height, so the pad starts closed when it is
        // made visible.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height becomes WRAP_CONTENT instead of the fixed target,
                // so later content changes can still resize the pad.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system that the view's bounds change, so
                // layout runs on each frame.
                return true;
            }
        };
        a.setInterpolator(easeInOutQuart);
        // Expansion speed of 1dp/ms
        a.setDuration(computeDurationFromHeight(v));
        // Only the end of the expansion matters here. The scroll waits until then, so the offsets
        // are measured with the pad at full height.
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {}
            public void onAnimationRepeat(Animation a) {}
            public void onAnimationEnd(Animation a) {
                // viewToScroll is set by the header listeners before they expand a pad; it is
                // never cleared, so every later expansion scrolls to the last pad chosen.
                if (viewToScroll!=null)
                    scrollToView((ScrollView)findViewById(R.id.scrollView), viewToScroll);
            }
        });
        v.startAnimation(a);
        return a;
    }
    /**
     * Animates a pad from its current measured height down to 0 and sets it to GONE at the last
     * frame. The last fixed height stays in its layout params until expand resets it.
     */
    private Animation collapse(final View v) {
        // getMeasuredHeight comes from the last layout pass, so a pad that has never been laid out
        // collapses from 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the pad is made GONE instead of given height 0, so it takes no
                // space and a later visibility check sees it as closed.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(easeInOutQuart);
        // Collapse speed of 1dp/ms
        a.setDuration(computeDurationFromHeight(v));
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {}
            public void onAnimationRepeat(Animation a) {}
            public void onAnimationEnd(Animation a) {}
        });
        v.startAnimation(a);
        return a;
    }

    /**
     * One millisecond per dp of measured height: a 600 px pad at density 3 gives 200 ms. A pad
     * that has not been measured gives 0 ms.
     */
    private static int computeDurationFromHeight(View view) {
        return (int)(view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
    }
    /**
     * The pad to scroll to after the next expansion ends; the header listeners set it.
     */
    private View viewToScroll = null;
    /**
     * Toggles the short-touch pad. Opening it collapses all three other pads first, then expands
     * this one and scrolls to it.
     */
    private static final View.OnClickListener shortTouchHeader_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (instance.shortTouchPad.getVisibility() == View.VISIBLE)
                instance.collapse(instance.shortTouchPad);
            else
            {
                // The scroll target is set before the animations start, so expand's end callback
                // finds it.
                instance.viewToScroll = instance.shortTouchPad;
                if (instance.longTouchPad.getVisibility() == View.VISIBLE)
                    instance.collapse(instance.longTouchPad);
                if (instance.quicksetPad.getVisibility() == View.VISIBLE)
                    instance.collapse(instance.quicksetPad);
                if (instance.otherPad.getVisibility() == View.VISIBLE)
                    instance.collapse(instance.otherPad);
                instance.expand(instance.shortTouchPad);
            }
        }
    };

    /**
     * Toggles the long-touch pad. Opening it collapses only the quickset and other pads; the
     * short-touch pad is left as it is.
     */
    private static final View.OnClickListener longTouchHeader_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (instance.longTouchPad.getVisibility() == View.VISIBLE)
                instance.collapse(instance.longTouchPad);
            else
            {
                instance.viewToScroll = instance.longTouchPad;
                if (instance.quicksetPad.getVisibility() == View.VISIBLE)
                    instance.collapse(instance.quicksetPad);
                if (instance.otherPad.getVisibility() == View.VISIBLE)
                    instance.collapse(instance.otherPad);
                instance.expand(instance.longTouchPad);
            }
        }
    };
    /**
     * Toggles the quickset pad. Opening it collapses only the other pad.
     */
    private static final View.OnClickListener quicksetHeader_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (instance.quicksetPad.getVisibility() == View.VISIBLE)
                instance.collapse(instance.quicksetPad);
            else
            {
                instance.viewToScroll = instance.quicksetPad;
                if (instance.otherPad.getVisibility() == View.VISIBLE)
                    instance.collapse(instance.otherPad);
                instance.expand(instance.quicksetPad);
            }
        }
    };
    /**
     * Toggles the other pad without collapsing any pad.
     */
    private static final View.OnClickListener otherHeader_OC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (instance == null)
                return;
            if (instance.otherPad.getVisibility() == View.VISIBLE)
                instance.collapse(instance.otherPad);
            else
            {
                instance.viewToScroll = instance.otherPad;
                instance.expand(instance.otherPad);
            }
        }
    };

    /**
     * Smoothly scrolls the ScrollView so the view's top sits just under a header's height. The
     * target is the view's offset inside the scroll view minus otherHeader's height minus 10 px,
     * animated over 500 ms.
     */
    private void scrollToView(final ScrollView scrollViewParent, final View view) {
        // This method returns Y location of the view within scrollViewParent
        // it needs to recursively find it's y within parent hierachy
        Point childOffset = new Point();
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        // ObjectAnimator drives the ScrollView's scrollY property directly; each header has its
        // own height, but otherHeader's is the one subtracted.
        ObjectAnimator.ofInt(scrollViewParent, "scrollY",  childOffset.y-otherHeader.getHeight()-10).setDuration(500).start();
    }

    /**
     * Adds the child's left and top to the running offset, then repeats with its parent, until the
     * parent is mainParent. The result is the child's position inside mainParent. Each parent on
     * the way must be a ViewGroup, and the view must lie inside mainParent.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset)
    {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // The offset of the child that sits directly in mainParent is added before this check, so
        // the total includes it.
        if (parentGroup.equals(mainParent)) {
            return;
        }

        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    private void log(String str) {
    }

    /**
     * Removes exactly one trailing asterisk; a label with no asterisk, or one that is empty, comes
     * back unchanged.
     */
    private String cutEndStar(String original) {
        if (original.endsWith("*"))
            return original.substring(0,original.length()-1);
        return original;
    }

    /**
     * Maps a restart-delay step to milliseconds: 0 to 10 go up in 100 ms steps, 11 to 13 give
     * 1500, 2000 and 2500, and every other value, including negatives and anything above 13, gives
     * 3000. For example, 11 gives 1500.
     */
    public static int restartDelayProgressValueToMilisec(int val) {
        switch (val)
        {
            case 0 : return 0;
            case 1 : return 100;
            case 2 : return 200;
            case 3 : return 300;
            case 4 : return 400;
            case 5 : return 500;
            case 6 : return 600;
            case 7 : return 700;
            case 8 : return 800;
            case 9 : return 900;
            case 10 : return 1000;
            case 11 : return 1500;
            case 12 : return 2000;
            case 13 : return 2500;
            default: return 3000;
        }
    }

    /**
     * Label form of the same table. The cases line up with restartDelayProgressValueToMilisec, so
     * 11 gives "1.5 s" and any unmatched value gives "3 s".
     */
    static String restartDelayProgressValueToString(int val) {
        switch (val)
        {
            case 0 : return "0 s";
            case 1 : return "100 ms";
            case 2 : return "200 ms";
            case 3 : return "300 ms";
            case 4 : return "400 ms";
            case 5 : return "500 ms";
            case 6 : return "600 ms";
            case 7 : return "700 ms";
            case 8 : return "800 ms";
            case 9 : return "900 ms";
            case 10 : return "1 s";
            case 11 : return "1.5 s";
            case 12 : return "2 s";
            case 13 : return "2.5 s";
            default: return "3 s";
        }
    }


    /**
     * Lets other classes close this screen. It finishes the current activity and clears instance,
     * so the static listeners stop acting on it; with no screen open, nothing happens.
     */
    public static void closetryspass() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

}
