package com.dalvarel.licenseClient.dto;

import java.util.Map;
import java.util.Set;

/**
 * One request for HttpClient: the URL, the method, the body and what HttpClient adds to the URL
 * and the headers.
 */
public class RequestDetails {

	private String url;
	private String reqtype;
	private Object payload;
	private Set<String> pathVariables;
	private Map<String, String> queryParameters;
	private Map<String, String> headers;
	/**
	 * Timeout in seconds; 0 leaves HttpClient's default.
	 */
	private int timeout;

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the request type: GET, POST, PUT or DELETE
	 */
	public String getReqtype() {
		return reqtype;
	}

	/**
	 * @param reqtype the request type to set
	 */
	public void setReqtype(String reqtype) {
		this.reqtype = reqtype;
	}

	/**
	 * @return the payload sent as the JSON body
	 */
	public Object getPayload() {
		return payload;
	}

	/**
	 * @param payload the payload to set
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * @return the path variables appended to the url
	 */
	public Set<String> getPathVariables() {
		return pathVariables;
	}

	/**
	 * @param pathVariables the pathVariables to set
	 */
	public void setPathVariables(Set<String> pathVariables) {
		this.pathVariables = pathVariables;
	}

	/**
	 * @return the queryParameters
	 */
	public Map<String, String> getQueryParameters() {
		return queryParameters;
	}

	/**
	 * @param queryParameters the queryParameters to set
	 */
	public void setQueryParameters(Map<String, String> queryParameters) {
		this.queryParameters = queryParameters;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * @param headers the headers to set
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	/**
	 * @return the timeout in seconds
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout in seconds to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "RequestDetails [url=" + url + ", reqtype=" + reqtype + ", payload=" + payload + ", pathVariables="
				+ pathVariables + ", queryParameters=" + queryParameters + ", headers=" + headers + ", timeout="
				+ timeout + "]";
	}
}
