package com.baidu.speech.classroom;

/**
 * Settings of the speech recognizer board.
 */
public interface Constant {
    /**
     * The recognition model asked for in "asr.start" ("pid"): Mandarin with punctuation.
     */
    int PID = 1536;
}
