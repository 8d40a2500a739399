/*
 * Uses a single TextView as its whole screen, registers itself as both the platform listener and
 * SUtility's input listener, then initialises the PluginInterface singleton. Each lifecycle step
 * and activity result goes to that plugin after the framework's own handling. Every platform or
 * input event adds one line to the screen.
 */
package com.midavex.bladeofgod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lk.sdk.BasePlatformState;
import com.lk.sdk.PlatformListener;
import com.pelredor.lib.SUtility;
import com.taltevel.PluginInterface;

/**
 * The launcher. It stands in for the game, whose engine is not here: it starts the platform,
 * forwards its lifecycle to it and shows on its screen what the platform hands back.
 */
public class GameActivity extends Activity implements PlatformListener, SUtility.InputListener {
	private TextView screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = new TextView(this);
		setContentView(screen);
		// Set before the plugin's init, so events raised during init already reach this screen.
		BasePlatformState.setListener(this);
		SUtility.init(this, this);
		PluginInterface.getInstance().init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginInterface.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginInterface.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PluginInterface.getInstance().onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The plugin sees every result and must pick out its own request codes.
		PluginInterface.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posting to the UI thread keeps the TextView change there, whatever thread reports the event.
	 * Appending keeps earlier lines, so two logins show as two lines.
	 */
	private void show(final String line) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				screen.append(line + "\n");
			}
		});
	}

	@Override
	public void onLoginFinish(String uid, String token) {
		show("login: " + uid + " " + token);
	}

	@Override
	public void onLoginFailed() {
		show("login failed");
	}

	@Override
	public void onPayFinish(BasePlatformState.PAY_STATUS status) {
		show("pay: " + status);
	}

	@Override
	public void onLogoutFinish() {
		show("logout");
	}

	@Override
	public void onLeavePlatform() {
		show("left the platform");
	}

	@Override
	public void onInput(String text) {
		show("input: " + text);
	}
}
