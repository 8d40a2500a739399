/*
 * Waits until the platform's init has saved a userName in the russiaLoginData preferences, then
 * logs in as a visitor and waits for the launcher to show that name. Finally it saves a screenshot
 * and checks the name.
 */
package com.midavex.bladeofgod;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taltevel.PluginInterface;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher comes up, init registers a visitor account, and the game's visitor
 * login with it shows on the screen. Writes a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void launcherStartsThePlatformAndShowsItsLogin() throws Exception {
		final SharedPreferences pref = host.activity().getSharedPreferences("russiaLoginData", 0);
		Host.waitFor(() -> !pref.getString("userName", "").isEmpty());

		// Passes the visitor flag as the login's ext text.
		PluginInterface.getInstance().doLogin(host.activity(), "{\"visitor\":\"true\"}");
		Host.waitFor(() -> host.screen().contains("login: " + pref.getString("userName", "") + " "));

		View decor = host.activity().getWindow().getDecorView();
		// Native graphics mode lets the decor view draw real pixels into the bitmap.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The screenshot is written before this check, so it exists even when the check fails; the
		// first visitor account is expected to be guest1.
		assertTrue(host.screen(), host.screen().startsWith("login: guest1 "));
	}
}
