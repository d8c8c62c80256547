package com.evrira.doyao.skeleton.eventcenter;

import java.util.HashMap;

/**
 * 消息，事件实体，用来传递消息
 */
public class Event {

  // 自定义的消息分类，用来区分不同模块的广播
  public String  catagory;

  // 消息的ID，用来规范一个模块下所有事件
  public int     id;

  // eventinfo 可以传char,bool，int等值
  public int    intValue;

  // 只能传一个字符串，如果需要传多个，序列化成一个字符串再传，自己拆分，或者用下面的map
  public String stringValue;

  // 只能传基本类型的数据值
  public HashMap<String, Object> mapValue = new HashMap<String, Object>();

}
