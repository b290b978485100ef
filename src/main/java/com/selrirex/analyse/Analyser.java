/*
 * Records game events in three ways: one-off, with a measured duration, or as a timed pair that
 * beginEvent opens and endEvent closes for the same id. Each way also has a form with a label and
 * parameters.
 */
package com.selrirex.analyse;

import java.util.Map;

/**
 * The public event API behind CCAnalyse. The boolean argument becomes the event's realtime flag.
 */
public interface Analyser {
    public void trackEvent(String eventId, boolean realtime);

    public void trackEvent(String eventId, String label, Map<String, Object> params, boolean realtime);

    public void trackEventDuration(String eventId, long duration, boolean realtime);

    public void trackEventDuration(String eventId, String label, Map<String, Object> params, long duration, boolean realtime);

    public void beginEvent(String eventId, boolean realtime);

    public void beginEvent(String eventId, String label, Map<String, Object> params, boolean realtime);

    /**
     * Unlike the other methods, it takes no realtime flag.
     */
    public void endEvent(String eventId);
}
