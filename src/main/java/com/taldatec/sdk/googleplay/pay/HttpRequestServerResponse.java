/*
 * Callback that receives the body text of a pay server's reply.
 */
package com.taldatec.sdk.googleplay.pay;

/** Receives the body of a pay server's answer. */
public interface HttpRequestServerResponse {
	void requestServerResponse(String contentString);
}
