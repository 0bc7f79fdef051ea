package com.melnovio.tracking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Melnovio tracking servers (udelivery…/trackAppEvent/1.0/ and
 * …/trackSDKError/1.0/): a JDK HTTP server on a free port of 127.0.0.1, which the
 * melnovio_server_url setting names (getUrl). Events are confirmed with siteLoadedSuccessfully value="1".
 */
public final class MelnovioServers {
	/** Method, path and query of every request received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public MelnovioServers() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = "";
		int code = 200;
		if (path.equals("/trackAppEvent/1.0/") || path.equals("/trackSDKError/1.0/")) {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (path.startsWith("/trackAppEvent")) {
				body = "<response><siteLoadedSuccessfully value=\"1\"/></response>";
			}
		} else {
			code = 404;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The melnovio_server_url setting that points the app here. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
