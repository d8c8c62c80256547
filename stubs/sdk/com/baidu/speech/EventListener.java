/*
 * Stand-in for the speech-recognition SDK's event listener interface (the vendor SDK is not to be
 * had). Written from the project's callers: BDLVoiceRecognizerBoardFragment implements it.
 */
package com.baidu.speech;

/**
 * Receives the named output events of an {@link EventManager}.
 */
public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
