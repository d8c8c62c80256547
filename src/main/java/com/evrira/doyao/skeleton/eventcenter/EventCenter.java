package com.evrira.doyao.skeleton.eventcenter;

import java.util.ArrayList;

/**
 * 消息中心，消息传递中转站，利用观察者模式进行消息传递，不能跨进程,不支持事件优先级，按注册顺序先后进行反馈
 */
public class EventCenter {

  private static EventCenter eventCenter;
  /**
   * Observers are kept and notified in registration order. Registering the same observer twice
   * makes it receive each event twice, and one remove drops only the first occurrence.
   */
  private ArrayList<EventObserver> obsevers = new ArrayList<EventObserver>();

  /**
   * 获取一个单例
   */
  public static EventCenter shared() {
    if (eventCenter == null) {
      synchronized (EventCenter.class) {
        if (eventCenter == null) {
          eventCenter = new EventCenter();
        }
      }
    }
    return eventCenter;
  }

  /**
   * 注册一个观察者
   */
  public void registerEventObsever(EventObserver obsever) {
    if (obsever != null)
      obsevers.add(obsever);
  }

  /**
   * 反注册一个观察者
   */
  public void unregisterEventObsever(EventObserver obsever) {
    if (obsever != null) {
      obsevers.remove(obsever);
    }
  }

  /**
   * 发送一个事件通知
   */
  public void sendEvent(Event event) {
    if (event != null) {
      // Delivery is synchronous on the caller's thread. Registering or unregistering from inside
      // onReceiveEvent takes effect from the next event, since this loop runs over a snapshot
      // of the list.
      for (EventObserver observer : new ArrayList<EventObserver>(obsevers)) {
        observer.onReceiveEvent(event);
      }
    }
  }

}
