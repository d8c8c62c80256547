/*
 * Stand-in for the speech SDK's offline-engine licence check (the vendor SDK is not to be had).
 * Written from the vendored EventManagerDec4LocalKws, its only caller. The stand-in holds no key
 * and no engine, so it accepts no licence: every call fails, and the caller reports the error.
 */
package com.baidu.speech;

public class AuthEasrHelper {

    private AuthEasrHelper() {
    }

    /**
     * Checks the first length bytes of license. Always fails here: there is nothing to verify
     * against.
     */
    public static void verify(byte[] license, int length) throws Exception {
        throw new Exception("#5, Other client side errors. license not accepted: no offline engine (" + length + " bytes)");
    }
}
