// Stand-in for the real-name (anti-addiction) services of channels 6 (api.appchina.com) and 16 (sdk.muzhiwan.com).
package com.sylarix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealNameServer implements HttpHandler {
    public static final String APPCHINA_PATH = "/appchina-usersdk/anti/indulgenceV2.json";
    public static final String MUZHIWAN_PATH = "/oauth2/getuseridentity.php";

    /** App key of each app id the services know (the game's own values). */
    public static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>(Map.of("YOUR_APP_ID", "YOUR_APP_KEY"));
    /** Identity number each channel user registered with; an 18-digit mainland ID carries the birth date, anything else is from abroad. */
    public static final Map<String, String> identities = new ConcurrentHashMap<>();
    /** Each request that arrived: its path and its form fields. */
    public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        Map<String, String> record = new HashMap<>(form);
        record.put("path", path);
        requests.add(record);

        int status = 200;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"status\":405,\"message\":\"POST only\"}";
        } else if (APPCHINA_PATH.equals(path)) {
            body = appChina(form);
        } else if (MUZHIWAN_PATH.equals(path)) {
            body = muZhiWan(form);
        } else {
            status = 404;
            body = "{\"status\":404,\"message\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // sdkUid, time, appId, sign = md5("sdkUid=..&time=..&appKey=..")
    private static String appChina(Map<String, String> form) {
        String sdkUid = form.get("sdkUid");
        String appKey = form.get("appId") == null ? null : APP_KEYS.get(form.get("appId"));
        if (sdkUid == null || form.get("time") == null || appKey == null) {
            return "{\"status\":1,\"message\":\"missing or unknown parameter\"}";
        }
        String expected = md5("sdkUid=" + sdkUid + "&time=" + form.get("time") + "&appKey=" + appKey);
        if (!expected.equals(form.get("sign"))) {
            return "{\"status\":2,\"message\":\"sign error\"}";
        }
        return "{\"status\":0,\"message\":\"ok\",\"data\":{\"sdkUid\":" + quote(sdkUid) + ",\"age\":" + age(identities.get(sdkUid)) + "}}";
    }

    // sdkuid, appkey
    private static String muZhiWan(Map<String, String> form) {
        String sdkUid = form.get("sdkuid");
        if (sdkUid == null || form.get("appkey") == null || !APP_KEYS.containsValue(form.get("appkey"))) {
            return "{\"code\":1,\"msg\":\"missing or unknown parameter\"}";
        }
        String identity = identities.get(sdkUid);
        boolean oversea = identity != null && birthDate(identity) == null;
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"oversea\":" + oversea + ",\"age\":" + age(identity) + "}}";
    }

    /** Age in whole years from a mainland ID number; 0 when not registered or not a mainland ID. */
    static int age(String identity) {
        LocalDate birth = identity == null ? null : birthDate(identity);
        return birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
    }

    private static LocalDate birthDate(String identity) {
        if (!identity.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            return LocalDate.parse(identity.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
