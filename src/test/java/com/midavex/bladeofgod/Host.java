/*
 * JUnit rule. Before each test it fixes the device id, starts AccountServer, BillingService and
 * PayServer, and makes the billing bind intent resolve to BillingService; only then does it build
 * and start GameActivity. After the test it stops the servers. Tests read the launcher's screen
 * through screen() and wait for background work with waitFor.
 */
package com.midavex.bladeofgod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AccountServer;
import standin.BillingService;
import standin.PayServer;

/** The device and the servers around the app: the stand-ins from stubs/, running for one test. */
public final class Host extends ExternalResource {
	public AccountServer accounts;
	public BillingService billing;
	public PayServer pay;
	public ActivityController<GameActivity> game;

	/** Starts the stand-ins, binds the billing service as Play would, then the launcher. */
	@Override
	protected void before() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fixed so that Utils.id gives the same device id on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
		accounts = new AccountServer(app.getPackageName());
		// Set before the launcher is built, so anything that reads overseamid.url during start-up
		// finds the account server.
		System.setProperty("overseamid.url", accounts.url());
		billing = new BillingService(app);
		Intent bind = new Intent(BillingService.BIND_ACTION).setPackage(BillingService.PACKAGE);
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = BillingService.PACKAGE;
		service.serviceInfo.name = "InAppBillingService";
		// IabHelper first checks that the bind action resolves, so the resolve info is needed as
		// well as the binding itself.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(BillingService.PACKAGE, service.serviceInfo.name), billing);
		Properties cfg = new Properties();
		// PayServer is configured from the same property.cfg asset that the app carries.
		cfg.load(app.getAssets().open("property.cfg"));
		pay = new PayServer(cfg);
		// setup runs create, start and resume, so the plugin is initialised by the time before
		// returns.
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@Override
	protected void after() {
		accounts.shutdown();
		pay.stop();
	}

	public GameActivity activity() {
		return game.get();
	}

	/** What the launcher's screen shows. */
	public String screen() {
		ViewGroup content = activity().findViewById(android.R.id.content);
		// The launcher's only view is the TextView it set as its content.
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** Runs the main looper until condition holds, while background threads work; 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the callbacks that background threads posted to the main looper; without
			// it, waitFor would never see their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// Checks every 20 ms until the 10000 ms deadline.
			Thread.sleep(20);
		}
	}
}
