package com.vivo.unionsdk.handler;

/**
 * Handles the "getRealNameInfo" call.
 */
public class RealNameHandler implements CallHandler {
}
