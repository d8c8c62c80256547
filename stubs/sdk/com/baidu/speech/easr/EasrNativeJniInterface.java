/*
 * Stand-in for the speech SDK's offline keyword-spotting engine binding (the vendor SDK and its
 * native library are not to be had). Written from the vendored EventManagerDec4LocalKws, its only
 * caller. There is no engine: parameters are kept, initialising fails with a negative code, and
 * decoding finds nothing.
 */
package com.baidu.speech.easr;

import java.util.HashMap;
import java.util.Map;

public class EasrNativeJniInterface {

    /** Returned where the engine would have to do work. */
    public static final int ERROR_NO_ENGINE = -1;

    private final Map<Integer, Integer> mParams = new HashMap<Integer, Integer>();

    public int KWSSetParam(int key, int value) {
        mParams.put(key, value);
        return 0;
    }

    public int KWSInitial(String grammar, String resFile, String extra, int flags) {
        return ERROR_NO_ENGINE;
    }

    public int KWSReset(int[] scenes, int count) {
        return ERROR_NO_ENGINE;
    }

    /** Writes nothing into result and reports no match (0). */
    public int KWSDecode(short[] samples, int count, byte[] result, boolean end) {
        return 0;
    }

    public int KWSFree() {
        return 0;
    }
}
