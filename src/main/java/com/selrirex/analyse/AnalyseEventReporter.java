/*
 * Turns reporter calls into EventTask runnables handed to TaskExecutor, with every event key
 * prefixed by "cc_". Plain calls record a single event, the "Immediately" variants mark the task
 * as a start event, and the timed variants attach a duration given by the caller. EventManager
 * holds a start event until an end event with the same name arrives. Activity resume starts an
 * "active" event and pause ends it, so each resume and pause pair yields one event carrying the
 * time between them. The boolean priority argument becomes the task's realtime flag, not its
 * priority field.
 */
package com.selrirex.analyse;

import android.app.Activity;

import java.util.Map;

public class AnalyseEventReporter implements Reporter {
    /**
     * Every key passes through this prefix, including "active" and the name given to
     * recordEndEvent, so start and end events meet under the same prefixed name.
     */
    private static final String eventPrefix = "cc_";

    @Override
    public void recordLabeledEvent(String eventKey, String eventLabel, boolean priority) {
        TaskExecutor.execute(new EventTask(eventPrefix + eventKey, eventLabel, priority));
    }

    @Override
    public void recordLabeledEventWithParams(String eventKey, String eventLabel, Map<String, Object> params, boolean priority) {
        TaskExecutor.execute(new EventTask(eventPrefix + eventKey, eventLabel, params, priority));
    }

    @Override
    public void recordEvent(String eventKey, boolean priority) {
        TaskExecutor.execute(new EventTask(eventPrefix + eventKey, priority));
    }

    @Override
    public void recordEventImmediately(String eventKey, boolean priority) {
        EventTask task = new EventTask(eventPrefix + eventKey, priority);
        // begin makes EventManager keep the event pending under its name instead of storing or
        // uploading it, until recordEndEvent closes it.
        task.begin = true;
        TaskExecutor.execute(task);
    }

    @Override
    public void recordLabeledEventImmediately(String eventKey, String eventLabel, boolean priority) {
        EventTask task = new EventTask(eventPrefix + eventKey, eventLabel, priority);
        task.begin = true;
        TaskExecutor.execute(task);
    }

    @Override
    public void recordLabeledEventWithParamsImmediately(String eventKey, String eventLabel, Map<String, Object> params, boolean priority) {
        EventTask task = new EventTask(eventPrefix + eventKey, eventLabel, params, priority);
        task.begin = true;
        TaskExecutor.execute(task);
    }

    @Override
    public void recordTimedEvent(String eventKey, long duration, boolean priority) {
        EventTask task = new EventTask(eventPrefix + eventKey, priority);
        // The duration is supplied by the caller here, unlike start and end pairs, where
        // EventManager works it out from the two timestamps.
        task.duration = duration;
        TaskExecutor.execute(task);
    }

    @Override
    public void recordTimedLabeledEvent(String eventKey, String eventLabel, long duration, boolean priority) {
        EventTask task = new EventTask(eventPrefix + eventKey, eventLabel, priority);
        task.duration = duration;
        TaskExecutor.execute(task);
    }

    @Override
    public void recordTimedLabeledEventWithParams(String eventKey, String eventLabel, Map<String, Object> params, long duration, boolean priority) {
        EventTask task = new EventTask(eventPrefix + eventKey, eventLabel, params, priority);
        task.duration = duration;
        TaskExecutor.execute(task);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger2.debug("Activity onPause");

        // The end event's own realtime flag does not matter, because EventManager replaces it with
        // the pending start event, which was created with realtime true on resume.
        EventTask active = new EventTask(eventPrefix + "active", false);
        active.end = true;
        // A nonzero priority goes into message arg1, and EventManager uploads directly only when
        // arg1 is 0, so the closed "active" event is always written to a file.
        active.priority = 1;

        TaskExecutor.execute(active);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.debug("Activity onResume");

        // Starts "active" with realtime true, so the event built on pause is stored in the primary
        // ("h") storage.
        recordEventImmediately("active", true);
    }

    @Override
    public void recordEndEvent(String event) {
        // If no start event with this name is pending, EventManager drops this end event without
        // any other effect.
        EventTask task = new EventTask(eventPrefix + event, false);
        task.end = true;
        TaskExecutor.execute(task);
    }
}
