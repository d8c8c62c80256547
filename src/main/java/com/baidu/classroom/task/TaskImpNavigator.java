/*
 * Supplies a TaskNavigator whose actionDoTaskActivity does nothing when it is called.
 */
package com.baidu.classroom.task;

import android.content.Context;

import com.evrira.doyao.skeleton.task.TaskNavigator;

public class TaskImpNavigator implements TaskNavigator {
    @Override
    public void actionDoTaskActivity(Context context, int taskId, String userId) {
    }

}
