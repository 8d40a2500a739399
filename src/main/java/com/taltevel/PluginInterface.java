/*
 * Routes the generic plugin calls from BasePluginInterface to the PlatformState singleton and
 * keeps its own lazily created instance. The lifecycle overrides run the base class step first and
 * then the matching PlatformState method. login reads the ext JSON to choose between visitor login
 * and Google sign-in.
 */
package com.taltevel;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lk.sdk.BasePluginInterface;

import org.json.JSONObject;

public class PluginInterface extends BasePluginInterface<PlatformState> {

	private static PluginInterface instance;

	public static PluginInterface getInstance() {
		if (instance == null) {
			instance = new PluginInterface();
		}
		Log.d("BasePluginInterface", "getInstance:");
		return instance;
	}

	@Override
	public void init(Activity activity) {
		PlatformState.getInstance().init(activity);
	}

	/**
	 * Reorders the arguments into PlatformState.pay's order; notifyURL is not passed on.
	 */
	@Override
	public void pay(String orderID, String amount,
			String customInfo, String productName, String productDesc,
			String productID, String rate, String notifyURL, String ext) {
		PlatformState.getInstance().pay(rate, productName, orderID, customInfo,
				amount, productID, productDesc, ext);

	}

	@Override
	public void logout(String ext) {
		PlatformState.getInstance().logout();
	}

	@Override
	public void userCenter(String ext) {

	}

	@Override
	public void deinit() {
		PlatformState.getInstance().destory();
	}

	/**
	 * ext must be JSON. A "visitor" value of "true" picks visitorLogin, and any other value or a
	 * missing key picks Google login. Invalid or null ext is caught, so neither login runs.
	 */
	@Override
	protected void login(Activity activity, String ext) {
		Log.i(PlatformState.TAG, "ext:" + ext);
		try {
			JSONObject obj = new JSONObject(ext);
			String isVisitor = obj.optString("visitor");
			if (isVisitor.equals("true")) {
				PlatformState.getInstance().visitorLogin();
			} else {
				PlatformState.getInstance().login();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformState.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	public void onStop() {
		super.onStop();
		PlatformState.getInstance().onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		PlatformState.getInstance().onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		PlatformState.getInstance().onResume();
	}

	/**
	 * After the base class handles the role, an AppsFlyer registration event is sent.
	 */
	@Override
	public void createRole(String serverID, String json) {
		super.createRole(serverID, json);
		PlatformState.getInstance().onRegister();
	}

	public void customEvent(String info, String ext) {
		PlatformState.getInstance().customEvent(info, ext);
	}

}
