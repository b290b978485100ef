package com.vivo.unionsdk.handler;

/**
 * Handles every call that has no handler of its own.
 */
public class DefaultHandler implements CallHandler {
}
