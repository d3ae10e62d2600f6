/*
 * Maps two broadcast actions onto FsService: start asks the system to run it, stop asks it to end,
 * and any other action is only logged. Repeated starts reach FsService, which ignores them once
 * its first start has begun.
 */
package com.midevex.android.swiftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midevex.android.utils.L;

/**
 * Starts or stops FsService on the FTP screen's ACTION_START_FTPSERVER and ACTION_STOP_FTPSERVER
 * broadcasts.
 */
public class RequestStartStopReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = RequestStartStopReceiver.class.getSimpleName();

    public static final String ACTION_START_FTPSERVER = "com.midevex.android.swiftp.ACTION_START_FTPSERVER";
    public static final String ACTION_STOP_FTPSERVER = "com.midevex.android.swiftp.ACTION_STOP_FTPSERVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i(LOG_TAG + " Received: " + intent.getAction());
        // One explicit intent serves both calls, since the service is matched by its component.
        Intent serverService = new Intent(context, FsService.class);
        if (ACTION_START_FTPSERVER.equals(intent.getAction())) {
            context.startService(serverService);
        } else if (ACTION_STOP_FTPSERVER.equals(intent.getAction())) {
            context.stopService(serverService);
        }
    }
}
