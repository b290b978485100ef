// Stand-in for the analytics collector: inflates each posted batch and keeps what it parsed.
package com.sylarix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsCollector implements HttpHandler {

    /** Each batch as posted: "events", "device", "app" and "time". */
    public static final List<JSONObject> payloads = new CopyOnWriteArrayList<JSONObject>();

    /** The events of all batches, in the order they arrived. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject payload;
        try {
            payload = new JSONObject(inflate(StandInServers.body(exchange)));
        } catch (Exception e) {
            StandInServers.reply(exchange, 400, "");
            return;
        }
        payloads.add(payload);
        JSONArray batch = payload.optJSONArray("events");
        for (int i = 0; batch != null && i < batch.length(); i++) {
            events.add(batch.optJSONObject(i));
        }
        StandInServers.reply(exchange, 200, "{\"status\":\"ok\"}");
    }

    private static String inflate(byte[] body) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buf);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated body");
            }
            out.write(buf, 0, count);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
