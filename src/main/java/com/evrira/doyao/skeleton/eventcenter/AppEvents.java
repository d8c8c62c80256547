package com.evrira.doyao.skeleton.eventcenter;

/**
 * App级消息中心常量
 */
public interface AppEvents {

  /**
   * 主要任务描述：内部的资源在任务或者班级有用到，则需要刷新相应的班级/任务展示界面
   */
  final static String EVENT_CATAGORY_TASK_RELATED_REFRESH = "task_related_refresh";
  
  /** 任务结果提交成功消息ID */
  final static int EVENT_ID_CATAGORY_TASK_RESULT_SUBMIT_SUCCESS = 1000;



}
