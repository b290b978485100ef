package com.sylarix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls: the analytics collector and its settings service, the
 * update server, the real-name services of channels 6 and 16 and the network probe target. One
 * HTTP server on port 80 and one HTTPS server on port 443 of this machine serve them all; the
 * JVM's hosts file sends the code's host names here and its trust store holds the certificate.
 */
public final class StandInServers {

    private static boolean started;

    private StandInServers() {}

    /** Starts both servers once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        } catch (BindException e) {
            // Already served by this JVM through another class loader.
            started = true;
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/as/s", new AnalyticsSettings());
            server.createContext("/as", new AnalyticsCollector());
            server.createContext("/update", new UpdateServer());
            RealNameServer realName = new RealNameServer();
            server.createContext("/appchina-usersdk/anti/indulgenceV2.json", realName);
            server.createContext("/oauth2/getuseridentity.php", realName);
            server.createContext("/", new Probe());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    /** The key store made by the build serves as the server's key; Robolectric's Conscrypt serves TLS. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Reads a request body whole. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** Sends a whole reply. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The network probe target: any reachable page answers 200. */
    static final class Probe implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            reply(exchange, 200, "<html><body>ok</body></html>");
        }
    }
}
