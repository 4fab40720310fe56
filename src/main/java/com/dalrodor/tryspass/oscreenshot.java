package com.dalrodor.tryspass;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

//
//oscreenshot - The activity to get permission to do the screenshot
//
public class oscreenshot extends Activity {

    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private int mResultCode;
    private Intent mResultData;


    //Program start, get permission to create screenshot
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if(hometouchservice.instance!=null){
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                display.getRealMetrics(metrics);
            else
                display.getMetrics(metrics);
            hometouchservice.instance.mScreenDensity = metrics.densityDpi;
            hometouchservice.instance.mScreenHeight = metrics.heightPixels;
            hometouchservice.instance.mScreenWidth = metrics.widthPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                hometouchservice.instance.mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                startActivityForResult(hometouchservice.instance.mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != RESULT_OK) {
                hometouchservice.log("User cancelled");
                finish();
                return;
            } else {
                mResultCode = resultCode;
                mResultData = data;
                //Get user permission successful, start screenshot

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hometouchservice.instance != null) {
                           hometouchservice.instance.mMediaProjection = hometouchservice.instance.mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
                            hometouchservice.instance.startOneTimeScreenCapture();
                }
            }
        }

        finish();
    }

   }
