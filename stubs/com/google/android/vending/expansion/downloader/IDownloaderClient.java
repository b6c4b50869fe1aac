package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Replacement for the Play expansion downloader library's client: what a downloader service tells
 * the screen that shows its download.
 */
public interface IDownloaderClient {

    /**
     * The library numbers these differently.
     */
    int STATE_COMPLETED = 1;
    int STATE_FAILED_UNLICENSED = 2;
    int STATE_FAILED_FETCHING_URL = 3;
    int STATE_FAILED_SDCARD_FULL = 4;
    int STATE_FAILED_CANCELED = 5;
    int STATE_FAILED = 6;

    /** Hands on the messenger of the service that the client's stub is bound to. */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
