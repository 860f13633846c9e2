/*
 * Checks the HttpClient singleton against an AnsweringServer. Each test builds a RequestDetails
 * aimed at the server's /base path and sends it through processHttpRequest. It then asserts on
 * what the server recorded about the last request, or on what happens when the server's answer is
 * changed.
 */
package com.dalvarel.licenseClient.tomcatHttpClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalvarel.licenseClient.AnsweringServer;
import com.dalvarel.licenseClient.dto.RequestDetails;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HttpClientTest {

	private final AnsweringServer server;

	/**
	 * JUnit makes a new instance for each test method by default, so each test gets its own
	 * AnsweringServer.
	 */
	HttpClientTest() throws Exception {
		server = new AnsweringServer();
	}

	private RequestDetails request(String method) {
		RequestDetails request = new RequestDetails();
		request.setUrl("http://localhost:" + server.port + "/base");
		request.setReqtype(method);
		request.setPayload(Map.of("p", 1));
		return request;
	}

	@Test
	void buildsTheUrlFromPathVariablesAndQueryParametersAndSendsHeaders() throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("k", "v 1");
		query.put("x", " y ");
		for (String method : List.of("GET", "PUT", "DELETE")) {
			RequestDetails request = request(method);
			request.setPathVariables(new LinkedHashSet<>(List.of("a b", "c")));
			request.setQueryParameters(query);
			request.setHeaders(Map.of("X-Test", " one "));

			assertEquals(200, HttpClient.getInstance().processHttpRequest(request).getStatus().getStatusCode());
			// Path variables are appended in set order, and spaces are sent as '+'. Query values
			// are trimmed, so " y " becomes "y" and "v 1" becomes "v+1".
			assertEquals(method + " /base/a+b/c?k=v+1&x=y", server.lastRequest);
			assertEquals("one", server.lastTestHeader);
		}
		// The loop's last call is DELETE, and it sent no body.
		assertEquals("", server.lastBody);

		// A PUT without path variables or query parameters sends the payload as JSON.
		HttpClient.getInstance().processHttpRequest(request("PUT"));
		assertEquals("{\"p\":1}", server.lastBody);
	}

	@Test
	void emptyAnswerThrows() {
		server.answer = "";

		// An empty answer makes processHttpRequest throw, with a message pointing at the licensing
		// service logs.
		Exception e = assertThrows(Exception.class, () -> HttpClient.getInstance().processHttpRequest(request("POST")));
		assertEquals("Response is empty from server, please see the detailed logs for the licensing service.", e.getMessage());
	}
}
