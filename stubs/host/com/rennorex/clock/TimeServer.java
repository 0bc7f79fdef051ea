package com.rennorex.clock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the time server that TimeSyncTask asks for the time: a JDK HTTP server on a free
 * port of 127.0.0.1, which the time_server_url setting names (getUrl). Every request gets an empty
 * 200 response, whose Date header the JDK server fills in with this machine's time.
 */
public final class TimeServer {
	private final HttpServer server;
	/** Number of requests answered. */
	public volatile int requests;
	/** Method, path and query of every request received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public TimeServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests++;
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	/** The time_server_url setting that points the app here. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
