/*
 * Callbacks for a notification arriving and being opened, each given id, title, content and
 * payload and returning a boolean.
 */
package com.evrira.doyao.skeleton.push;

public interface PushObserver {

    boolean onNotificationReceived(final int notificationId, String title, String content, PushPayload payload);

    boolean onNotificationOpened(final int notificationId, String title, String content, PushPayload payload);
}
