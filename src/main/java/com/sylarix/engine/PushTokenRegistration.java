// Stand-in for the push service's token registration: there is no push service here, so nothing is registered.
package com.sylarix.engine;

public class PushTokenRegistration {
    public static void initialize() {
        Logger.logInfo("PushTokenRegistration: no push service, token not requested");
    }
}
