package com.vivo.unionsdk.handler;

/**
 * Handles the "queryFaceVerifyResult" call.
 */
public class FaceVerifyHandler implements CallHandler {
}
