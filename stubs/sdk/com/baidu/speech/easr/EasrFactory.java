/*
 * Stand-in for the speech SDK's offline-engine factory (the vendor SDK is not to be had). Written
 * from the vendored EventManagerDec4LocalKws, its only caller.
 */
package com.baidu.speech.easr;

public class EasrFactory {

    private EasrFactory() {
    }

    public static EasrNativeJniInterface makeJni() {
        return new EasrNativeJniInterface();
    }
}
