/*
 * Picks a handler for an SdkCall by its call name, creating a new instance on every call.
 */
package com.vivo.unionsdk.handler;

import com.vivo.unionsdk.open.template.SdkCall;

public class CallHandlerFactory {
    public static CallHandler createHandler(SdkCall call) {
        // String switch matching is exact and case-sensitive; a null call name throws
        // NullPointerException here.
        switch (call.getCall()) {
            case "getRealNameInfo":
                return new RealNameHandler();
            case "setDynamicShortcuts":
                return new ShortcutHandler();
            case "registerGameTaskCallback":
                return new GameTaskCallbackHandler();
            case "onGameTaskNotify":
                return new GameTaskNotifyHandler();
            case "queryFaceVerifyResult":
                return new FaceVerifyHandler();
            // Any unlisted name, such as "GetRealNameInfo", ends up here.
            default:
                return new DefaultHandler();
        }
    }
}
