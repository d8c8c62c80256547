package com.evrira.doyao.skeleton.config;

/**
 * App的广播常量
 */
public interface BroadcastConst {

  /**
   * 学生提交作业结果
   */
  public static final String ON_STUDENT_SUBMITED_TASK_RESULT = "on_student_submitted_task_result";
}
