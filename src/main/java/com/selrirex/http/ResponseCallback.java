/*
 * Called on the dispatcher handler's looper: onSuccess receives the body text, onFailure receives
 * only the status.
 */
package com.selrirex.http;

public interface ResponseCallback {
	public void onSuccess(ResultInfo result, String data);

	public void onFailure(ResultInfo result);
}
