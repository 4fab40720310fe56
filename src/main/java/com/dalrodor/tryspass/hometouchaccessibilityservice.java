package com.dalrodor.tryspass;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * Background accessibility service provide function to perform global action api 16 and newer
 * also help detect top package and activity name
 */
public class hometouchaccessibilityservice extends AccessibilityService {
    private static hometouchaccessibilityservice instance;

    //region System

    //OnCreate:
    @Override
    public void onCreate() {
        instance = this;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void performAction(Context context, int action) {
        if (instance != null) {
            try {
                instance.performGlobalAction(action);
            } catch (Exception ex) {
                //something went wrong
                log(ex.getMessage());
            }
        }
    }

    public static boolean isHomeTouchAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> serviceInfoList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo info : serviceInfoList) {
            try {
                if (info.getResolveInfo().serviceInfo.packageName.equals("com.dalrodor.tryspass")) {
                    return true;
                }
            } catch (Exception ex) {
            }

        }
        return false;
    }
    //OnDestroy:

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    //endregion


    //region Accessibility Event Handle

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            String _package = event.getPackageName().toString();
            String _class = event.getClassName().toString();
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                ActivityInfo activityInfo = tryGetActivity(new ComponentName(_package, _class));
                boolean isActivity = activityInfo != null;

                if (isActivity) {
                    log("HTS Acti:" + activityInfo.toString());
                    appsutil.topActivityName = _package + "/" + _class;
                } else {
                    appsutil.topActivityName = "";
                }
                appsutil.logPackage(_package);
                //region Determine if current top package or activity require to pause the service

                boolean shouldStopListening = false;
                //Checking if there is exact match activity
                if (appsutil.isActivityExclusive(this, _package + "/" + _class)) {
                    shouldStopListening = true;
                    hometouchservice.tryStopListening(true);
                }

                //Check if current package require exclusive listening
                if (!shouldStopListening) {
                    String[] havePackageExclusive = appsutil.getExclusivePackageNames(this);
                    for (int i = 0; i < havePackageExclusive.length; i++) {
                        if (_package.equalsIgnoreCase(havePackageExclusive[i])) {
                            shouldStopListening = true;
                            hometouchservice.tryStopListening(true);
                            break;
                        }
                    }
                }
                if(!shouldStopListening){
                    hometouchservice.tryStartListening();
                }

                //endregion
            }
        } catch (Exception e) {
            log(e.getMessage());
            return;
        }
    }

    private ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            PackageManager pm = getPackageManager();
            return pm.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    //endregion

    //region logging

    private static void log(String message) {
        hometouchservice.log(message);
    }
    //endregion
}
