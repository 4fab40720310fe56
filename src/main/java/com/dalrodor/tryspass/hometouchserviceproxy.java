package com.dalrodor.tryspass;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class hometouchserviceproxy extends Service {



    public hometouchserviceproxy() {
    }

    //OnStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getBaseContext();
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_content))
                .build();
        if(hometouchservice.instance!=null){
            hometouchservice.instance.startForeground(113,notification);
        }
        startForeground(113,notification);
        stopForeground(true);
        stopSelf();

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
