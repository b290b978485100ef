package com.sylarix.engine;

/**
 * Notification service entry: holds the game's customization delegate.
 */
public class Notifications {
    /** Implemented by the game to customize its notifications. */
    public interface Delegate {
    }

    private static Delegate delegate = null;

    public static void setDelegate(Delegate notificationsDelegate) {
        delegate = notificationsDelegate;
    }
}
