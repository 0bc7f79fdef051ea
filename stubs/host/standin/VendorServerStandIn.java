package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the vendor web services on 127.0.0.1. check_email.php answers for a device_id:
 * -1 without it, -8 for a device it does not know, -9 when its email is not registered, -10 when
 * not activated, else 0 with the device's db_profile. subscribe_device.php adds the manufacturer
 * offer to an eligible serial once: -1 without serial, -3 when the phone is not eligible, -6 when
 * already subscribed, else 0. Nothing is known, eligible or subscribed until a test's own call.
 */
public final class VendorServerStandIn implements AutoCloseable {

    private static final class Device {
        boolean emailRegistered;
        boolean emailActivated;
        String profile;
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private final Set<String> eligible = ConcurrentHashMap.newKeySet();
    /** Method, path and query of every request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public VendorServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service/vendor/check_email.php", exchange -> answer(exchange, true));
        server.createContext("/service/vendor/subscribe_device.php", exchange -> answer(exchange, false));
        server.start();
    }

    /** A test's own record of a device and the state of its account email. */
    public void addDevice(String deviceId, boolean emailRegistered, boolean emailActivated, String profile) {
        Device device = new Device();
        device.emailRegistered = emailRegistered;
        device.emailActivated = emailActivated;
        device.profile = profile;
        devices.put(deviceId, device);
    }

    /** A test's own record of a phone eligible to the manufacturer offer. */
    public void addEligibleSerial(String serial) {
        eligible.add(serial);
    }

    public boolean isSubscribed(String serial) {
        return subscriptions.containsKey(serial);
    }

    @SuppressWarnings("unchecked")
    private void answer(HttpExchange exchange, boolean checkEmail) throws IOException {
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Object parsed = JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JSONObject request = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        JSONObject reply = new JSONObject();
        if (checkEmail) {
            Object deviceId = request.get("device_id");
            Device device = deviceId == null ? null : devices.get(deviceId.toString());
            if (deviceId == null) {
                reply.put("error_code", "-1");
            } else if (device == null) {
                reply.put("error_code", "-8");
            } else if (!device.emailRegistered) {
                reply.put("error_code", "-9");
            } else if (!device.emailActivated) {
                reply.put("error_code", "-10");
            } else {
                reply.put("error_code", "0");
                reply.put("db_profile", device.profile);
            }
        } else {
            Object serial = request.get("serial");
            if (serial == null) {
                reply.put("error_code", "-1");
            } else if (!eligible.contains(serial.toString())) {
                reply.put("error_code", "-3");
            } else if (subscriptions.putIfAbsent(serial.toString(), String.valueOf(request.get("partner_id"))) != null) {
                reply.put("error_code", "-6");
            } else {
                reply.put("error_code", "0");
            }
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
