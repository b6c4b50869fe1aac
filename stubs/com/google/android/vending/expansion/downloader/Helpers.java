/*
 * Names only six states and the rest as unknown, unlike the library's helper, which also names
 * in-progress and paused states.
 */
package com.google.android.vending.expansion.downloader;

import java.util.Locale;

/**
 * Replacement for the Play expansion downloader library's helpers: state texts and progress text.
 */
public class Helpers {

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                return R.string.state_failed_sdcard_full;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return R.string.state_failed_canceled;
            case IDownloaderClient.STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }

    /** The bytes done and in all, in megabytes, e.g. "1.50MB / 3.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB",
                overallProgress / 1048576f, overallTotal / 1048576f);
    }
}
