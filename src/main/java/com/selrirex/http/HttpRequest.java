/*
 * Base request type. Each instance takes an id from RequestIdGenerator at construction, and the
 * dispatcher uses that id to find and cancel it.
 */
package com.selrirex.http;

import org.apache.http.HttpEntity;

public abstract class HttpRequest {
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	private int requestId = RequestIdGenerator.nextId();

	public int getRequestId() {
		return this.requestId;
	}

	public abstract String getUrl();

	public abstract HttpEntity getEntity();

	public abstract int getMethod();
}
