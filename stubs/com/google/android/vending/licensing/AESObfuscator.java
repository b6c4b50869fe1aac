package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's obfuscator of stored licence responses. The licence
 * stand-in stores no response, so nothing is obfuscated.
 */
public class AESObfuscator {

    /**
     * Unlike the library's, derives no key.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
