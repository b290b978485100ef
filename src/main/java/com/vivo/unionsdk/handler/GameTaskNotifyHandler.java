package com.vivo.unionsdk.handler;

/**
 * Handles the "onGameTaskNotify" call.
 */
public class GameTaskNotifyHandler implements CallHandler {
}
