package com.dalrodor.tryspass;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Waits for the permission behind the wish stored in tempWishSetWaitForPermission,
 * then applies the wished setting and brings tryspass back
 */
public class permissioncheckservice extends Service {
    private static final int CHECK_INTERVAL_MS = 500;
    private static final int MAX_CHECKS = 240; //2 minutes
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int checks;

    public static void tryUpdateSettingPerPermission(Context context) {
        context.startService(new Intent(context, permissioncheckservice.class));
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            int wish = hometouchutil.getPrefInt(permissioncheckservice.this, hometouchutil.prefKey.tempWishSetWaitForPermission, -1);
            if (wish == -1 || ++checks > MAX_CHECKS)
                stopSelf();
            else if (isGranted(wish))
                apply(wish);
            else
                handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checks = 0;
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
        return START_NOT_STICKY;
    }

    private boolean isGranted(int wish) {
        switch (wish) {
            case 0: case 1: case 5: case 10:
                return appsutil.isUSMRegistered(this);
            case 2: case 3: case 4: case 6:
                return appsutil.isWriteSettingPermitted(this);
            case 7:
                return appsutil.isDeviceAdminResigstered(this);
            case 8:
                return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            case 9:
                return checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            case 11:
                return hometouchaccessibilityservice.isHomeTouchAccessibilityServiceEnabled(this);
            case 12:
                return hometouchservice.isOverlayPermissionGranted(this);
        }
        return false;
    }

    private void apply(int wish) {
        int showView = -1;
        switch (wish) {
            case 0: hometouchutil.setPrefInt(this, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexSwitchLastApp); showView = 3; break;
            case 1: hometouchutil.setPrefInt(this, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexShowAppSwitcher); showView = 3; break;
            case 2: hometouchutil.setPrefInt(this, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexScreenOff); showView = 3; break;
            case 3: hometouchutil.setPrefInt(this, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexQuickset); showView = 4; break;
            case 4: hometouchutil.setPrefInt(this, hometouchutil.prefKey.longTouchActionIndexInt, hometouchutil.prefKey.longTouchActionIndexQuickset); showView = 3; break;
            case 5: hometouchutil.setPrefBool(this, hometouchutil.prefKey.showRecentAppOnQuicksetBoolean, true); showView = 6; break;
            case 6: hometouchutil.setPrefInt(this, hometouchutil.prefKey.touchActionIndexInt, hometouchutil.prefKey.touchActionIndexScreenOff); showView = 4; break;
            case 7: hometouchutil.setPrefBool(this, hometouchutil.prefKey.screenOffLockBoolean, true); showView = 8; break;
            case 8: hometouchutil.setPrefBool(this, hometouchutil.prefKey.screenShotPostToGalleryBoolean, true); showView = 8; break;
            case 9: hometouchutil.setPrefBool(this, hometouchutil.prefKey.pauseOnCallsBoolean, true); showView = 8; break;
            case 12: hometouchutil.setPrefBool(this, hometouchutil.prefKey.OBUseScreenButtonBoolean, true); break;
        }
        hometouchutil.removePrefKey(this, hometouchutil.prefKey.tempWishSetWaitForPermission);
        hometouchservice.tryFetchSetting();
        Intent intent = new Intent(this, wish == 10 ? applist.class : tryspass.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (showView != -1)
            intent.putExtra("showView", showView);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
