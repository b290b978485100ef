/*
 * A Runnable holding the fields of a Message. When run, it builds the Message and sends it to the
 * shared execute handler, delayed when a positive delay has been set.
 */
package com.selrirex.analyse;

import android.os.Handler;
import android.os.Message;

public class MessageTask implements Runnable {
    private int what;
    private int arg1 = 0;
    private int arg2 = 0;
    private Object obj = null;

    /**
     * Delay in millis; it must be set through setDelay before run for it to take effect.
     */
    private long delay = 0;

    MessageTask(int what) {
        this.what = what;
    }

    MessageTask(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;

        Handler handler = ExecuteHandlerHolder.getHandler();
        // Zero or negative delays send the message at once.
        if (delay > 0) {
            handler.sendMessageDelayed(msg, delay);
        } else {
            handler.sendMessage(msg);
        }
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
