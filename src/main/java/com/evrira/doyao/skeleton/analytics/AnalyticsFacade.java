/*
 * Analytics entry points for reporting that an activity paused or resumed.
 */
package com.evrira.doyao.skeleton.analytics;

import android.app.Activity;

public interface AnalyticsFacade {
    void trackPause(final Activity activity);
    void trackResume(final Activity activity);
}
