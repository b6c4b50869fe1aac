package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Replacement for the Play expansion downloader library's client stub: the client's end of the
 * Messenger pair with the downloader service.
 */
public interface IStub {

    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
