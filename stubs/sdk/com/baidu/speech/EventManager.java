/*
 * Stand-in for the speech-recognition SDK's event manager interface (the vendor SDK is not to be
 * had). Written from the project's callers: the board fragment and the vendored
 * EventManagerDecProxy / EventManagerMessagePool.
 */
package com.baidu.speech;

/**
 * Takes named input events through send and reports named output events to its listeners.
 */
public interface EventManager {

    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
