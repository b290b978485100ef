package com.sylarix.township.lib;

import com.sylarix.engine.Notifications;

/**
 * The game's notification delegate. This channel keeps the engine's default notifications.
 */
public class NotificationsCustomization implements Notifications.Delegate {
}
