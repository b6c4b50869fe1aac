package com.google.android.vending.expansion.downloader;

/**
 * Replacement for the Play expansion downloader library's progress report.
 */
public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;
    public float mCurrentSpeed;

    /**
     * The library's class also takes timeRemaining.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mCurrentSpeed = currentSpeed;
    }
}
