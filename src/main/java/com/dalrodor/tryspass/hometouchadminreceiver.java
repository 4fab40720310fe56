package com.dalrodor.tryspass;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin of this app (policy res/xml/device_admin.xml, force-lock): lets hometouchservice lock the screen
 */
public class hometouchadminreceiver extends DeviceAdminReceiver {
}
