/*
 * Receives the platform's outcomes (login with uid and token, login failure, payment status,
 * logout and leaving) from BasePlatformState's forwarding methods.
 */
package com.lk.sdk;

/** What the platform reports to the game; the game sets it with BasePlatformState.setListener. */
public interface PlatformListener {
	void onLoginFinish(String uid, String token);

	void onLoginFailed();

	void onPayFinish(BasePlatformState.PAY_STATUS status);

	void onLogoutFinish();

	void onLeavePlatform();
}
