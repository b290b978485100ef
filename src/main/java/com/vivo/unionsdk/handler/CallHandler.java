package com.vivo.unionsdk.handler;

/**
 * A handler that CallHandlerFactory builds for one vivo union SDK call.
 */
public interface CallHandler {
}
