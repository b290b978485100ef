package com.vivo.unionsdk.handler;

/**
 * Handles the "registerGameTaskCallback" call.
 */
public class GameTaskCallbackHandler implements CallHandler {
}
