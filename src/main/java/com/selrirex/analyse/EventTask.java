/*
 * A Runnable that captures an event's fields when it is created, including the current account
 * info, and on run builds an AnalyseEvent and sends it to the execute handler as a what=1 message.
 * Callers set the public fields begin, end, duration and priority after construction and before
 * handing the task to TaskExecutor.
 */
package com.selrirex.analyse;

import android.os.Handler;
import android.os.Message;

import com.valnetec.analyse.game.CCAccount;

import java.util.Map;

import org.json.JSONObject;

public class EventTask implements Runnable {
    public long duration = 0;
    public boolean begin = false;
    public boolean end = false;
    /**
     * 0 allows direct upload in EventManager; any other value forces the event to be stored in a
     * file.
     */
    public int priority = 0;

    private String eventName;
    private String label = "";
    private Map<String, Object> params = null;
    /**
     * Decides which storage (primary or secondary) EventManager uses for the event.
     */
    private boolean realtime;

    /**
     * Taken at construction, so the event carries the account as it was when it was recorded, not
     * when run executes; null when there is no account.
     */
    private JSONObject accountInfo = null;

    EventTask(String eventName, boolean realtime) {
        this.eventName = eventName;
        this.realtime = realtime;

        CCAccount account = CocoAnalyse.getAccount();
        if (account != null) {
            accountInfo = account.getAccountInfo();
        }
    }

    EventTask(String eventName, String label, boolean realtime) {
        this(eventName, realtime);
        this.label = label;
    }

    EventTask(String eventName, String label, Map<String, Object> params, boolean realtime) {
        this(eventName, label, realtime);
        this.params = params;
    }

    @Override
    public void run() {
        // The AnalyseEvent is built only when the task runs on the executor, so it is created on
        // that thread, not on the caller's.
        AnalyseEvent event = new AnalyseEvent(eventName, label, params, accountInfo, realtime);
        event.duration = duration;
        // priority goes into arg1, and only 0 allows direct upload.
        event.isBegin = begin;
        event.isEnd = end;

        Handler handler = ExecuteHandlerHolder.getHandler();
        Message msg = new Message();
        msg.what = 1;
        msg.obj = event;
        msg.arg1 = priority;
        handler.sendMessage(msg);
    }
}
