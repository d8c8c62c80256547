package com.evrira.doyao.skeleton.eventcenter;

/**
 * 事件观察的接口
 */
public interface EventObserver {

  /**
   * 接收到一个消息，在这里实现各自的逻辑代码（不要太复杂、耗时）
   */
  public void onReceiveEvent(Event event);
}
