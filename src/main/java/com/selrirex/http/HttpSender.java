/*
 * Contract for sending a request with a result callback and for cancelling it.
 */
package com.selrirex.http;

public interface HttpSender {

	public void send(HttpRequest request, ResponseCallback callback);

	public void cancel(HttpRequest request);
}
