package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stands in for the push registration web service on 127.0.0.1: keeps each posted registration
 * (JSON with device_id, partner_id, registration_id) and answers error_code 0, or 5 for a
 * registration id it already holds.
 */
public final class PushRegisterServer implements AutoCloseable {

    public final List<String> registrationIds = new CopyOnWriteArrayList<>();
    /** Method, path and query of every request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PushRegisterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/webservice/tr/register/index.php", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String answer;
            try {
                String id = new JSONObject(body.toString(StandardCharsets.UTF_8)).getString("registration_id");
                answer = registrationIds.contains(id) ? "5" : "0";
                registrationIds.add(id);
            } catch (Exception e) {
                answer = "1";
            }
            byte[] reply = ("{\"error_code\":\"" + answer + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice/tr/register/index.php";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
