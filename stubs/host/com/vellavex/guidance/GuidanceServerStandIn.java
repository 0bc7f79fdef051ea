/*
 * Stand-in for the guidance server, on 127.0.0.1: takes the XML commands the engine POSTs to
 * <guidance.url>/action. It registers devices (getLoginData: a new user and password per login)
 * and answers every other command with the protocol error 622. A test may make it refuse
 * registrations (602, access denied).
 */
package com.vellavex.guidance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GuidanceServerStandIn {

    private static final Pattern COMMAND = Pattern.compile("<\\s*([A-Za-z0-9]+)");
    private static final Pattern LOGIN = Pattern.compile("login\\s*=\\s*['\"]([^'\"]*)['\"]");

    private final HttpServer server;
    /** user -> password of the registered devices */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    private volatile boolean refuseRegistrations;

    public GuidanceServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void refuseRegistrations() {
        refuseRegistrations = true;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        final Matcher command = COMMAND.matcher(body);
        String reply = "";
        if (!exchange.getRequestURI().getPath().endsWith("/action") || !command.find()) {
            exchange.getResponseHeaders().add("Error", "622");
        } else if (command.group(1).equals("getLoginData")) {
            final Matcher login = LOGIN.matcher(body);
            if (refuseRegistrations || !login.find() || login.group(1).isEmpty()) {
                exchange.getResponseHeaders().add("Error", "602");
            } else {
                final String user = "u" + login.group(1).replaceAll("[^A-Za-z0-9]", "");
                final String pass = UUID.randomUUID().toString().replace("-", "");
                accounts.put(user, pass);
                reply = "<loginData user='" + user + "' pass='" + pass + "'/>";
            }
        } else {
            exchange.getResponseHeaders().add("Error", "622");
        }
        final byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
