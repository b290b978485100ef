/*
 * Each call builds one EventTask, sets its duration, begin or end field, and passes it to
 * TaskExecutor. TaskExecutor runs tasks one at a time in call order, so a beginEvent called before
 * its endEvent is also processed before it. The caller's thread does no event work.
 */
package com.selrirex.analyse;

import java.util.Map;

/**
 * Records the game's own events through TaskExecutor like AnalyseEventReporter, but keeps their
 * names as given. Calls return at once.
 */
public class DefaultAnalyser implements Analyser {

    @Override
    public void trackEvent(String eventId, boolean realtime) {
        TaskExecutor.execute(new EventTask(eventId, realtime));
    }

    @Override
    public void trackEvent(String eventId, String label, Map<String, Object> params, boolean realtime) {
        TaskExecutor.execute(new EventTask(eventId, label, params, realtime));
    }

    @Override
    public void trackEventDuration(String eventId, long duration, boolean realtime) {
        EventTask task = new EventTask(eventId, realtime);
        // Set before execute, because once the task is handed off it runs on the executor's
        // thread. A field changed afterwards might not be seen.
        task.duration = duration;
        TaskExecutor.execute(task);
    }

    @Override
    public void trackEventDuration(String eventId, String label, Map<String, Object> params, long duration, boolean realtime) {
        EventTask task = new EventTask(eventId, label, params, realtime);
        task.duration = duration;
        TaskExecutor.execute(task);
    }

    /**
     * Opens a timed pair that endEvent with the same id closes.
     */
    @Override
    public void beginEvent(String eventId, boolean realtime) {
        EventTask task = new EventTask(eventId, realtime);
        // Marks the task as the opening half. The id alone links it to the later end task.
        task.begin = true;
        TaskExecutor.execute(task);
    }

    @Override
    public void beginEvent(String eventId, String label, Map<String, Object> params, boolean realtime) {
        EventTask task = new EventTask(eventId, label, params, realtime);
        task.begin = true;
        TaskExecutor.execute(task);
    }

    @Override
    public void endEvent(String eventId) {
        // The end task always carries realtime false, whatever flag the matching begin had.
        EventTask task = new EventTask(eventId, false);
        task.end = true;
        TaskExecutor.execute(task);
    }
}
