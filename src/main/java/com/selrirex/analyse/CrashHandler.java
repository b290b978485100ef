/*
 * Installs itself as the process's default uncaught-exception handler and forwards each uncaught
 * exception to the default handler that was in place before install. When there was none, this
 * handler does nothing with the exception.
 */
package com.selrirex.analyse;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public void install(Context context) {
        this.context = context;

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // passed on to the handler that was in place before install
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }


}
