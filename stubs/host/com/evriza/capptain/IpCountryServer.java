package com.evriza.capptain;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the IP-to-country lookup service (GET /ip-to-country): a JDK HTTP server on a free
 * port of 127.0.0.1, which the capptain_ip_country_url setting names (getUrl). It answers
 * {"countryCode": ...} for the caller's address from the addresses it was given, null for others.
 */
public final class IpCountryServer {
	/** Lookups answered. */
	public final AtomicInteger lookups = new AtomicInteger();
	/** Method, path and query of every request received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> countries = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public IpCountryServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ip-to-country", this::handle);
		server.start();
	}

	/** The country of an address. */
	public void put(String address, String countryCode) {
		countries.put(address, countryCode);
	}

	private void handle(HttpExchange exchange) throws IOException {
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String country = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
		byte[] body = ("{\"countryCode\":" + (country == null ? "null" : "\"" + country + "\"") + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		lookups.incrementAndGet();
	}

	/** The capptain_ip_country_url setting that points the service here. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ip-to-country";
	}

	public void stop() {
		server.stop(0);
	}
}
