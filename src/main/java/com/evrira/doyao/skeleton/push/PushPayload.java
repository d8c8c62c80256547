/*
 * Payload exposes an int id and type; Matcher tests payloads for selection.
 */
package com.evrira.doyao.skeleton.push;

/**
 * 推送对象的数据载荷。
 */
public interface PushPayload {
    int id();
    int type();

    interface Matcher {
        boolean match(PushPayload payload);
    }
}
