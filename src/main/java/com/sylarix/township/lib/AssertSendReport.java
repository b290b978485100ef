/*
 * Static hooks for assert reporting: uploading a report, creating one and taking a screenshot.
 * Every method body is empty, so each call returns at once.
 */
package com.sylarix.township.lib;

import com.sylarix.engine.EngineActivity;

public class AssertSendReport {
    public static void uploadAssert(String report, String crashKey, String url) throws Exception {

    }

    public static void createReport(EngineActivity activity, String message, String where, boolean attachContent) {

    }

    public static void takeScreenshot(EngineActivity activity) { }

}
