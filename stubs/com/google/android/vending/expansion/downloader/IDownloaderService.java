package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Replacement for the Play expansion downloader library's service interface, as a client sees it.
 */
public interface IDownloaderService {

    /** Registers the client's messenger, to which the service sends its state. */
    void onClientUpdated(Messenger clientMessenger);
}
