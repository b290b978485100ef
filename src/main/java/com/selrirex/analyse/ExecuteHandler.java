/*
 * A Handler on the execute thread's looper that passes every message to the EventManager
 * singleton, so all of EventManager.handleMessage runs on that one thread.
 */
package com.selrirex.analyse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ExecuteHandler extends Handler {
    private static ExecuteHandler instance;

    ExecuteHandler(Looper looper) {
        super(looper);
        // instance points to the last handler constructed; it stays null until
        // ExecuteHandlerHolder builds one.
        instance = this;
    }

    @Override
    public void handleMessage(Message message) {
        EventManager.getInstance().handleMessage(message);
    }

    public static ExecuteHandler getInstance() {
        return instance;
    }
}
