/*
 * Keeps the purchase JSON and its signature exactly as received, and reads the payload and token
 * out of the JSON once, at construction.
 */
package com.taldatec.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from the purchase's JSON as the billing service signed it. */
public class Purchase {
	/**
	 * Kept unchanged, because the signature covers this exact text.
	 */
	private final String mOriginalJson;
	private final String mSignature;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Malformed JSON throws a JSONException to the caller.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString yields "" rather than null for a missing field.
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
