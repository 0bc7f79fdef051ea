package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the place search server on 127.0.0.1: GET .../s/[c/]{query}.json?ofs&limit[&lat&lon]
 * answers {"s": count, "r": [{tp, a1, a2, ps, ph, nm, ct, cc}]} with the places put in whose name,
 * address or category contains the query (case ignored), at most limit of them.
 */
public final class SearchServerStandIn implements AutoCloseable {

    private final List<JSONObject> places = new CopyOnWriteArrayList<>();
    /** Method, path and query of every request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SearchServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @SuppressWarnings("unchecked")
    public void addPlace(String name, String address1, String address2, double lat, double lon, String category) {
        JSONObject place = new JSONObject();
        place.put("tp", "poi");
        place.put("nm", name);
        place.put("a1", address1);
        place.put("a2", address2);
        place.put("ps", lat + "," + lon);
        place.put("ph", "");
        place.put("cc", "FR");
        JSONArray categories = new JSONArray();
        categories.add(category);
        place.put("ct", categories);
        places.add(place);
    }

    @SuppressWarnings("unchecked")
    private void answer(HttpExchange exchange) throws IOException {
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getRawPath();
        int start = path.lastIndexOf('/');
        int end = path.endsWith(".json") ? path.length() - 5 : -1;
        if (!path.contains("/s/") || end <= start) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        boolean categoryOnly = path.contains("/s/c/");
        String query = URLDecoder.decode(path.substring(start + 1, end), "UTF-8").toLowerCase(Locale.ROOT);
        int limit = Integer.MAX_VALUE;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                if (parameter.startsWith("limit=")) {
                    limit = Integer.parseInt(parameter.substring(6));
                }
            }
        }
        JSONArray found = new JSONArray();
        for (JSONObject place : places) {
            String categories = place.get("ct").toString().toLowerCase(Locale.ROOT);
            String text = categoryOnly ? categories
                    : (place.get("nm") + " " + place.get("a1") + " " + place.get("a2") + " " + categories).toLowerCase(Locale.ROOT);
            if (found.size() < limit && text.contains(query)) {
                found.add(place);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("s", (long) found.size());
        reply.put("r", found);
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
