/*
 * Stand-in for the CR licensing server, a billing and licensing service that is not rebuilt here.
 * It answers POST on the eight paths the licence client calls with status 200 and, as data, the
 * JSON body it received; any other method or path gets status 404. It stores nothing.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bson.Document;

public class CrStandIn {

	private static final Set<String> PATHS = Set.of("account/getAccount", "account/createAccount",
			"account/updateAccount", "account/getCards", "account/createCheckoutSession",
			"account/cancelLicenseSubscription", "consumption/feed", "consumption/getUsageBasedOnGranularity");

	/**
	 * Starts the stand-in on localhost.
	 * @param port the port, 0 for a free one
	 * @return the running server
	 * @throws IOException
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", CrStandIn::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		boolean known = exchange.getRequestMethod().equals("POST") && path.startsWith("/CavLicensing/cr/")
				&& PATHS.contains(path.substring("/CavLicensing/cr/".length()));
		int statusCode = known ? 200 : 404;
		String message = known ? "OK" : "No such path: " + exchange.getRequestMethod() + " " + exchange.getRequestURI();
		String answer = "{\"status\": " + new Document("statusCode", statusCode).append("message", message).toJson()
				+ (known ? ", \"data\": " + (body.isBlank() ? "null" : body) : "") + "}";
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(statusCode, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
