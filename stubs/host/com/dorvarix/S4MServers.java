package com.dorvarix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stands in for the S4M analytics servers: the event servers ({env}-events…/2.0/app/{id}/event/{type}/create,
 * …/user/{uid}/update) and the status servers ({env}-status…/2.0/app/{id}/analytics/status).
 * A JDK HTTP server on a free port of 127.0.0.1, which the s4m_server_url setting names (getUrl);
 * the app puts the server host as the first path segment.
 */
public final class S4MServers {
	/** Path and query of every event or user update received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public S4MServers() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = "";
		int code = 200;
		if (path.contains("-events.") && (path.matches(".*/app/[^/]+/event/[^/]+/create") || path.matches(".*/app/[^/]+/user/[^/]+/update"))) {
			received.add(exchange.getRequestURI().toString());
		} else if (path.contains("-status.") && path.endsWith("/analytics/status")) {
			// alive, next check one day ahead
			String next = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 86400000L));
			body = "<apiResponse success=\"true\"><data><analytics><isAlive>true</isAlive><nextStatusCheckingDate>"
					+ next + "</nextStatusCheckingDate></analytics></data></apiResponse>";
		} else {
			code = 404;
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The s4m_server_url setting that points the app here. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
