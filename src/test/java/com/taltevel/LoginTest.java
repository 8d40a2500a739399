/*
 * Runs visitor and Google logins and logout through PluginInterface.doLogin and logout. Each test
 * then waits with Host.waitFor until host.screen(), the saved login preferences or Robolectric's
 * toast shadow shows the expected outcome. Setup waits for the visitor account created after
 * launch, whose name the tests take to be guest1. Tests then reshape that state by editing the
 * preferences, adding a Google account to the shadow AccountManager or pointing overseamid.url
 * elsewhere. Screen text accumulates line by line within a test, so later checks include earlier
 * failures.
 */
package com.taltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.midavex.bladeofgod.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Visitor and Google login, and logout, through PluginInterface as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The ext argument that selects a visitor login; the tests also pass "{}" for a Google login
	 * and the bare, non-JSON "visitor" as a malformed value.
	 */
	private static final String VISITOR = "{\"visitor\":\"true\"}";
	@Rule
	public final Host host = new Host();
	private SharedPreferences pref;

	@Before
	public void waitForTheVisitorAccount() throws Exception {
		// Mode 0 is MODE_PRIVATE; the tests read and edit the keys userName and passWord in this
		// file.
		pref = host.activity().getSharedPreferences("russiaLoginData", 0);
		// The first visitor account is written asynchronously after launch; waiting here keeps
		// each test from racing that registration.
		Host.waitFor(() -> !pref.getString("userName", "").isEmpty());
	}

	@Test
	public void visitorLoginWithNoStoredAccountRegistersOneFirst() throws Exception {
		// commit writes synchronously, so the cleared state is in place before doLogin runs.
		pref.edit().clear().commit();
		PluginInterface.getInstance().doLogin(host.activity(), VISITOR);
		// With no stored account a new visitor is registered; setup's account was guest1, so this
		// one is expected as guest2 and saved as the userName.
		Host.waitFor(() -> host.screen().startsWith("login: guest2 "));
		assertEquals("guest2", pref.getString("userName", ""));
	}

	@Test
	public void wrongPasswordFailsTheLoginWithTheAuthorisationErrorAndBadExtStartsNoLogin() throws Exception {
		// userName stays and only passWord is replaced, so the stored credentials no longer match.
		pref.edit().putString("passWord", "not-it").commit();
		PluginInterface.getInstance().doLogin(host.activity(), VISITOR);
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438",
				ShadowToast.getTextOfLatestToast());

		// A bare string instead of JSON: it must start no login, add no toast and leave the screen
		// unchanged.
		PluginInterface.getInstance().doLogin(host.activity(), "visitor");
		// Gives any background work from the malformed call time to run before the counts are
		// checked.
		Thread.sleep(300);
		Host.waitFor(() -> true);
		assertEquals(1, ShadowToast.shownToastCount());
		// The one failure line is the wrong password's; the malformed call added none.
		assertEquals("login failed\n", host.screen());
	}

	@Test
	public void googleLoginRegistersBindsAndLogsInThenLogsOut() throws Exception {
		shadowOf(AccountManager.get(host.activity())).addAccount(new Account("hero@gmail.com", "com.google"));
		PluginInterface.getInstance().doLogin(host.activity(), "{}");
		Host.waitFor(() -> host.screen().startsWith("login: hero@gmail.com "));
		assertTrue(PlatformState.getInstance().mHelper.getApiClient().isConnected());

		PluginInterface.getInstance().logout("");
		Host.waitFor(() -> host.screen().endsWith("logout\n"));
		assertFalse(PlatformState.getInstance().mHelper.getApiClient().isConnected());
	}

	@Test
	public void refusedBindOrUnreachableRegistrationFailsTheLogin() throws Exception {
		shadowOf(AccountManager.get(host.activity())).addAccount(new Account("hero@gmail.com", "com.google"));
		// guest9 was never registered (only setup's guest1 was), so binding the Google account to
		// it is expected to be refused.
		pref.edit().putString("userName", "guest9").commit();
		PluginInterface.getInstance().doLogin(host.activity(), "{}");
		Host.waitFor(() -> host.screen().equals("login failed\n"));

		pref.edit().clear().commit();
		// A loopback address at port 1, where the test relies on nothing answering, so registering
		// the new visitor cannot reach a server.
		System.setProperty("overseamid.url", "http://127.0.0.1:1/overseamid");
		PluginInterface.getInstance().doLogin(host.activity(), VISITOR);
		// The second failure appends its own line after the first.
		Host.waitFor(() -> host.screen().equals("login failed\nlogin failed\n"));
	}

	@Test
	public void cancelledGoogleSignInFallsBackToTheVisitorLogin() throws Exception {
		PluginInterface.getInstance().doLogin(host.activity(), "{}");
		Host.waitFor(() -> true);
		// Robolectric records that screen instead of showing it, so the test reads the Intent back
		// and answers it.
		ShadowActivity.IntentForResult screen = shadowOf(host.activity()).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, screen.intent.getAction());
		// Answering cancelled is expected to fall back to the visitor login with the stored guest1
		// account.
		shadowOf(host.activity()).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		Host.waitFor(() -> host.screen().startsWith("login: guest1 "));
	}
}
