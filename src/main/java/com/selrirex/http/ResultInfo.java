/*
 * Pairs the originating request with the reported HTTP status code. When the worker hit an
 * exception, that code is its default of 400.
 */
package com.selrirex.http;

public class ResultInfo {

	protected HttpRequest request;
	protected int statusCode;

	public ResultInfo(HttpRequest request, int statusCode) {
		this.request = request;
		this.statusCode = statusCode;
	}

	public HttpRequest getRequest() {
		return request;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setRequest(HttpRequest request) {
		this.request = request;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
