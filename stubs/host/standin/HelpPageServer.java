package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the help page server (disclaimer pages): serves the pages put under their path on
 * 127.0.0.1, 404 for any other path.
 */
public final class HelpPageServer implements AutoCloseable {

    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /** Method, path and query of every request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public HelpPageServer() throws IOException {
        this(0);
    }

    /** on the port the help_server_url setting names (0: any free port) */
    public HelpPageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] page = pages.get(exchange.getRequestURI().getPath());
            if (page == null || !"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void put(String path, String html) {
        pages.put(path, html.getBytes(StandardCharsets.UTF_8));
    }

    /** Base address, e.g. http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
