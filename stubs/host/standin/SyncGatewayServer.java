package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Couchbase Sync Gateway the cloud configuration sync replicates with (the
 * couchbase_sync_url setting, on 127.0.0.1): one database held in memory, answering the two calls
 * the replications make, GET /db/_changes?since=N&include_docs=true and POST /db/_bulk_docs
 * (new_edits=false). Each stored revision takes the next sequence number. A request without the
 * database user's basic credentials gets 401.
 */
public final class SyncGatewayServer implements AutoCloseable {

    private final ObjectMapper mapper = new ObjectMapper();
    private final String database;
    private final String authorization;
    private final HttpServer server;
    /** Method, path and query of every request received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Document id to its current revision; each revision carries "_id", "_rev" and "_seq". */
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private long lastSequence;

    public SyncGatewayServer(int port, String database, String user, String password) throws IOException {
        this.database = database;
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + database + "/", this::handle);
        server.start();
    }

    /**
     * Stores a new revision of a document on the gateway side, as another client would; returns
     * its revision id.
     */
    public synchronized String put(String id, Map<String, Object> properties) {
        Map<String, Object> current = documents.get(id);
        int generation = current == null ? 1 : Integer.parseInt(((String) current.get("_rev")).split("-")[0]) + 1;
        Map<String, Object> revision = new LinkedHashMap<>(properties);
        revision.put("_id", id);
        revision.put("_rev", generation + "-" + Long.toHexString(lastSequence + 1));
        store(revision);
        return (String) revision.get("_rev");
    }

    /** The current revision of a document, or null. */
    public synchronized Map<String, Object> get(String id) {
        Map<String, Object> revision = documents.get(id);
        if (revision == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<>(revision);
        copy.remove("_seq");
        return copy;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void store(Map<String, Object> revision) {
        revision.put("_seq", ++lastSequence);
        documents.remove(revision.get("_id"));
        documents.put((String) revision.get("_id"), revision);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        try {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Only basic credentials pass here; the real gateway also accepts session cookies.
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            URI uri = exchange.getRequestURI();
            String call = uri.getPath().substring(database.length() + 2);
            // Docs are sent whatever include_docs says, while the real gateway includes them only
            // when it is true.
            if ("GET".equals(exchange.getRequestMethod()) && "_changes".equals(call)) {
                long since = 0;
                for (String parameter : String.valueOf(uri.getQuery()).split("&")) {
                    if (parameter.startsWith("since=")) {
                        since = Long.parseLong(parameter.substring(6));
                    }
                }
                respond(exchange, 200, changesSince(since));
            } else if ("POST".equals(exchange.getRequestMethod()) && "_bulk_docs".equals(call)) {
                Map<String, Object> body = mapper.readValue(exchange.getRequestBody(), Map.class);
                List<Map<String, Object>> results = new ArrayList<>();
                synchronized (this) {
                    for (Map<String, Object> revision : (List<Map<String, Object>>) body.get("docs")) {
                        // Only the latest stored revision per id is kept, and any posted revision
                        // replaces it whatever its generation; the real gateway keeps the revision
                        // tree and picks the winning revision among conflicts.
                        store(new LinkedHashMap<>(revision));
                        Map<String, Object> result = new LinkedHashMap<>();
                        result.put("id", revision.get("_id"));
                        result.put("rev", revision.get("_rev"));
                        results.add(result);
                    }
                }
                respond(exchange, 201, results);
            } else {
                // The real gateway also serves documents, checkpoints and other database
                // endpoints, which get 404 here.
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized Map<String, Object> changesSince(long since) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> revision : documents.values()) {
            long sequence = (Long) revision.get("_seq");
            if (sequence > since) {
                Map<String, Object> doc = new LinkedHashMap<>(revision);
                doc.remove("_seq");
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("seq", sequence);
                result.put("id", revision.get("_id"));
                result.put("changes", List.of(Map.of("rev", revision.get("_rev"))));
                result.put("doc", doc);
                results.add(result);
            }
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("results", results);
        feed.put("last_seq", lastSequence);
        return feed;
    }

    private void respond(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
