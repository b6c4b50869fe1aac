package com.ixrotor.unity.utils;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion downloader service: the downloader checks the licence with this app's key
 * and salt before it fetches the expansion file.
 */
public class ObbDownloadService extends DownloaderService {

    /** The app's licence key from the Play Console; it is not part of this source. */
    private static final String BASE64_PUBLIC_KEY = "";

    public static final byte[] SALT = new byte[]{
            12, -41, 77, 3, -98, 55, -20, 61, 8, -115, 94, -6, 33, -72, 19, 101, -57, 42, -3, 88
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }
}
