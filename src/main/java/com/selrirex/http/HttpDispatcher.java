/*
 * Runs each HTTP request on its own worker thread, keeping at most limit workers in runningQueue
 * and parking the rest in pendingQueue. send starts or queues a request. Each worker posts its
 * outcome to a ResponseHandler bound to the caller's looper. That handler removes the worker from
 * runningQueue, starts the next pending worker and then calls the callback on that looper's
 * thread. cancel removes a request from either queue, and all queue access is synchronized on the
 * dispatcher instance.
 */
package com.selrirex.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class HttpDispatcher implements HttpSender {
	protected static final int DEFAULT_LIMIT = 5;
	protected static HttpDispatcher instance;

	/**
	 * Lazily created singleton; the package-private constructor keeps code outside the package
	 * from making its own.
	 */
	public static synchronized HttpDispatcher getInstance() {
		if (instance == null) {
			instance = new HttpDispatcher();
		}
		return instance;
	}

	/**
	 * Creates a handler on the current looper, falling back to the main looper.
	 */
	protected ResponseHandler createHandler() {
		// Callbacks run on the thread that called send when it has a looper, otherwise on the main
		// thread.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
			HttpLogger.debug("the looper is null, use mainLoop");
		}
		return new ResponseHandler(looper);
	}

	private List<RequestWorker> pendingQueue = new ArrayList<RequestWorker>();
	private List<RequestWorker> runningQueue = new ArrayList<RequestWorker>();
	/**
	 * Counts running workers only. setLimit affects later send and dispatchNext checks without
	 * starting or stopping any worker.
	 */
	protected int limit = DEFAULT_LIMIT;

	HttpDispatcher() {
	}

	/**
	 * Starts the first pending request if the running limit allows it.
	 */
	protected void dispatchNext() {
		synchronized (this) {
			int pendingSize = pendingQueue.size();
			int runningSize = runningQueue.size();

			// One call starts at most one pending worker, taking the oldest first.
			if (pendingSize > 0 && runningSize < limit) {
				RequestWorker worker = pendingQueue.get(0);
				if (worker != null) {
					runningQueue.add(worker);
					worker.start();
				}
				pendingQueue.remove(0);
			}
		}
	}

	protected void enqueue(HttpRequest request, ResponseCallback callback) {

		synchronized (this) {
			RequestWorker worker = new RequestWorker(request, createHandler(), callback);
			pendingQueue.add(worker);
		}
	}

	public int getLimit() {
		return limit;
	}

	public class ResponseHandler extends Handler {
		public static final String KEY_REQUEST_ID = "REQUEST_ID";
		public static final String KEY_SUCCESS = "SUCCESS";
		public static final String KEY_STATUS_CODE = "STATUS_CODE";
		public static final String KEY_DATA = "DATA";

		public ResponseHandler() {
		}

		public ResponseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int id = bundle.getInt(KEY_REQUEST_ID);

			// A result whose worker cancel already removed finds nothing here and is dropped.
			RequestWorker worker = removeRunning(id);
			if (worker == null) {
				return;
			}
			if (worker.isCancelled()) {
				dispatchNext();
			}
			HttpRequest request = worker.getRequest();
			// Each finished result frees a running slot, so the next pending request starts before
			// this callback runs.
			dispatchNext();
			if (request == null || worker.getCallback() == null) {
				return;
			}

			int statusCode = bundle.getInt(KEY_STATUS_CODE);
			boolean success = bundle.getBoolean(KEY_SUCCESS);
			ResultInfo result = new ResultInfo(request, statusCode);
			if (success) {
				String json = bundle.getString(KEY_DATA);
				worker.getCallback().onSuccess(result, json);
			} else {
				worker.getCallback().onFailure(result);
			}
		}
	}

	@Override
	public synchronized void send(HttpRequest request, ResponseCallback callback) {
		// Starts immediately while under the limit, otherwise queues; the check and the start or
		// queueing are one step under the dispatcher's lock.
		if (runningQueue.size() < limit) {
			startThread(request, callback);
		} else {
			enqueue(request, callback);
		}

	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	protected void startThread(HttpRequest request, ResponseCallback callback) {
		synchronized (this) {
			// 运行一下
			RequestWorker worker = new RequestWorker(request, createHandler(), callback);
			runningQueue.add(worker);
			worker.start();
		}
	}

	@Override
	public void cancel(HttpRequest request) {
		if (request == null) {
			return;
		}
		// A running worker is marked cancelled; a request still in pendingQueue leaves it and never runs.
		RequestWorker worker = removeRunning(request.getRequestId());

		if (worker != null) {
			worker.setCancelled(true);
			dispatchNext();
		} else {
			remove(pendingQueue, request.getRequestId());
		}
	}

	protected RequestWorker removeRunning(int requestId) {
		return remove(runningQueue, requestId);
	}

	private RequestWorker remove(List<RequestWorker> queue, int requestId) {
		synchronized (this) {
			for (int i = 0; i < queue.size(); i++) {
				RequestWorker worker = queue.get(i);
				// Matching is by request id, and the first worker with that id is the one removed.
				if (worker != null && worker.getRequest().getRequestId() == requestId) {
					queue.remove(i);
					return worker;
				}
			}
		}
		return null;
	}
}
