/*
 * Thread that performs one request with a fresh Apache HttpClient, treating status 200 or 212 as
 * success. It reports the id, status code, success flag and body text to the dispatcher's
 * ResponseHandler in a Bundle. Cancellation is a flag set by the dispatcher and checked only after
 * the request finishes. At that check the connection manager is shut down and nothing is posted.
 */
package com.selrirex.http;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class RequestWorker extends Thread {
	//状态码
	public static final int STATUS_ACCEPTED = 212;
	protected static final int STREAM_BUFFER = 8192;
	protected static final int BUFFER_SIZE = 8192;
	/**
	 * Connect and socket-read timeouts are each 20 seconds, given in milliseconds as
	 * HttpConnectionParams expects.
	 */
	protected static final int CONNECT_TIMEOUT = 20 * 1000;
	protected static final int SO_TIMEOUT = 20 * 1000;
	protected HttpClient client;
	protected HttpRequest request;
	protected HttpDispatcher.ResponseHandler handler;
	protected ResponseCallback callback;
	protected boolean cancelled = false;

	public RequestWorker(HttpRequest request, HttpDispatcher.ResponseHandler handler, ResponseCallback callback) {
		this.request = request;
		this.handler = handler;
		this.callback = callback;
	}

	protected HttpResponse executeRequest(HttpRequest request) throws ClientProtocolException, IOException {
		HttpResponse response = null;
		// Any method code other than GET or POST leaves the response null. runRequest then fails
		// on getStatusLine, and the catch-all reports status 400 with success false.
		switch (this.request.getMethod()) {
		case HttpRequest.METHOD_GET:
			HttpGet get = new HttpGet(this.request.getUrl());
			response = client.execute(get);
			break;
		case HttpRequest.METHOD_POST:
			HttpPost post = new HttpPost(this.request.getUrl());
			post.setEntity(request.getEntity());
			response = client.execute(post);
			break;
		default:
			break;
		}
		return response;
	}

	public HttpRequest getRequest() {
		return request;
	}

	public ResponseCallback getCallback() {
		return callback;
	}

	protected void createClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(params, true);
		client = new DefaultHttpClient(params);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Executes the request and posts the result to the handler unless cancelled.
	 */
	public void runRequest() {
		createClient();
		String content = "";
		// These defaults are reported when any exception is thrown. A status other than 200 or 212
		// keeps the real code but still reports failure with empty content.
		int statusCode = 400;
		boolean success = false;
		int requestId = this.request.getRequestId();
		try {
			HttpResponse response = executeRequest(this.request);
			int responseCode = response.getStatusLine().getStatusCode();
			boolean responseOk = (HttpStatus.SC_OK == responseCode || RequestWorker.STATUS_ACCEPTED == responseCode);

			HttpLogger.debug("http ret status code " + responseCode);

			if (responseOk && response.getEntity() != null) {
				content = EntityUtils.toString(response.getEntity());
				HttpLogger.debug("http ret " + content);
			}
			statusCode = responseCode;
			success = responseOk;
		} catch (ClientProtocolException e) {
			HttpLogger.error("http exception " + e.getMessage());

		} catch (IOException e) {
			HttpLogger.error("http exception " + e.getMessage());
		} catch (Exception e) {
			HttpLogger.error("http exception " + e.getMessage());
		}

		// The response is fully read before this check, so cancelling only suppresses delivery and
		// the callback is not invoked.
		if (cancelIfNeeded()) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt(HttpDispatcher.ResponseHandler.KEY_REQUEST_ID, requestId);
		bundle.putInt(HttpDispatcher.ResponseHandler.KEY_STATUS_CODE, statusCode);
		bundle.putBoolean(HttpDispatcher.ResponseHandler.KEY_SUCCESS, success);
		bundle.putString(HttpDispatcher.ResponseHandler.KEY_DATA, content);
		sendResult(bundle);
		// The client is shut down only after the result is posted; on the cancel path,
		// cancelIfNeeded shuts it down instead.
		this.client.getConnectionManager().shutdown();
	}

	@Override
	public void run() {
		runRequest();
	}

	protected void sendResult(Bundle data) {
		if (handler != null) {
			// 发送给刷新的Thread
			Message message = new Message();
			message.setData(data);
			handler.sendMessage(message);
		}
	}

	protected boolean cancelIfNeeded() {
		if (cancelled && client != null && client.getConnectionManager() != null)
			client.getConnectionManager().shutdown();
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
