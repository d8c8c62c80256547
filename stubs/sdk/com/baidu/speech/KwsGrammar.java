/*
 * Stand-in for the speech SDK's keyword-grammar file helper (the vendor SDK is not to be had).
 * Written from the vendored EventManagerDec4LocalKws, its only caller. The stand-in knows no packed
 * grammar format: it reads grammar files as plain text.
 */
package com.baidu.speech;

public class KwsGrammar {

    private KwsGrammar() {
    }

    /** Returns a copy of the file's bytes, unchanged. */
    public static byte[] swap(byte[] raw) {
        return raw == null ? new byte[0] : raw.clone();
    }
}
