/*
 * Stand-in for the app's backend (Holder.serviceUrl), which can't be had here; on the test class path only.
 * The JDK's HTTP server on loopback serves the one path that the app posts to, POST /users/verification
 * with the form field "values" (the JSON that doVerify builds). It keeps users by mobilenumber in memory,
 * gives a new number a new _id and a known number its old one, and answers {"state": ..., "docs": [the user]};
 * a request with no mobile number gets the state "failure" and no docs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubBackend {

	private final HttpServer server;
	private final Map<String, String> idsByMobile = new HashMap<>();

	public StubBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/users/verification", this::verification);
		server.start();
	}

	/** What Holder.serviceUrl is set to. */
	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getHostString() + ":" + address.getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void verification(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject answer = new JSONObject();
		try {
			JSONObject user = new JSONObject(formField(form, "values"));
			String mobile = user.optString("mobilenumber");
			JSONArray docs = new JSONArray();
			if (!mobile.isEmpty()) {
				user.put("_id", idsByMobile.computeIfAbsent(mobile, m -> UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
				docs.put(user);
			}
			answer.put("state", docs.length() > 0 ? "success" : "failure");
			answer.put("docs", docs);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2 && keyValue[0].equals(name)) {
				return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
			}
		}
		return "{}";
	}
}
