/*
 * On any received broadcast, starts hometouchservice with startScanFlag "yes" only when the
 * serviceOn preference is true; otherwise it does nothing.
 */
package com.dalrodor.tryspass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bootreceiver extends BroadcastReceiver {
    public bootreceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (hometouchutil.getPrefBool(context, "serviceOn", false)) {
            Intent i= new Intent(context, hometouchservice.class);
            i.putExtra("startScanFlag","yes");
            context.startService(i);
        }

    }
}
