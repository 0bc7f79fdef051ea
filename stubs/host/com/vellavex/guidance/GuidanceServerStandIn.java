/*
 * Stand-in for the guidance server, on 127.0.0.1: takes the XML commands the engine POSTs to
 * <guidance.url>/action. It registers devices (getLoginData: a new user and password per login),
 * answers route requests (loadRoute2, nmeaRequest2) with the straight route from the position to
 * the destination in the binary route format, and renders prompt audio
 * (getTextToSpeechAudioFile: a short silent WAV). A route that cannot be made gets the code of its
 * cause (617 no origin, 618 no destination, 619 no route, 600 otherwise). Other commands get the
 * protocol error 622. A test may make it refuse registrations (602, access denied).
 */
package com.vellavex.guidance;

import com.vellavex.maneuvergen.impl.RouteFailedException;
import com.vellavex.maneuvergen.impl.RouteFailedException.RouteFailureCode;
import com.vellavex.navigation.route.OnboardRouteCalculator;
import com.priretia.routing.model.LocationFix;
import com.priretia.routing.model.Waypoint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GuidanceServerStandIn {

    private static final Pattern COMMAND = Pattern.compile("<\\s*([A-Za-z0-9]+)");
    private static final Pattern LOGIN = attribute("login");
    private static final Pattern GPS = attribute("gps");
    private static final Pattern X = attribute("x");
    private static final Pattern Y = attribute("y");

    private final HttpServer server;
    /** user -> password of the registered devices */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    /** Method, path and query of every request received, with its command, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean refuseRegistrations;

    public GuidanceServerStandIn() throws IOException {
        this(0);
    }

    /** on the port the app's setting names (0: any free port) */
    public GuidanceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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
        final boolean named = command.find();
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (named ? " " + command.group(1) : ""));
        byte[] bytes = new byte[0];
        if (!exchange.getRequestURI().getPath().endsWith("/action") || !named) {
            exchange.getResponseHeaders().add("Error", "622");
        } else if (command.group(1).equals("getLoginData")) {
            final Matcher login = LOGIN.matcher(body);
            if (refuseRegistrations || !login.find() || login.group(1).isEmpty()) {
                exchange.getResponseHeaders().add("Error", "602");
            } else {
                final String user = "u" + login.group(1).replaceAll("[^A-Za-z0-9]", "");
                final String pass = UUID.randomUUID().toString().replace("-", "");
                accounts.put(user, pass);
                bytes = ("<loginData user='" + user + "' pass='" + pass + "'/>").getBytes(StandardCharsets.UTF_8);
            }
        } else if (command.group(1).equals("loadRoute2") || command.group(1).equals("nmeaRequest2")) {
            try {
                bytes = route(body);
            } catch (RouteFailedException e) {
                exchange.getResponseHeaders().add("Error", String.valueOf(code(e.getErrorCode())));
            }
        } else if (command.group(1).equals("getTextToSpeechAudioFile")) {
            bytes = silence(800);
        } else {
            exchange.getResponseHeaders().add("Error", "622");
        }
        if (bytes == null)
            bytes = new byte[0];
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 8 kHz, 8-bit mono PCM */
    private static byte[] silence(int samples) {
        final java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
            .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining())
            wav.put((byte) 128);
        return wav.array();
    }

    private static Pattern attribute(String name) {
        return Pattern.compile("\\s" + name + "\\s*=\\s*['\"]([^'\"]*)['\"]");
    }

    /** the route from the request's position ("$LOCATIONAPI,A,lon,lat,...", 1/600000 degree) to x/y (1e-5 degree) */
    private static byte[] route(String body) throws IOException {
        final Matcher gps = GPS.matcher(body), x = X.matcher(body), y = Y.matcher(body);
        if (!gps.find())
            throw new RouteFailedException("no position", RouteFailureCode.INVALID_ORIGIN);
        if (!x.find() || !y.find())
            throw new RouteFailedException("no destination", RouteFailureCode.INVALID_DESTINATION);
        final String[] fields = gps.group(1).split(",");
        final LocationFix origin = new LocationFix();
        origin.longitudeE6 = Integer.parseInt(fields[2]) * 10 / 6;
        origin.latitudeE6 = Integer.parseInt(fields[3]) * 10 / 6;
        origin.hasFix = true;
        final Waypoint destination = new Waypoint();
        destination.latitudeRaw = Integer.parseInt(x.group(1));
        destination.longitudeRaw = Integer.parseInt(y.group(1));
        return RouteWriter.write(new OnboardRouteCalculator().calculateRoute(origin, destination, null, null, null, null));
    }

    /** the server's code for a route failure, as the engine reads it */
    private static int code(RouteFailureCode cause) {
        if (cause == RouteFailureCode.INVALID_ORIGIN)
            return 617;
        if (cause == RouteFailureCode.INVALID_DESTINATION)
            return 618;
        if (cause == RouteFailureCode.FAILED_TO_FIND_ROUTE)
            return 619;
        return 600;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
