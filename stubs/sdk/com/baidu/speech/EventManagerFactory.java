/*
 * Stand-in for the speech-recognition SDK's factory (the vendor SDK is not to be had). There is no
 * recogniser here (no microphone, no speech service), so create returns an AsrEventManager that
 * answers with the event sequence of a session in which nothing was said.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    private static AsrEventManager sLastCreated;

    private EventManagerFactory() {
    }

    /**
     * @param name the event prefix of the manager, e.g. "asr"
     * @param version the version the caller asks for; not checked
     */
    public static EventManager create(Context context, String name, String version) {
        AsrEventManager manager = new AsrEventManager(name);
        sLastCreated = manager;
        return manager;
    }

    /**
     * The manager the last create returned, so a test can deliver a result event through it.
     */
    public static AsrEventManager lastCreated() {
        return sLastCreated;
    }
}
