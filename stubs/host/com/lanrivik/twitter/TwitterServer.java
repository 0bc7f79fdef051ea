package com.lanrivik.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Twitter's OAuth 1.0a endpoints (oauth/request_token, authorize, access_token) and
 * the 1.1 API calls the Twitter setting makes (account/verify_credentials, account/end_session,
 * statuses/update): a JDK HTTP server on a free port of 127.0.0.1, which the
 * twitter_api_url setting names (getUrl). A plain sign-in stand-in: it checks the consumer key and the tokens it gave out, not
 * the signatures. Authorizing needs no login: the authorize page redirects to the callback at once.
 */
public final class TwitterServer {
	/** Statuses posted, in order. */
	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	/** Method, path and query of every request received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private final String consumerKey;
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final List<String> accessTokens = new ArrayList<String>();

	public TwitterServer(String consumerKey) throws IOException {
		this.consumerKey = consumerKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = parse(exchange.getRequestHeaders().getFirst("Authorization"), ",\\s*", true);
		if (path.equals("/oauth/authorize")) {
			String token = parse(exchange.getRequestURI().getRawQuery(), "&", false).get("oauth_token");
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(exchange, 302, "");
			return;
		}
		if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
			reply(exchange, 401, "{\"error\":\"Could not authenticate you\",\"request\":\"" + path + "\"}");
			return;
		}
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			String requestToken = UUID.randomUUID().toString();
			callbacks.put(requestToken, oauth.get("oauth_callback"));
			reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token")) {
			if (token != null && token.length() > 0 && oauth.get("oauth_verifier") != null && oauth.get("oauth_verifier").equals(verifiers.remove(token))) {
				String accessToken = UUID.randomUUID().toString();
				accessTokens.add(accessToken);
				// Twitter's access_token reply also carries user_id; this one gives only the
				// token, its secret and screen_name.
				reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&screen_name=driver");
			} else {
				reply(exchange, 401, "Invalid verifier");
			}
		} else if (!accessTokens.contains(token)) {
			reply(exchange, 401, "{\"error\":\"Invalid or expired token\",\"request\":\"" + path + "\"}");
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			reply(exchange, 200, "{\"name\":\"Jump Driver\",\"screen_name\":\"driver\"}");
		} else if (path.equals("/1.1/account/end_session.json")) {
			accessTokens.remove(token);
			reply(exchange, 200, "{}");
		} else if (path.equals("/1.1/statuses/update.json")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String status = parse(body, "&", false).get("status");
			statuses.add(status);
			// The id is the number of posts so far (1, 2, ...), not a Twitter tweet id, and no
			// id_str field is sent.
			reply(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\"", "\\\"") + "\"}");
		} else {
			reply(exchange, 404, "{\"error\":\"Not found\",\"request\":\"" + path + "\"}");
		}
	}

	/** Parses name=value pairs (URL-encoded, values optionally quoted, as in an OAuth header). */
	private static Map<String, String> parse(String text, String separator, boolean header) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		if (header && text.startsWith("OAuth ")) {
			text = text.substring(6);
		}
		for (String pair : text.split(separator)) {
			Matcher m = Pattern.compile("([^=]+)=\"?([^\"]*)\"?").matcher(pair.trim());
			if (m.matches()) {
				map.put(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The twitter_api_url setting that points the app here. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
