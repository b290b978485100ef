/*
 * Starts one HandlerThread when the class loads and builds the ExecuteHandler on its looper the
 * first time getHandler is called.
 */
package com.selrirex.analyse;

import android.os.Handler;
import android.os.HandlerThread;

public class ExecuteHandlerHolder {
    private static final HandlerThread executeThread = new HandlerThread("ExecuteThread");
    private static Handler handler = null;

    static {
        executeThread.start();
    }

    public static Handler getHandler() {
        if (handler == null) {
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // bound to a live looper.
            handler = new ExecuteHandler(executeThread.getLooper());
        }

        return handler;
    }
}
