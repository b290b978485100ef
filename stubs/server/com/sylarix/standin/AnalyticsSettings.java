// Stand-in for the analytics settings service: answers every request with the settings it is given.
package com.sylarix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AnalyticsSettings implements HttpHandler {

    /** Segment to key to value, sent as "data"; tests set it. */
    public static volatile JSONObject settings = new JSONObject();

    /** The query string of each request that arrived. */
    public static final List<String> queries = new CopyOnWriteArrayList<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        queries.add(exchange.getRequestURI().getRawQuery());
        StandInServers.reply(exchange, 200, "{\"status\":\"ok\",\"data\":" + settings + "}");
    }
}
