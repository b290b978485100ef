/*
 * Builds a GET request from a base URL plus any added parameters, with no body. PostRequest reuses
 * this URL building.
 */
package com.selrirex.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class GetRequest extends HttpRequest {

	private String url;
	private Map<String, Object> params = null;

	public GetRequest(String url) {
		this.url = url;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	@Override
	public String getUrl() {
		// With base u and params {a=1}, the result is u?a=1&. Every pair is followed by '&',
		// values are joined in their string form, and pair order follows the HashMap's key order.
		if (params == null || params.size() == 0) {
			return url;
		}
		String formUrl = url;
		formUrl += "?";
		for (String key : params.keySet()) {
			formUrl += key + "=" + params.get(key) + "&";
		}
		return formUrl;
	}

	public void addParam(String key, Object value) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}

		try {
			params.put(key, value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}

	@Override
	public int getMethod() {
		return HttpRequest.METHOD_GET;
	}

}
