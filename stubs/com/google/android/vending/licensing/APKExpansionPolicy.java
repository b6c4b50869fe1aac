package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play licensing library's expansion policy: holds the expansion URLs of a
 * licence response. The licence stand-in never allows, so none is ever added.
 */
public class APKExpansionPolicy {

    private final List<String> mExpansionURLs = new ArrayList<>();

    /**
     * Ignores both; library loads stored responses.
     */
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void resetPolicy() {
        mExpansionURLs.clear();
    }

    public int getExpansionURLCount() {
        return mExpansionURLs.size();
    }

    public String getExpansionURL(int index) {
        return mExpansionURLs.get(index);
    }
}
