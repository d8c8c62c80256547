/*
 * Stand-in for the speech-recognition SDK's sub-module interface (the vendor SDK is not to be had).
 * Written from the vendored EventManagerDec4LocalKws / EventManagerDecProxy, which implement it.
 */
package com.baidu.speech;

/**
 * A part of an event pipeline: takes events through send and reports its output to its owner.
 */
public interface EventManagerSubModule extends EventManager {

    void setOwner(EventManager owner);
}
