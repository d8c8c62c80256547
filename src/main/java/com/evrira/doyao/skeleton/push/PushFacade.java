/*
 * Clears notifications selected by a PushPayload.Matcher predicate.
 */
package com.evrira.doyao.skeleton.push;

public interface PushFacade {

    void clearNotifications(PushPayload.Matcher matcher);
}
