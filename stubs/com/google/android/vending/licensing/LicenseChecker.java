package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's checker and the licence server behind it: this
 * machine has no Play licence server, so every check is refused.
 */
public class LicenseChecker {

    /** The reason given with each refusal. */
    private static final int NOT_LICENSED = 1;

    /**
     * Key unused; library verifies signatures.
     */
    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }
}
