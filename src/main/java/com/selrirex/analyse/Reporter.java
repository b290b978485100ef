/*
 * The SDK's own event calls: plain, labeled, and labeled with parameters, each with an
 * "Immediately" form and a timed form that takes a duration. Each of these takes a priority flag.
 * The interface also has activity pause and resume hooks and an end call for one event.
 */
package com.selrirex.analyse;

import android.app.Activity;

import java.util.Map;

/**
 * The SDK's own event sink, implemented by AnalyseEventReporter.
 */
public interface Reporter {
    public void recordLabeledEvent(String eventKey, String eventLabel, boolean priority);

    public void recordLabeledEventWithParams(String eventKey, String eventLabel, Map<String, Object> params, boolean priority);

    public void recordEvent(String eventKey, boolean priority);

    /**
     * Differs from recordEvent only by name. The two signatures are the same.
     */
    public void recordEventImmediately(String eventKey, boolean priority);

    public void recordLabeledEventImmediately(String eventKey, String eventLabel, boolean priority);

    public void recordLabeledEventWithParamsImmediately(String eventKey, String eventLabel, Map<String, Object> params, boolean priority);

    public void recordTimedEvent(String eventKey, long duration, boolean priority);

    public void recordTimedLabeledEvent(String eventKey, String eventLabel, long duration, boolean priority);

    public void recordTimedLabeledEventWithParams(String eventKey, String eventLabel, Map<String, Object> params, long duration, boolean priority);

    /**
     * Takes the Activity so the implementation can follow foreground time per screen.
     */
    public void onActivityPaused(Activity activity);

    public void onActivityResumed(Activity activity);

    public void recordEndEvent(String event);
}
