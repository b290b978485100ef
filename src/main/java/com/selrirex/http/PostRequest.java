/*
 * POST request that keeps GetRequest's URL building and sends the given bytes as the entity. A
 * null body, or a failed entity construction after its stack trace is printed, yields a null
 * entity.
 */
package com.selrirex.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class PostRequest extends GetRequest {

	private byte[] body;

	public PostRequest(String url, byte[] body) {
		super(url);
		this.body = body;
	}

	@Override
	public HttpEntity getEntity() {
		if (body == null)
			return null;
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(body);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return entity;
	}

	@Override
	public int getMethod() {
		return HttpRequest.METHOD_POST;
	}

}
