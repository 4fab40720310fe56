package com.dalrodor.tryspass;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class hometouchutil {

    private static SoundPool soundPool;
    static HashMap<Integer, Integer> sound = new HashMap();
    static Vibrator v;
    static SharedPreferences pref;
    static SharedPreferences.Editor ed;

    //region Sound and vibrate
    static boolean sounding = false;
    final static Timer timer = new Timer();

    public static void playTouchSound(android.content.Context context, int index, int delay) {
        switch (index) {
            case prefKey.touchSoundIndexSound1:
                playSound(context, R.raw.touch1, delay);
                break;
            case prefKey.touchSoundIndexSound2:
                playSound(context, R.raw.touch2, delay);
                break;
            case prefKey.touchSoundIndexOff:
                break;
        }
    }

    private static void playSound(android.content.Context context, final int id, final int delay) {
        if (soundPool == null) {
            prepareSoundPool(context);
            // the samples load asynchronously: play the first sound once its sample is ready
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    if (status == 0 && sampleId == sound.get(id))
                        playSound(null, id, delay);
                }
            });
            return;
        }
        try {
            if (!sounding) {
                sounding = true;
                soundPool.play(sound.get(id), 1, 1, 1, 0, 1f);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        sounding = false;
                    }
                }, delay);
            }
        } catch (Exception ex) {
            log(ex.getMessage());
        }
    }

    public static void prepareSoundPool(Context context) {
        if (soundPool == null)
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound.put(R.raw.touch1, soundPool.load(context, R.raw.touch1, 1));
        sound.put(R.raw.touch2, soundPool.load(context, R.raw.touch2, 1));

    }

    public static void vibrate(android.content.Context context, int ms) {
        if (context != null) {
            if (v == null) {
                v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (v != null) {
                log("DEVWATCH-vibrate at:" + System.currentTimeMillis());
                v.vibrate(ms);
            }
        }
    }

    public static String getPrefString(android.content.Context context, String stringKey, String defaultValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        return pref.getString(stringKey, defaultValue);
    }

    public static boolean getPrefBool(android.content.Context context, String boolKey, boolean defaultValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        return pref.getBoolean(boolKey, defaultValue);
    }

    public static void removePrefKey(android.content.Context context, String key) {
        try {
            pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
            ed = pref.edit();
            ed.remove(key);
            ed.apply();
        } catch (Exception ex) {
        }
    }

    public static int getPrefInt(Context context, String intKey, int defaultValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        return pref.getInt(intKey, defaultValue);
    }

    public static Set<String> getPrefSetOfString(android.content.Context context, String setKey) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        return pref.getStringSet(setKey, null);
    }


    public static void setPrefInt(android.content.Context context, String intKey, int intValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        ed = pref.edit();
        ed.putInt(intKey, intValue);
        ed.apply();
    }

    public static void setPrefBool(android.content.Context context, String boolKey, boolean boolValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        ed = pref.edit();
        ed.putBoolean(boolKey, boolValue);
        ed.apply();
    }

    public static void setPrefString(android.content.Context context, String stringKey, String stringValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        ed = pref.edit();
        ed.putString(stringKey, stringValue);
        ed.apply();
    }

    public static void setPrefSetOfString(android.content.Context context, String setKey, Set<String> setValue) {
        pref = context.getSharedPreferences(prefKey.prefStoreName, Context.MODE_PRIVATE);
        ed = pref.edit();
        ed.putStringSet(setKey, setValue);
        ed.apply();
    }
    //endregion

    public static boolean writeStringToFile(Context context, String data, String fileName, boolean public_external) {
        File extDir;
        if (public_external)
            extDir = context.getExternalFilesDir(null);
        else
            extDir = context.getFilesDir();
        File file = new File(extDir, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file, true);
            try {
                fOut.write((data + "\n").getBytes());
            } finally {
                fOut.close();
            }
            return true;
        } catch (Exception e) {
            log(e.getMessage());
            return false;
        }
    }
    //region logging
    private static void log(String message) {
    }
    //endregion

    //region prefKey

    public static class prefKey {
        public static final String prefStoreName = "hometouchpref";
        public static final String longTouchTouchCountThresholdInt = "longTouchTouchCountThreshold";
        public static final String shortTouchSuppressionInt = "shortTouchSuppression";
        public static final String shortTouchSeparationInt = "shortTouchSeparation";
        public static final String touchVibrateDurationInt = "touchVibrateDuration";
        public static final String screenLockVibrateDurationInt = "screenLockVibrateDuration";
        public static final String longTouchVibrateDurationInt = "longTouchVibrateDuration";
        public static final String screenShotDelayInt = "screenShotDelay";
        public static final String screenShotPostToGalleryBoolean = "screenShotPostToGallery";
        public static final String useVoiceAssistantBoolean = "useVoiceAssistant";
        public static final String pauseOnCallsBoolean = "pauseOnCalls";
        public static final String vibrateOnLongTouchBoolean = "vibrateOnLongTouch";
        public static final String vibrateOnTouchBoolean = "vibrateOnTouch";
        public static final String vibrateOnScreenLockBoolean = "vibrateOnScreenLock";
        public static final String delayRestartAfterScreenOnInt = "delayRestartAfterScreenOn";
        public static final String tempWishSetWaitForPermission = "tempWishSetWaitForPermission";
        public static final String exceptionSetKeyPackages = "exceptionSetKeyPackages";
        public static final String exceptionSetKeyActivities = "exceptionSetKeyActivities";
        public static final String touchActionIndexInt = "touchActionIndex";
        public static final String quicksetVerticalAlignInt = "quicksetVerticalAlign";
        public static final String quicksetHorizontalAlignInt = "quicksetHozirontalAlign";
        public static final String showBasicAppOnQuicksetBoolean = "showBasicAppOnQuickset";
        public static final String showRecentAppOnQuicksetBoolean = "showRecentAppOnQuickset";
        public static final String showScreenBrightnessOnQuicksetBoolean = "showScreenBrightnessOnQuickset";
        public static final String showDisplayTimeoutOnQuicksetBoolean = "showDisplayTimeoutOnQuickset";

        public static final String quicksetThemeInt = "quicksetTheme";
        public static final String staticAppSwitcherBoolean = "staticAppSwitcher";
        public static final String maxNumOfAppInSwitcherInt = "maxNumOfAppInSwitcher";
        public static final String longTouchDoNothingIgnoreShortTouchBoolean = "longTouchDoNothingIgnoreShortTouchBoolean";//long touch nothing will have no impact to short touch
        public static final String touchSoundIndexInt = "touchSoundIndexInt";
        public static final int touchSoundIndexOff = 0;
        public static final int touchSoundIndexSound1 = 1;
        public static final int touchSoundIndexSound2 = 2;
        public static final String fpServiceAvailablilityDescription = "serviceAvailablilityDescription";

        //region touchActionIndex
        public static final int touchActionIndexDonothing = 0;
        public static final int touchActionIndexHome = 1;
        public static final int touchActionIndexQuickset = 2;
        public static final int touchActionIndexScreenOff = 3;
        public static final int touchActionIndexBack = 4;
        public static final int touchActionIndexNotification = 5;
        public static final int touchActionIndexQuicksetting = 6;
        public static final int touchActionIndexPowerMenu = 7;
        public static final int touchActionIndexRecentApps = 8;
        public static final int touchActionIndexScreenShot = 9;
        public static final int touchActionIndexAssistant = 10;
        //endregion

        //region OneButton
        public static final String OBUseScreenButtonBoolean = "OBUseScreenButton";
        public static final String OBLastXInt = "OBLastX";
        public static final String OBLastYInt = "OBLastY";
        public static final String longTouchActionIndexInt = "longTouchActionIndex";
        public static final int longTouchActionIndexDonothing = 0;
        public static final int longTouchActionIndexScreenOff = 1;
        public static final int longTouchActionIndexCamera = 2;
        public static final int longTouchActionIndexSwitchLastApp = 3;
        public static final int longTouchActionIndexShowAppSwitcher = 4;
        public static final int longTouchActionIndexQuickset = 5;
        public static final int longTouchActionIndexHome = 6;
        public static final int longTouchActionIndexNotification = 7;
        public static final int longTouchActionIndexQuickSetting = 8;
        public static final int longTouchActionIndexPowerMenu = 9;
        public static final int longTouchActionIndexRecentApps = 10;
        public static final int longTouchActionIndexScreenShot = 11;
        public static final int longTouchActionIndexAssistant = 12;
        //endregion


        public static final String currentTelPackageName = "currentTelPackageName";
        public static final String currentSMSPackageName = "currentSMSPackageName";
        public static final String currentCameraPackageName = "currentCameraPackageName";
        public static final String currentEmailPackageName = "currentEmailPackageName";
        public static final String currentBrowserPackageName = "currentBrowserPackageName";

        public static final String cusAppPackageBtn5String = "cusAppPackageBtn5";
        public static final String cusAppPackageBtn6String = "cusAppPackageBtn6";
        public static final String cusAppPackageBtn7String = "cusAppPackageBtn7";
        public static final String cusAppPackageBtn8String = "cusAppPackageBtn8";
        public static final String cusAppPackageBtn9String = "cusAppPackageBtn9";
        public static final String cusAppPackageBtn10String = "cusAppPackageBtn10";

        public static final String cusDocument5String = "cusDocument5";
        public static final String cusDocument6String = "cusDocument6";
        public static final String cusDocument7String = "cusDocument7";
        public static final String cusDocument8String = "cusDocument8";
        public static final String cusDocument9String = "cusDocument9";
        public static final String cusDocument10String = "cusDocument10";

        public static final String currentLanguageCodeString = "currentLanguageCode";

        public static final String FPScanOnBoolean = "scanOn";
        public static final String serviceOnBoolean = "serviceOn";
        public static final String showIconBoolean = "showIcon";
        public static final String scanDelayDurationInt = "scanDelayDuration";
        public static final String screenOffLockBoolean = "screenOffLock";

        public static final String googleAPIAcquireModeString = "googleAPIAcquireModeString";
        public static final String apiModeInt = "apiModeInt";
    }
    //endregion
}
