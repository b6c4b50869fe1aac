/*
 * Each start command runs a licence check whose answer becomes the state. That state is sent to
 * every registered client, and to any client that registers afterwards. A state of 0 means no
 * answer yet, so nothing is sent.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Replacement for the Play expansion downloader library's service: checks the licence with its
 * subclass's key and salt when started, and tells each registered client its state. It fetches
 * nothing itself: only an allowed licence names the files, and the licence stand-in refuses.
 */
public abstract class DownloaderService extends Service {

    private final Set<Messenger> mClients = new HashSet<>();

    /** 0 until the licence check has answered. */
    private int mState;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                mClients.add(msg.replyTo);
                if (mState != 0) {
                    tell(msg.replyTo);
                }
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        APKExpansionPolicy policy = new APKExpansionPolicy(this, new AESObfuscator(getSALT(), getPackageName(),
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        new LicenseChecker(this, policy, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // An allowed licence is reported as a URL-fetch failure because nothing is
                // downloaded here, whereas the library's service goes on to fetch the files.
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    private void setState(int state) {
        mState = state;
        for (Messenger client : mClients) {
            tell(client);
        }
    }

    private void tell(Messenger client) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
