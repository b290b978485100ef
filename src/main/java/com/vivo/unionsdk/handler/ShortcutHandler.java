package com.vivo.unionsdk.handler;

/**
 * Handles the "setDynamicShortcuts" call.
 */
public class ShortcutHandler implements CallHandler {
}
