/*
 * Launches the task-doing screen from a Context, given an int task id and a user id string.
 */
package com.evrira.doyao.skeleton.task;

import android.content.Context;

public interface TaskNavigator {

    void actionDoTaskActivity(Context context, int taskId, String user_id);
}
