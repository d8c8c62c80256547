/*
 * Turns each classroom page view or user action into a fixed event name and writes it to the
 * Android info log under one tag, together with the simple class name of the given context. Every
 * public method passes a single constant string to track. Nothing is stored or sent anywhere else,
 * so the methods can be called in any order.
 */
package com.baidu.classroom.stat;

import android.content.Context;
import android.util.Log;

/**
 * Records which classroom pages are opened and which actions are taken on them.
 */
public class PageTracker {

    private static final String TAG = "PageTracker";

    public static void init(Context context) {
        track(context, "init");
    }

    public static void trackPage(Context context) {
        track(context, "page");
    }

    public static void trackAchievementPage(Context context) {
        track(context, "achievement_page");
    }

    public static void trackMyselfPage(Context context) {
        track(context, "myself_page");
    }

    public static void trackMyFilePage(Context context) {
        track(context, "my_file_page");
    }

    public static void trackMyReservedPage(Context context) {
        track(context, "my_reserved_page");
    }

    public static void trackFeedbackPage(Context context) {
        track(context, "feedback_page");
    }

    public static void trackUnsubmittedTaskPage(Context context) {
        track(context, "unsubmitted_task_page");
    }

    public static void trackStudentClassroomStatistic(Context context) {
        track(context, "student_classroom_statistic");
    }

    public static void trackComment(Context context) {
        track(context, "comment");
    }

    public static void trackCommentClick(Context context) {
        track(context, "comment_click");
    }

    public static void trackPraise(Context context) {
        track(context, "praise");
    }

    public static void trackPraiseClick(Context context) {
        track(context, "praise_click");
    }

    public static void trackReserve(Context context) {
        track(context, "reserve");
    }

    public static void trackReserveClick(Context context) {
        track(context, "reserve_click");
    }

    public static void trackTaskDetailClick(Context context) {
        track(context, "task_detail_click");
    }

    private static void track(Context context, String event) {
        // A null context still logs the event, only without the class name. For example,
        // trackPraise from an activity named MainActivity logs "praise MainActivity", and with a
        // null context it logs "praise".
        Log.i(TAG, event + (context != null ? " " + context.getClass().getSimpleName() : ""));
    }
}
