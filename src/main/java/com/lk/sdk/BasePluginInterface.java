/*
 * Defines the calls a platform plugin answers. Every plugin must implement the abstract ones,
 * while the lifecycle and role hooks are empty by default. All of them return void.
 */
package com.lk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The maker's plugin base: the game calls a platform plugin through these methods. The
 * lifecycle and role methods do nothing here; a plugin overrides what it needs.
 */
public abstract class BasePluginInterface<T extends BasePlatformState> {

	public abstract void init(Activity activity);

	/**
	 * Every value, the amount included, is passed as text.
	 */
	public abstract void pay(String orderID, String amount,
			String customInfo, String productName, String productDesc,
			String productID, String rate, String notifyURL, String ext);

	public abstract void logout(String ext);

	public abstract void userCenter(String ext);

	public abstract void deinit();

	/**
	 * Protected, so the game reaches it only through doLogin.
	 */
	protected abstract void login(Activity activity, String ext);

	/** The game's entry to the plugin's login. */
	public void doLogin(Activity activity, String ext) {
		login(activity, ext);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void createRole(String serverID, String json) {
	}
}
