package com.dalrodor.tryspass;

import static com.dalrodor.tryspass.hometouchutil.getPrefBool;
import static com.dalrodor.tryspass.hometouchutil.getPrefInt;
import static com.dalrodor.tryspass.hometouchutil.getPrefString;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.fingerprint.FingerprintManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class hometouchservice extends Service {
    public static hometouchservice instance;
    public static boolean inited, calibrate, isFlashOn, flashInit, screenOffLock;
    public static String tempExceptPackage = "";
    public static long tempExceptTill;
    static final int CALIBRATE_EVENTS = 10;
    static final int ACTION_CAMERA = 11, ACTION_SWITCH_LAST_APP = 12, ACTION_APP_SWITCHER = 13;
    // longTouchActionIndex -> touchActionIndex (or one of the ACTION_ constants above)
    static final int[] LONG_TO_ACTION = {hometouchutil.prefKey.touchActionIndexDonothing, hometouchutil.prefKey.touchActionIndexScreenOff,
            ACTION_CAMERA, ACTION_SWITCH_LAST_APP, ACTION_APP_SWITCHER, hometouchutil.prefKey.touchActionIndexQuickset,
            hometouchutil.prefKey.touchActionIndexHome, hometouchutil.prefKey.touchActionIndexNotification,
            hometouchutil.prefKey.touchActionIndexQuicksetting, hometouchutil.prefKey.touchActionIndexPowerMenu,
            hometouchutil.prefKey.touchActionIndexRecentApps, hometouchutil.prefKey.touchActionIndexScreenShot,
            hometouchutil.prefKey.touchActionIndexAssistant};
    static final int[] SCREENSHOT_DELAYS = {0, 5000, 15000, 60000};

    public FingerprintManager fps;
    public int mScreenDensity, mScreenHeight, mScreenWidth;
    public MediaProjectionManager mMediaProjectionManager;
    public MediaProjection mMediaProjection;

    final Handler handler = new Handler(Looper.getMainLooper());
    private CancellationSignal cancelSignal;
    private boolean on, paused, touchDone, scanOn, useButton, showIcon, ignoreShortTouch, vibrateOnTouch, vibrateOnLongTouch;
    // screenPaused: nothing but the screen going off has paused the service since it last listened
    private boolean vibrateOnScreenLock, useVoiceAssistant, screenPaused, postToGallery;
    private int suppressionMs, separationMs, longThreshold, touchAction, longTouchAction, soundIndex, touchVibrateMs;
    private int longTouchVibrateMs, screenLockVibrateMs, screenShotDelay, restartDelayMs, apiMode, count, calibrateCount;
    private int savedScreenTimeout = -1;
    private long lastEvent, calibrateMaxGap;
    private ImageView button;
    private WindowManager.LayoutParams buttonParams;
    private Camera camera;

    public class MyBinder extends Binder {
        hometouchservice getService() {
            return hometouchservice.this;
        }
    }

    //region Service
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!inited && (intent == null || "yes".equals(intent.getStringExtra("startScanFlag")))) {
            inited = true;
            fetchSettings();
            startForegroundShowIcon();
            if (!showIcon)
                startService(new Intent(this, hometouchserviceproxy.class));
            if (getPrefBool(this, hometouchutil.prefKey.serviceOnBoolean, true))
                startListening();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        stopListening(false);
        removeScreenHomeButton();
        releaseCamera();
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        instance = null;
        inited = false;
        calibrate = false;
        super.onDestroy();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            handler.removeCallbacks(resume);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                boolean onlyScreen = screenPaused || on && !paused;
                stopListening(true);
                screenPaused = onlyScreen;
                if (savedScreenTimeout >= 0) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
                    savedScreenTimeout = -1;
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (screenPaused)
                    handler.postDelayed(resume, restartDelayMs);
            } else if (getPrefBool(hometouchservice.this, hometouchutil.prefKey.pauseOnCallsBoolean, true)) {
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)))
                    resume.run();
                else
                    stopListening(true);
            }
        }
    };

    private final Runnable resume = new Runnable() {
        public void run() {
            tryStartListening();
        }
    };

    public static void tryFetchSetting() {
        if (instance != null)
            instance.fetchSettings();
    }

    public void fetchSettings() {
        suppressionMs = (getPrefInt(this, hometouchutil.prefKey.shortTouchSuppressionInt, 3) + 3) * 100;
        separationMs = (getPrefInt(this, hometouchutil.prefKey.shortTouchSeparationInt, 1) + 5) * 100;
        longThreshold = getPrefInt(this, hometouchutil.prefKey.longTouchTouchCountThresholdInt, 1);
        touchAction = getPrefInt(this, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexHome);
        longTouchAction = getPrefInt(this, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexDonothing);
        ignoreShortTouch = getPrefBool(this, hometouchutil.prefKey.longTouchDoNothingIgnoreShortTouchBoolean, false);
        soundIndex = getPrefInt(this, hometouchutil.prefKey.touchSoundIndexInt, hometouchutil.prefKey.touchSoundIndexOff);
        vibrateOnTouch = getPrefBool(this, hometouchutil.prefKey.vibrateOnTouchBoolean, false);
        touchVibrateMs = getPrefInt(this, hometouchutil.prefKey.touchVibrateDurationInt, 20) * 5;
        vibrateOnLongTouch = getPrefBool(this, hometouchutil.prefKey.vibrateOnLongTouchBoolean, false);
        longTouchVibrateMs = getPrefInt(this, hometouchutil.prefKey.longTouchVibrateDurationInt, 100) * 5;
        vibrateOnScreenLock = getPrefBool(this, hometouchutil.prefKey.vibrateOnScreenLockBoolean, false);
        screenLockVibrateMs = getPrefInt(this, hometouchutil.prefKey.screenLockVibrateDurationInt, 100) * 5;
        screenShotDelay = SCREENSHOT_DELAYS[Math.min(3, getPrefInt(this, hometouchutil.prefKey.screenShotDelayInt, 0))];
        postToGallery = getPrefBool(this, hometouchutil.prefKey.screenShotPostToGalleryBoolean, false);
        useVoiceAssistant = getPrefBool(this, hometouchutil.prefKey.useVoiceAssistantBoolean, false);
        restartDelayMs = tryspass.restartDelayProgressValueToMilisec(getPrefInt(this, hometouchutil.prefKey.delayRestartAfterScreenOnInt, 1));
        screenOffLock = getPrefBool(this, hometouchutil.prefKey.screenOffLockBoolean, false);
        scanOn = getPrefBool(this, hometouchutil.prefKey.FPScanOnBoolean, true);
        useButton = getPrefBool(this, hometouchutil.prefKey.OBUseScreenButtonBoolean, false);
        showIcon = getPrefBool(this, hometouchutil.prefKey.showIconBoolean, true);
        apiMode = getPrefInt(this, hometouchutil.prefKey.apiModeInt, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? 1 : 2);
        appsutil.currentSMSPackageName = getPrefString(this, hometouchutil.prefKey.currentSMSPackageName, "");
        appsutil.currentEmailPackageName = getPrefString(this, hometouchutil.prefKey.currentEmailPackageName, "");
        appsutil.currentBrowserPackageName = getPrefString(this, hometouchutil.prefKey.currentBrowserPackageName, "");
        appsutil.currentTelPackageName = getPrefString(this, hometouchutil.prefKey.currentTelPackageName, "");
        appsutil.currentCameraPackageName = getPrefString(this, hometouchutil.prefKey.currentCameraPackageName, "");
    }
    //endregion

    //region Notification
    Notification buildNotification(boolean on) {
        return new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name))
                .setContentText(getString(on ? R.string.notification_content : R.string.hometouch_stop))
                .setSmallIcon(R.drawable.homequickset).setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, tryspass.class), PendingIntent.FLAG_IMMUTABLE)).build();
    }

    public void startForegroundShowIcon() {
        startForeground(113, buildNotification(true));
    }

    public static void outsideUpdateNotificationIconIfShown(boolean on) {
        if (instance != null && getPrefBool(instance, hometouchutil.prefKey.showIconBoolean, true))
            ((NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE)).notify(113, instance.buildNotification(on));
    }
    //endregion

    //region Listening
    void startListening() {
        on = true;
        paused = false;
        String state = getString(R.string.hometouch_ready);
        if (scanOn) {
            if (fps == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                fps = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (apiMode == 1)
                state = getString(R.string.fp_samsung_api_unavailable);
            else if (fps == null || !fps.isHardwareDetected())
                state = getString(R.string.fp_no_sensor);
            else if (!fps.hasEnrolledFingerprints())
                state = getString(R.string.fp_no_finger);
            else
                listen();
        }
        hometouchutil.setPrefString(this, hometouchutil.prefKey.fpServiceAvailablilityDescription, state);
        if (useButton)
            addScreenHomeButton();
    }

    private void listen() {
        if (cancelSignal != null)
            cancelSignal.cancel();
        cancelSignal = new CancellationSignal();
        fps.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                onSensorEvent();
            }

            @Override
            public void onAuthenticationFailed() {
                onSensorEvent();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                onSensorEvent();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // a cancel is ours; another error (e.g. lockout) ends the session: listen again later
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                    handler.postDelayed(relisten, 30000);
            }
        }, handler);
    }

    private final Runnable relisten = new Runnable() {
        public void run() {
            if (on && !paused)
                startListening();
        }
    };

    public void stopListening(boolean pause) {
        if (cancelSignal != null)
            cancelSignal.cancel();
        cancelSignal = null;
        paused = pause;
        screenPaused = false;
        if (!pause)
            on = false;
        handler.removeCallbacks(relisten);
        stopTouch();
    }

    public static void tryStopListening(boolean pause) {
        if (instance != null && instance.on)
            instance.stopListening(pause);
    }

    public static void tryStartListening() {
        if (instance == null || !instance.on)
            return;
        boolean tempExcept = System.currentTimeMillis() < tempExceptTill && tempExceptPackage != null && tempExceptPackage.length() > 0
                && appsutil.topActivityName != null && appsutil.topActivityName.startsWith(tempExceptPackage + "/");
        if (tempExcept)
            instance.stopListening(true);
        else if (instance.paused)
            instance.startListening();
    }
    //endregion

    //region Touches
    void onSensorEvent() {
        if (!on || paused)
            return;
        listen();
        long now = SystemClock.uptimeMillis();
        if (calibrate) {
            if (calibrateCount >= CALIBRATE_EVENTS)
                return;
            if (calibrateCount > 0)
                calibrateMaxGap = Math.max(calibrateMaxGap, now - lastEvent);
            lastEvent = now;
            tryspass.onCalibrating(++calibrateCount);
            if (calibrateCount == CALIBRATE_EVENTS)
                tryspass.onCalibrateResult(calibrateMaxGap);
            return;
        }
        handler.removeCallbacks(endTouch);
        if (count > 0 && now - lastEvent > suppressionMs)
            endTouch.run();
        lastEvent = now;
        handler.postDelayed(endTouch, separationMs);
        if (++count == 1) {
            touchDone = longTouchAction == hometouchutil.prefKey.longTouchActionIndexDonothing && ignoreShortTouch;
            if (touchDone)
                shortTouch();
        } else if (!touchDone && count > longThreshold + 1) {
            touchDone = true;
            longTouch();
        }
    }

    private final Runnable endTouch = new Runnable() {
        public void run() {
            if (!touchDone)
                shortTouch();
            count = 0;
        }
    };

    public void startCalibrate() {
        stopTouch();
        calibrate = true;
        calibrateCount = 0;
        calibrateMaxGap = 0;
    }

    public void stopCalibrate() {
        stopTouch();
        calibrate = false;
    }

    private void stopTouch() {
        handler.removeCallbacks(endTouch);
        count = 0;
    }

    private void shortTouch() {
        feedback(vibrateOnTouch, touchVibrateMs);
        if (appswitch.isOn())
            appswitch.switchNextApp_S();
        else
            doAction(touchAction);
    }

    private void longTouch() {
        feedback(vibrateOnLongTouch, longTouchVibrateMs);
        int action = LONG_TO_ACTION[longTouchAction];
        if (action == ACTION_APP_SWITCHER && appswitch.isOn())
            appswitch.launchCurrentApp_S();
        else
            doAction(action);
    }

    private void feedback(boolean vibrate, int ms) {
        hometouchutil.playTouchSound(this, soundIndex, 100);
        if (vibrate)
            hometouchutil.vibrate(this, ms);
    }

    private void doAction(int action) {
        if (action != hometouchutil.prefKey.touchActionIndexDonothing && appswitch.isOn())
            appswitch.closeswitchapp();
        switch (action) {
            case hometouchutil.prefKey.touchActionIndexHome:
                homeWeGo(0);
                break;
            case hometouchutil.prefKey.touchActionIndexQuickset:
                if (quickset.instance != null)
                    quickset.closequickset();
                else
                    startActivitySafe(new Intent(this, quickset.class));
                break;
            case hometouchutil.prefKey.touchActionIndexScreenOff:
                setScreenOff(screenOffLock);
                break;
            case hometouchutil.prefKey.touchActionIndexBack:
                backWeGo(0);
                break;
            case hometouchutil.prefKey.touchActionIndexNotification:
                hometouchaccessibilityservice.performAction(this, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case hometouchutil.prefKey.touchActionIndexQuicksetting:
                hometouchaccessibilityservice.performAction(this, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case hometouchutil.prefKey.touchActionIndexPowerMenu:
                hometouchaccessibilityservice.performAction(this, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case hometouchutil.prefKey.touchActionIndexRecentApps:
                openRecentStack();
                break;
            case hometouchutil.prefKey.touchActionIndexScreenShot:
                handler.postDelayed(screenshot, screenShotDelay);
                break;
            case hometouchutil.prefKey.touchActionIndexAssistant:
                callDeviceAssistance(0);
                break;
            case ACTION_CAMERA:
                Intent camera = getPackageManager().getLaunchIntentForPackage(appsutil.currentCameraPackageName);
                startActivitySafe(camera != null ? camera : new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
                break;
            case ACTION_SWITCH_LAST_APP:
                ArrayList<appsutil.PInfo> top = appsutil.getTopPackages(this, true, 2, false);
                if (top.size() > 1 && top.get(1).lauchIntent != null)
                    startActivitySafe(new Intent(top.get(1).lauchIntent));
                break;
            case ACTION_APP_SWITCHER:
                startActivitySafe(new Intent(this, appswitch.class));
                break;
        }
    }

    private final Runnable screenshot = new Runnable() {
        public void run() {
            startActivitySafe(new Intent(hometouchservice.this, oscreenshot.class));
        }
    };

    private void startActivitySafe(Intent intent) {
        try {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            log(ex.getMessage());
        }
    }
    //endregion

    //region Actions
    public void homeWeGo(int ms) {
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivitySafe(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            }
        }, ms);
    }

    public void backWeGo(int ms) {
        handler.postDelayed(new Runnable() {
            public void run() {
                hometouchaccessibilityservice.performAction(hometouchservice.this, AccessibilityService.GLOBAL_ACTION_BACK);
            }
        }, ms);
    }

    public void openRecentStack() {
        hometouchaccessibilityservice.performAction(this, AccessibilityService.GLOBAL_ACTION_RECENTS);
    }

    public void callDeviceAssistance(int ms) {
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivitySafe(new Intent(useVoiceAssistant ? Intent.ACTION_VOICE_COMMAND : Intent.ACTION_ASSIST));
            }
        }, ms);
    }

    public void setScreenOff(boolean lock) {
        boolean admin = lock && appsutil.isDeviceAdminResigstered(this);
        if (!admin && !appsutil.isWriteSettingPermitted(this))
            return;
        if (vibrateOnScreenLock)
            hometouchutil.vibrate(this, screenLockVibrateMs);
        if (admin) {
            ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).lockNow();
        } else {
            if (savedScreenTimeout < 0)
                savedScreenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000);
        }
    }
    //endregion

    //region Screen button
    public static boolean isOverlayPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void askOverlayPermission(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    private void addScreenHomeButton() {
        if (button != null || !isOverlayPermissionGranted(this))
            return;
        int size = (int) (48 * getDensity(this) / DisplayMetrics.DENSITY_DEFAULT);
        buttonParams = new WindowManager.LayoutParams(size, size, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        buttonParams.x = getPrefInt(this, hometouchutil.prefKey.OBLastXInt, 0);
        buttonParams.y = getPrefInt(this, hometouchutil.prefKey.OBLastYInt, size * 4);
        button = new ImageView(this);
        button.setImageResource(R.drawable.homequickset);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (on && !paused)
                    shortTouch();
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (on && !paused)
                    longTouch();
                return true;
            }
        });
        button.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY;
            int startX, startY;
            boolean moved;

            public boolean onTouch(View v, MotionEvent e) {
                float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startX = buttonParams.x;
                        startY = buttonParams.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!moved && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop())
                            break;
                        moved = true;
                        v.cancelLongPress();
                        v.setPressed(false);
                        buttonParams.x = startX + (int) dx;
                        buttonParams.y = startY + (int) dy;
                        ((WindowManager) getSystemService(WINDOW_SERVICE)).updateViewLayout(v, buttonParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved)
                            break;
                        hometouchutil.setPrefInt(hometouchservice.this, hometouchutil.prefKey.OBLastXInt, buttonParams.x);
                        hometouchutil.setPrefInt(hometouchservice.this, hometouchutil.prefKey.OBLastYInt, buttonParams.y);
                        return true;
                }
                return false;
            }
        });
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, buttonParams);
    }

    public void removeScreenHomeButton() {
        if (button != null)
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(button);
        button = null;
    }
    //endregion

    //region Screenshot
    public void startOneTimeScreenCapture() {
        final int width = mScreenWidth, height = mScreenHeight;
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
            }, handler);
        final VirtualDisplay display = mMediaProjection.createVirtualDisplay("HomeTouch", width, height, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                if (image == null)
                    return;
                Image.Plane plane = image.getPlanes()[0];
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                r.setOnImageAvailableListener(null, null);
                display.release();
                mMediaProjection.stop();
                r.close();
                saveScreenshot(Bitmap.createBitmap(bitmap, 0, 0, width, height));
            }
        }, handler);
    }

    private void saveScreenshot(Bitmap bitmap) {
        File dir = new File((postToGallery ? Environment.getExternalStorageDirectory() : getExternalFilesDir(null)) + "/HomeTouch_screen_shots");
        dir.mkdirs();
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ex) {
            log(ex.getMessage());
            Toast.makeText(this, R.string.prompt_screenshot_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (postToGallery)
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
    }
    //endregion

    //region Flashlight (before API 23)
    @SuppressWarnings("deprecation")
    public void initFlash() {
        if (camera != null)
            return;
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            flashInit = true;
        } catch (Exception ex) {
            flashInit = false;
        }
    }

    @SuppressWarnings("deprecation")
    private void setTorch(boolean torch) {
        initFlash();
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        if (torch)
            camera.startPreview();
        else
            camera.stopPreview();
        isFlashOn = torch;
    }

    public void turnFlashOn() {
        setTorch(true);
    }

    public void turnFlashOff() {
        setTorch(false);
    }

    public void releaseCamera() {
        if (camera != null)
            camera.release();
        camera = null;
        flashInit = false;
        isFlashOn = false;
    }
    //endregion

    public static void log(String message) {
    }
}
