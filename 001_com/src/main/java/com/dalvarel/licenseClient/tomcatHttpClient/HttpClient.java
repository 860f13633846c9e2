/*
 * Sends JSON requests to the licensing server over HTTP or HTTPS and turns the JSON reply into a
 * ResponsePayload. processHttpRequest drives the work: buildURL appends encoded path and query
 * parts, a GET, POST, PUT or DELETE request is built with a Gson-serialized body where needed,
 * appendHeaders adds the caller's headers, and httpsReqResData sends it through a client made
 * fresh by createHttpClient and reads the body as text. The single shared instance keeps no
 * per-call state.
 */
package com.dalvarel.licenseClient.tomcatHttpClient;

import com.google.gson.Gson;
import com.dalvarel.licenseClient.dto.RequestDetails;
import com.dalvarel.licenseClient.dto.ResponsePayload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpClient {

	private static final Logger log = LogManager.getLogger(HttpClient.class);
	
	/**
	 * Lazily created singleton, set once by getInstance.
	 */
	private static HttpClient instance;
	
	private static String ACCEPT = "application/json";
	private static String CONTENT_TYPE = "application/json";
	
	
	/**
	 * Private so callers must go through getInstance.
	 */
	private HttpClient() {
		
	}
	
	/**
	 * Get instance of {@code HttpClient}.
	 */
	public static HttpClient getInstance() {
        // Only the first caller to find it null inside the class lock creates the instance, so
        // later calls return the same object.
        if (instance == null) {
        	synchronized(HttpClient.class) {
        		
        		if (instance == null) {
                	instance = new HttpClient();
                }
        	}
        }

        return instance;
    }
	
	/**
	 * Send request to the licensing server.
	 */
	public ResponsePayload processHttpRequest(RequestDetails request) throws Exception {
		
		log.trace("Request Type : {} | processHttpRequest is called | Request : {}.", request.getReqtype(), request);
		
		HttpUriRequest httpUriRequest = null;
		
		// Build Complete Url
		request.setUrl(buildURL(request.getUrl(), request.getPathVariables(), request.getQueryParameters()));
		
		// Only these four exact uppercase names are matched, so a value such as "get" builds no
		// request.
		if("GET".equals(request.getReqtype())) {
			
			HttpGet httpGet = new HttpGet(request.getUrl());
			
			log.debug("HttpGet Request: {}.", httpGet);
			
			httpUriRequest = httpGet;
			
		} else if("POST".equals(request.getReqtype())) {
			
			HttpPost httpPost = new HttpPost(request.getUrl());
			// The payload is serialized to JSON, and for POST the JSON Accept and Content-type
			// headers are set here, before the caller's headers are added.
			httpPost.setEntity(getPayloadEntity(request.getPayload()));
			httpPost.setHeader("Accept", ACCEPT);
			httpPost.setHeader("Content-type", CONTENT_TYPE);
			
			log.debug("HttpPost Request: {}.", httpPost);
			
			httpUriRequest = httpPost;
			
		} else if("PUT".equals(request.getReqtype())) {
			
			// PUT carries the JSON body but gets no Accept or Content-type header from this
			// method.
			HttpPut httpPut = new HttpPut(request.getUrl());
			httpPut.setEntity(getPayloadEntity(request.getPayload()));
			
			log.debug("HttpPut Request: {}.", httpPut);
			
			httpUriRequest = httpPut;
			
		} else if("DELETE".equals(request.getReqtype())) {
			
			HttpDelete httpDelete = new HttpDelete(request.getUrl());
			
			log.debug("HttpDelete Request: {}.", httpDelete);
			
			httpUriRequest = httpDelete;
		}
		
		// Append Headers
		httpUriRequest = appendHeaders(httpUriRequest, request.getHeaders());
		
		// Send Http/s Request
		String response = httpsReqResData(httpUriRequest, request.getTimeout());
		

		// A null, empty or whitespace-only body is treated as a failure rather than parsed.
		if(response != null && !response.trim().equals("")) {
			
			// Parse Response to ResponsePayload Object
			return new Gson().fromJson(response, ResponsePayload.class);
			
		} else {
			
			String errMsg = "Response is empty from server, please see the detailed logs for the licensing service.";
			log.error(errMsg);
			
			throw new Exception(errMsg);
		}
		
	}
	
	/**
	 * Creates complete url with path and query params.
	 */
	private String buildURL(String baseUrl, Set<String> pathVariables, Map<String, String> queryParameters) throws UnsupportedEncodingException {
	
		// Building path variable into url.
		StringBuilder urlBuilder = new StringBuilder(baseUrl);
		
		if(pathVariables != null && !pathVariables.isEmpty()) {
			
			pathVariables.stream().forEach(pathVar -> {
				String encodedPathVar = null;
				
				try {
					encodedPathVar = URLEncoder.encode(pathVar.trim(), StandardCharsets.UTF_8.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				urlBuilder.append("/").append(encodedPathVar);
			});
		}
		
		
		// Building query parameters into url.
		if(queryParameters != null && !queryParameters.isEmpty()) {
			
			// Each pair is added as "key=value&", so with {k: "v 1"} the builder ends "?k=v+1&"
			// before the last character is dropped.
			urlBuilder.append("?");
			
			queryParameters.entrySet().stream().forEach(entry -> {
				
				String key = null;
				String value = null;
				try {
					key = URLEncoder.encode(entry.getKey().trim(), StandardCharsets.UTF_8.toString());
					value = URLEncoder.encode(entry.getValue().trim(), StandardCharsets.UTF_8.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				urlBuilder.append(key).append("=").append(value).append("&");
			});
			
			// There is at least one pair here, so the last character is always the trailing '&'.
			urlBuilder.deleteCharAt(urlBuilder.length() - 1); // Remove last '&' character.
		}
		
		
		return urlBuilder.toString();
	}
	
	/**
	 * Append headers in http using http request.
	 */
	private HttpUriRequest appendHeaders(HttpUriRequest httpUriRequest, Map<String, String> headers) {
		
		if(headers != null && !headers.isEmpty()) {
			// addHeader adds alongside any header already set, so a caller's Accept or
			// Content-type on POST gives a second value rather than replacing it.
			headers.entrySet().stream()
			.forEach(entry -> httpUriRequest.addHeader(entry.getKey().trim(), entry.getValue().trim()));
		}
		
		return httpUriRequest;
	}
	
	/**
	 * Convert payload to HttpEntity object.
	 */
	private HttpEntity getPayloadEntity(Object payloadObject) throws UnsupportedEncodingException {
		
		// Gson turns the payload object into JSON, and its UTF-8 bytes become the request body.
		String payload = new Gson().toJson(payloadObject);
		
		return new ByteArrayEntity(payload.getBytes("UTF-8"));
	}
	
	/**
	 * Generate out from http/s request.
	 * 
	 * @param timeout timeout in seconds
	 * @return {@code String}
	 */
	private String httpsReqResData(HttpUriRequest httpReq, int timeout) throws IOException, GeneralSecurityException {

		// A new client and connection manager are built for every call and, with the response,
		// closed on every exit, so no connection is reused between calls.
		try (final CloseableHttpClient client = createHttpClient(timeout);
				CloseableHttpResponse clientHttpRes = client.execute(httpReq)) {

			// A reply without a body, such as 204, gives no response and so the empty-response error.
			if (clientHttpRes.getEntity() == null)
				return null;
			InputStream stream = clientHttpRes.getEntity().getContent();
			// The body is read as UTF-8 lines and joined with "\n", so "\r\n" endings become "\n"
			// and a final line break is dropped.
			String response = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));

			log.debug("Http Request -> Response: {}.", response);

			return response;
		}
    }
	
	/**
	 * Create http client with ssl certificate validation for https request.
	 */
	private static CloseableHttpClient createHttpClient(int tOut) throws GeneralSecurityException {
        // Use the platform's default trust material
        final SSLContext sslContext = SSLContexts.createSystemDefault();

        // Host names are verified with the default verifier
        final SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());

        final Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", sslsf).register("http", new PlainConnectionSocketFactory()).build();

        
        // The default is 300 seconds, used when the caller passes zero or a negative value.
        int timeout = 300;
        if (tOut > 0) {
        	timeout = tOut;
        }
        
        log.debug("Timeout of Request: {}.", timeout);
        
        // Seconds are converted to milliseconds and applied to connecting, waiting for a pooled
        // connection and reading. For example, 30 gives 30000 ms for each.
        final RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout * 1000).setConnectionRequestTimeout(timeout * 1000)
        		.setSocketTimeout(timeout * 1000).build();
        
        log.debug("Request Config: {}.", config);
        
        // The basic manager holds a single connection, matching the one request each client built
        // here sends.
        final BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);
        return HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(connectionManager).setDefaultRequestConfig(config).build();
    }
}
