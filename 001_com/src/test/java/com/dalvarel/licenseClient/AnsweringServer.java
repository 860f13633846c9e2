package com.dalvarel.licenseClient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A server started by a test: answers every request with the text in {@link #answer} and keeps
 * the last request.
 */
public final class AnsweringServer {

	public volatile String answer = status(200, "OK");
	public volatile String lastRequest;
	public volatile String lastBody;
	public volatile String lastTestHeader;
	public final int port;

	public AnsweringServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			lastTestHeader = exchange.getRequestHeaders().getFirst("X-Test");
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		port = server.getAddress().getPort();
	}

	/**
	 * @return a ResponsePayload JSON with this status and no data
	 */
	public static String status(int statusCode, String message) {
		return "{\"status\":{\"statusCode\":" + statusCode + ",\"message\":\"" + message + "\"}}";
	}
}
