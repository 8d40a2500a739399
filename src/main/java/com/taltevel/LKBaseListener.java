/*
 * Callbacks for a request: reply text on success, integer code on failure.
 */
package com.taltevel;

public interface LKBaseListener {
	public void onSuccess(String msg);
	public void onFailed(int msg);
}
