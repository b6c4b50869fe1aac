/*
 * Restarts the expansion file download when an alarm broadcast arrives, passing the received
 * intent to the downloader marshaller with ObbDownloadService as the service class; a missing
 * package lookup only prints a stack trace.
 */
package com.ixrotor.unity.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Log.d("OBB AlarmReceiver", "AlarmReceiver startDownloadServiceIfRequired");
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
